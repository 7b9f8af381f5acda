package com.lanravo.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.activity.UnityGameActivity;

/**
 * Moves between the SDK's screens and the game.
 */
public final class GameUtils {

    private static final String TAG = "GameUtils";

    private GameUtils() {
    }

    /**
     * Leaves the SDK: the SDK activity finishes with the fade the SDK opens with, so the game's
     * activity that launched it (Lanravo.launch, request code {@link Lanravo#START_LANRAVO_CODE})
     * comes back.
     */
    public static void exitLanravo(@NonNull Activity activity) {
        ContraUtils.log(TAG, "d", "Exiting Lanravo from " + activity.getClass().getSimpleName());
        Lanravo.mIsLanravoActivityInForeground = false;
        activity.finish();
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * {@link #exitLanravo(Activity)} after delayMs on the main thread.
     */
    public static void exitLanravoWithDelay(@NonNull final Activity activity, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> exitLanravo(activity), delayMs);
    }

    /**
     * Starts (or restarts) the game's Unity activity.
     */
    public static void startUnityActivity(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, UnityGameActivity.class));
    }
}
