// Stand-in for React Native's com.facebook.react.bridge.WritableMap (react-native 0.6x).
// This is a stand-in: the members our code writes.
package com.facebook.react.bridge;

/**
 * A map native code fills before handing it to JavaScript.
 */
public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putArray(String key, ReadableArray value);

    void putMap(String key, ReadableMap value);
}
