// Stand-in for React Native's WritableNativeArray: a plain Java list in place of the native one.
package com.facebook.react.bridge;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        values.forEach(value -> list.add(toJava(value)));
        return list;
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        // The pushed array is kept by reference, so later changes to it show here, while React
        // Native consumes a pushed native array.
        values.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    /** The array as JSON text, as React Native's native arrays print themselves. */
    @Override
    public String toString() {
        return JSON.toJSONString(toArrayList());
    }
}
