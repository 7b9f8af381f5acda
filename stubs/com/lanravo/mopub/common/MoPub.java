// Stand-in for the MoPub ad SDK's entry point (com.mopub.common.MoPub, repackaged under com.lanravo.mopub).
// This is a stand-in: no network, no ads are fetched.
package com.lanravo.mopub.common;

import android.content.Context;

/**
 * Stand-in for the ad SDK's initialization entry point. It keeps an initialized flag.
 */
public class MoPub {

    private static volatile boolean sInitialized;

    /**
     * True once {@link #initializeSdk} has run.
     */
    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    /**
     * Marks the SDK initialized. The listener is not told.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        sInitialized = true;
    }
}
