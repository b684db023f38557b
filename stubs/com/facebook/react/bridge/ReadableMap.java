// Stand-in for React Native's ReadableMap. A missing key or a value of another type throws, as
// React Native does.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean getBoolean(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    /**
     * Nested maps and arrays as HashMap and ArrayList, JS numbers as Double.
     */
    HashMap<String, Object> toHashMap();
}
