// Stand-in for react-native-spring-scrollview's com.bolan9999.SpringScrollViewPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.bolan9999;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-spring-scrollview.
 */
public class SpringScrollViewPackage implements ReactPackage {

    public SpringScrollViewPackage() {
    }
}
