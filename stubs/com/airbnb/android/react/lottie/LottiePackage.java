// Stand-in for lottie-react-native's com.airbnb.android.react.lottie.LottiePackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.airbnb.android.react.lottie;

import com.facebook.react.ReactPackage;

/**
 * React Native package of lottie-react-native.
 */
public class LottiePackage implements ReactPackage {

    public LottiePackage() {
    }
}
