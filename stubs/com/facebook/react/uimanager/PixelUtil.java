// Stand-in for React Native's com.facebook.react.uimanager.PixelUtil (react-native 0.6x).
// This is a stand-in: it converts with the system display density.
package com.facebook.react.uimanager;

import android.content.res.Resources;

/**
 * Converts between density-independent pixels and pixels.
 */
public class PixelUtil {

    private PixelUtil() {
    }

    /**
     * @return value dp in pixels at the display's density
     */
    public static float toPixelFromDIP(double value) {
        return (float) (value * Resources.getSystem().getDisplayMetrics().density);
    }
}
