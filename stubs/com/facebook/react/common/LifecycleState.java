// Stand-in for React Native's com.facebook.react.common.LifecycleState (react-native 0.6x).
// This is a stand-in: the same constants.
package com.facebook.react.common;

/**
 * Lifecycle of the host activity as the ReactInstanceManager sees it.
 */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
