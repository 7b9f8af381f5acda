package com.lanravo.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Overlays laid over an activity's whole window.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Lays the view over the whole window, on top of the content. A view that is already
     * attached somewhere stays where it is.
     */
    public static void addToDecorView(@NonNull Activity activity, @NonNull View view) {
        if (view.getParent() != null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes a view added by {@link #addToDecorView(Activity, View)}; does nothing if it is not
     * there.
     */
    public static void removeFromDecorView(@NonNull Activity activity, @NonNull View view) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(view);
    }
}
