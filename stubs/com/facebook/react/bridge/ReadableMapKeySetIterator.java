// Stand-in for React Native's com.facebook.react.bridge.ReadableMapKeySetIterator (react-native 0.6x).
// This is a stand-in: the same interface.
package com.facebook.react.bridge;

/**
 * Walks the keys of a {@link ReadableMap}.
 */
public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
