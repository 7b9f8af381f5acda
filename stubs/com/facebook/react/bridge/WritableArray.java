// Stand-in for React Native's com.facebook.react.bridge.WritableArray (react-native 0.6x).
// This is a stand-in: the members our code writes.
package com.facebook.react.bridge;

/**
 * An array native code fills before handing it to JavaScript.
 */
public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap map);
}
