// Stand-in for React Native's com.facebook.react.devsupport.interfaces.DevSupportManager (react-native 0.6x).
// This is a stand-in: there is no packager or JS dev menu.
package com.facebook.react.devsupport.interfaces;

/**
 * Developer support of a ReactInstanceManager.
 */
public interface DevSupportManager {
    boolean getDevSupportEnabled();

    void showDevOptionsDialog();
}
