// Stand-in for React Native's com.facebook.react.bridge.ReadableType (react-native 0.6x).
// This is a stand-in: the same constants.
package com.facebook.react.bridge;

/**
 * Type of a value held in a {@link ReadableMap} or {@link ReadableArray}.
 */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
