package com.lanravo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoConstants;

/**
 * Error screen that LoadingActivity opens with request code 4875 when set-up cannot go on. It
 * shows why the SDK is disabled, taken from the "AppDisabledMode" extra (an
 * {@link LanravoConstants.AppDisabledMode} name) and, for INTEGRATION_ERROR, the
 * "IntegrationErrorMessage" extra. For NO_NETWORK_MODE a Retry button ends the screen with
 * RESULT_OK; back ends it with RESULT_CANCELED. On either return LoadingActivity exits the SDK
 * when the host allows exiting and otherwise runs set-up again.
 */
public class AppDisabledActivity extends Activity {

	private static final String TAG = "AppDisabledActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanravoConstants.AppDisabledMode mode =
				LanravoConstants.AppDisabledMode.valueOf(getIntent().getStringExtra("AppDisabledMode"));
		ContraUtils.log(TAG, "d", "Showing disabled mode " + mode.name());

		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);

		TextView message = new TextView(this);
		message.setId(R.id.app_disabled_message);
		message.setGravity(Gravity.CENTER);
		message.setText(getMessage(mode));
		column.addView(message, wrapContent());

		if (mode == LanravoConstants.AppDisabledMode.NO_NETWORK_MODE) {
			Button retry = new Button(this);
			retry.setId(R.id.app_disabled_retry);
			retry.setText("Retry");
			retry.setOnClickListener(v -> {
				setResult(RESULT_OK);
				finish();
			});
			column.addView(retry, wrapContent());
		}

		setContentView(column);
	}

	private static LinearLayout.LayoutParams wrapContent() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @return the user-facing explanation of the given mode
	 */
	private String getMessage(LanravoConstants.AppDisabledMode mode) {
		switch (mode) {
			case BINARY_DISABLED_MODE:
				return "This version of the game is no longer supported. Please update it from the store.";
			case FORCE_UPDATE_DISABLED:
				return "Lanravo is not available right now. Please try again later.";
			case NO_NETWORK_MODE:
				return "Could not reach the server. Check your connection and try again.";
			case INTEGRATION_ERROR:
				return "Lanravo is not set up correctly: " + getIntent().getStringExtra("IntegrationErrorMessage");
			default:
				return mode.name();
		}
	}
}
