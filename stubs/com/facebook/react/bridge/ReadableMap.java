// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (react-native 0.6x).
// This is a stand-in: the members our code reads.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A map passed between JavaScript and native code. Numbers are doubles.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /**
     * @return the entries as a HashMap; nested maps become HashMaps and arrays ArrayLists
     */
    HashMap<String, Object> toHashMap();
}
