// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (react-native 0.6x).
// This is a stand-in: the members our code reads.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * An array passed between JavaScript and native code.
 */
public interface ReadableArray {
    int size();

    String getString(int index);

    /**
     * @return the values as an ArrayList; nested maps become HashMaps and arrays ArrayLists
     */
    ArrayList<Object> toArrayList();
}
