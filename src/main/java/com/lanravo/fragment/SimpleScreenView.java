package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.TreeSet;

/**
 * Builds the plain view of the SDK's native screens: their title followed by the arguments they
 * were opened with, one "key: value" line each, on an opaque background.
 */
final class SimpleScreenView {

    private SimpleScreenView() {
    }

    static View create(Context context, CharSequence title, @Nullable Bundle args) {
        StringBuilder text = new StringBuilder(title);
        if (args != null) {
            for (String key : new TreeSet<>(args.keySet())) {
                text.append('\n').append(key).append(": ").append(args.get(key));
            }
        }
        TextView view = new TextView(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        // Keeps touches from reaching the React view underneath.
        view.setClickable(true);
        return view;
    }
}
