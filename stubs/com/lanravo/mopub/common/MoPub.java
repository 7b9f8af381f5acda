// Stand-in for the MoPub ad SDK's entry point (com.mopub.common.MoPub, repackaged under com.lanravo.mopub).
// This is a stand-in: no network, no ads are fetched.
package com.lanravo.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's initialization entry point. It keeps the configuration it is given and
 * an initialized flag.
 */
public class MoPub {

    private static volatile boolean sInitialized;
    private static SdkConfiguration sConfiguration;

    /**
     * True once {@link #initializeSdk} has run.
     */
    public static boolean isSdkInitialized() {
        return sInitialized;
    }

    /**
     * Keeps the configuration and marks the SDK initialized. A non-null listener is told on the
     * main looper, after this method returns.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        sConfiguration = configuration;
        sInitialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
        }
    }
}
