// Stand-in for React Native's WritableNativeMap: a plain Java map in place of the native one.
package com.facebook.react.bridge;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private Object get(String name) {
        // A missing key throws IllegalArgumentException here, where React Native throws
        // NoSuchKeyException, and a value of another type throws ClassCastException rather than
        // UnexpectedNativeTypeException.
        if (!values.containsKey(name)) throw new IllegalArgumentException("No such key: " + name);
        return values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Double) get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        values.forEach((key, value) -> map.put(key, WritableNativeArray.toJava(value)));
        return map;
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    /** The map as JSON text, as React Native's native maps print themselves. */
    @Override
    public String toString() {
        return JSON.toJSONString(toHashMap());
    }
}
