// Stand-in for React Native's com.facebook.react.bridge.Arguments (react-native 0.6x).
// This is a stand-in: it makes the stand-in's plain Java maps and arrays.
package com.facebook.react.bridge;

/**
 * Factory for writable maps and arrays.
 */
public class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
