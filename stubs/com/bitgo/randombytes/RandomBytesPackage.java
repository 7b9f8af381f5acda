// Stand-in for react-native-randombytes's com.bitgo.randombytes.RandomBytesPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.bitgo.randombytes;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-randombytes.
 */
public class RandomBytesPackage implements ReactPackage {

    public RandomBytesPackage() {
    }
}
