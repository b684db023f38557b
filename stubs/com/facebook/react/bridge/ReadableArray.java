// Stand-in for React Native's ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    /**
     * Nested maps and arrays as HashMap and ArrayList, JS numbers as Double.
     */
    ArrayList<Object> toArrayList();
}
