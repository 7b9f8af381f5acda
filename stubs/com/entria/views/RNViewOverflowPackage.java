// Stand-in for react-native-view-overflow's com.entria.views.RNViewOverflowPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.entria.views;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-view-overflow.
 */
public class RNViewOverflowPackage implements ReactPackage {

    public RNViewOverflowPackage() {
    }
}
