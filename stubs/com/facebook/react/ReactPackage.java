// Stand-in for React Native's com.facebook.react.ReactPackage (react-native 0.6x).
// This is a stand-in: the stand-in runs no JavaScript, so a package only marks what the host registers.
package com.facebook.react;

/**
 * Marker for a group of native modules and view managers handed to
 * {@link ReactInstanceManagerBuilder#addPackage(ReactPackage)}. The stand-in loads no modules from it.
 */
public interface ReactPackage {
}
