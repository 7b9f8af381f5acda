package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import androidx.annotation.Nullable;

import com.lanravo.storage.LanravoPreferences;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Device helpers for the SDK's screens.
 */
@Singleton
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private final Context context;
    private final Provider<Activity> currentActivityProvider;

    @Inject
    public DeviceUtils(Context context, @Named("Current") @Nullable Provider<Activity> currentActivityProvider) {
        this.context = context;
        this.currentActivityProvider = currentActivityProvider;
    }

    /**
     * Gives the current SDK activity the orientation the host game is played in (the host's
     * "com.lanravo.ORIENTATION" setting): sensor landscape for "landscape", portrait otherwise.
     * Does nothing when no activity is current.
     */
    public void sendPreviousOrientation() {
        Activity activity = currentActivityProvider.get();
        if (activity == null) {
            return;
        }
        boolean landscape = "landscape".equals(LanravoPreferences.instance(context).getLanravoOrientation());
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ContraUtils.log(TAG, "d", "Orientation restored to " + (landscape ? "landscape" : "portrait"));
    }
}
