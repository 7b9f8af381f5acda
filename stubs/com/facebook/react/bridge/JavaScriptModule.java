// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (react-native 0.6x).
// This is a stand-in: a marker for interfaces whose calls go to JavaScript.
package com.facebook.react.bridge;

/**
 * Marker for interfaces returned by {@link ReactContext#getJSModule(Class)}.
 */
public interface JavaScriptModule {
}
