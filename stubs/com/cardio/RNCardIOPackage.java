// Stand-in for react-native-awesome-card-io's com.cardio.RNCardIOPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.cardio;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-awesome-card-io.
 */
public class RNCardIOPackage implements ReactPackage {

    public RNCardIOPackage() {
    }
}
