// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (react-native 0.6x).
// This is a stand-in: React Native keeps the array in native code; this one is a plain ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * An array in push order.
 */
public class WritableNativeArray implements WritableArray {

    private final List<Object> mValues = new ArrayList<>();

    public WritableNativeArray() {
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mValues) {
            result.add(WritableNativeMap.toPlainValue(value));
        }
        return result;
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushMap(ReadableMap map) {
        mValues.add(map);
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
