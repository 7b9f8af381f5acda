// Stand-in for react-native-haptic-feedback's com.reactlibrary.RNReactNativeHapticFeedbackPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.reactlibrary;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-haptic-feedback.
 */
public class RNReactNativeHapticFeedbackPackage implements ReactPackage {

    public RNReactNativeHapticFeedbackPackage() {
    }
}
