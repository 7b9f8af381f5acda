// Stand-in for react-native-linear-gradient's com.BV.LinearGradient.LinearGradientPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-linear-gradient.
 */
public class LinearGradientPackage implements ReactPackage {

    public LinearGradientPackage() {
    }
}
