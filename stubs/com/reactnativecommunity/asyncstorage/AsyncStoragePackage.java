// Stand-in for @react-native-community/async-storage's com.reactnativecommunity.asyncstorage.AsyncStoragePackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

/**
 * React Native package of @react-native-community/async-storage.
 */
public class AsyncStoragePackage implements ReactPackage {

    public AsyncStoragePackage() {
    }
}
