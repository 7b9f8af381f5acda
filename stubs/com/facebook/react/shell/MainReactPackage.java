// Stand-in for React Native's com.facebook.react.shell.MainReactPackage (react-native 0.6x).
// This is a stand-in: it holds no modules, as no JavaScript runs.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/**
 * React Native's core modules and views.
 */
public class MainReactPackage implements ReactPackage {

    public MainReactPackage() {
    }
}
