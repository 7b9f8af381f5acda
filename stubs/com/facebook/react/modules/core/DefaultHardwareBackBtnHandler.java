// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler (react-native 0.6x).
// This is a stand-in: the same interface.
package com.facebook.react.modules.core;

/**
 * Implemented by the host activity; called when JavaScript does not handle back.
 */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
