// Stand-in for react-native-svg's com.horcrux.svg.SvgPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-svg.
 */
public class SvgPackage implements ReactPackage {

    public SvgPackage() {
    }
}
