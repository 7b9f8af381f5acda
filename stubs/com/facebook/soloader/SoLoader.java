// Stand-in for Facebook's com.facebook.soloader.SoLoader.
// This is a stand-in: React Native's native libraries do not load on a desktop JVM, so it loads nothing
// and only logs that it was initialised.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

/**
 * Loader of native libraries.
 */
public class SoLoader {

    private SoLoader() {
    }

    /**
     * Logs the initialisation; no native library is loaded.
     */
    public static void init(Context context, boolean nativeExopackage) {
        Log.d("SoLoader", "init (nativeExopackage " + nativeExopackage + "); the stand-in loads no native libraries");
    }
}
