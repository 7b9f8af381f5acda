// Stand-in for react-native-fast-image's com.dylanvann.fastimage.FastImageViewPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.dylanvann.fastimage;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-fast-image.
 */
public class FastImageViewPackage implements ReactPackage {

    public FastImageViewPackage() {
    }
}
