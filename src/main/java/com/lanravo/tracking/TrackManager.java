package com.lanravo.tracking;

import android.content.Context;

import com.lanravo.util.ContraUtils;

/**
 * Starts event tracking for the app. Events are recorded by {@link CognitoTrackManager}, which
 * needs no set-up of its own, so this only notes the start.
 */
public final class TrackManager {

    private static final String TAG = "TrackManager";

    private TrackManager() {
    }

    /**
     * Starts tracking for the application.
     *
     * @param context the application context
     */
    public static void initTracker(Context context) {
        ContraUtils.log(TAG, "d", "Tracking started for " + context.getPackageName());
    }
}
