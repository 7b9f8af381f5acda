// Stand-in for @react-native-community/art's com.reactnativecommunity.art.ARTPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.reactnativecommunity.art;

import com.facebook.react.ReactPackage;

/**
 * React Native package of @react-native-community/art.
 */
public class ARTPackage implements ReactPackage {

    public ARTPackage() {
    }
}
