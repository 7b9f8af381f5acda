package com.lanravo.util;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Keeps the count shown on the app's launcher badge. Android has no general launcher badge API,
 * so the count is stored (and logged) for a launcher integration to read.
 */
public final class ApplicationBadgeManager {

    private static final String TAG = "ApplicationBadgeManager";
    static final String PREFS_NAME = "com.lanravo.badge";
    static final String KEY_BADGE_COUNT = "badge_count";

    private ApplicationBadgeManager() {
    }

    /**
     * Stores the badge count.
     */
    public static void setAppBadgeCount(@NonNull Context context, int count) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_BADGE_COUNT, count).apply();
        ContraUtils.log(TAG, "d", "App badge count: " + count);
    }
}
