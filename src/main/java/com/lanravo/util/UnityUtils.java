package com.lanravo.util;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

/**
 * Access to the Unity game that hosts the SDK.
 */
public final class UnityUtils {

    private UnityUtils() {
    }

    /**
     * @return the activity running the Unity player (Unity keeps it in
     * {@link UnityPlayer#currentActivity}), or null when Unity has not started one; it may be
     * finishing or destroyed
     */
    @Nullable
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
