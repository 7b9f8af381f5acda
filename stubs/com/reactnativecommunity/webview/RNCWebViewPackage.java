// Stand-in for react-native-webview's com.reactnativecommunity.webview.RNCWebViewPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-webview.
 */
public class RNCWebViewPackage implements ReactPackage {

    public RNCWebViewPackage() {
    }
}
