// Stand-in for @react-native-community/viewpager's com.reactnativecommunity.viewpager.RNCViewPagerPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.reactnativecommunity.viewpager;

import com.facebook.react.ReactPackage;

/**
 * React Native package of @react-native-community/viewpager.
 */
public class RNCViewPagerPackage implements ReactPackage {

    public RNCViewPagerPackage() {
    }
}
