package com.lanravo.security;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;

/**
 * Works out the state of the device the SDK runs on and stores it in the preferences; every
 * request to the server carries it in the X-Lanravo-State header.
 * <p>
 * The state is a set of flags; 0 means nothing was found.
 */
public final class DeviceState {

    /** The system is built with test keys (see {@link SecurityUtil#getLanravoSecure()}). */
    private static final int FLAG_INSECURE_BUILD = 1;
    /** The device is an emulator (see {@link AppUtils#isEmulator()}). */
    private static final int FLAG_EMULATOR = 2;
    /** The host app is debuggable. */
    private static final int FLAG_DEBUGGABLE = 4;

    private static final String TAG = "DeviceState";

    private DeviceState() {
    }

    /**
     * Assesses the device and stores the result with {@code prefs.setDeviceState(int)}.
     *
     * @param prefs          the SDK preferences
     * @param activity       the current activity, used to read the host app's flags
     * @param allowDebuggable when true, a debuggable host app is not flagged
     * @return the stored state
     */
    public static int assess(LanravoPreferences prefs, Activity activity, boolean allowDebuggable) {
        int state = 0;
        if (!SecurityUtil.getLanravoSecure()) {
            state |= FLAG_INSECURE_BUILD;
        }
        if (AppUtils.isEmulator()) {
            state |= FLAG_EMULATOR;
        }
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable && !allowDebuggable) {
            state |= FLAG_DEBUGGABLE;
        }
        prefs.setDeviceState(state);
        ContraUtils.log(TAG, "d", "Device state: " + state);
        return state;
    }
}
