package com.lanravo.example;

import android.app.Activity;
import android.os.Bundle;

import com.lanravo.Lanravo;

/**
 * The start: a game's launcher activity, which opens the Lanravo lobby.
 */
public class ExampleGameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lanravo.launch(this);
	}
}
