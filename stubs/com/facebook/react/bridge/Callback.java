// Stand-in for React Native's com.facebook.react.bridge.Callback (react-native 0.6x).
// This is a stand-in: the same interface, implemented by whoever calls native code.
package com.facebook.react.bridge;

/**
 * A callback handed from JavaScript to a native method.
 */
public interface Callback {
    void invoke(Object... args);
}
