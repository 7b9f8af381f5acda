package com.lanravo.util;

import com.lanravo.storage.LanravoPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the keys a crash report would carry (current user, game). The crash reporting service
 * is not available to the library, so the keys are kept in memory and logged.
 */
public final class CrashlyticsUtils {

    private static final String TAG = "CrashlyticsUtils";
    private static CrashlyticsUtils sInstance;

    private final Map<String, String> keys = new HashMap<>();

    private CrashlyticsUtils() {
    }

    /**
     * @return the single instance
     */
    public static synchronized CrashlyticsUtils instance() {
        if (sInstance == null) {
            sInstance = new CrashlyticsUtils();
        }
        return sInstance;
    }

    /**
     * Refreshes the keys from the stored preferences: "user_id" and "game_id".
     */
    public synchronized void updateCrashlyticsData() {
        LanravoPreferences prefs = LanravoPreferences.instance();
        keys.put("user_id", prefs.getCurrentUserId());
        keys.put("game_id", prefs.getGameId());
        ContraUtils.log(TAG, "d", "Crash keys: " + keys);
    }
}
