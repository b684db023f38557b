// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its context.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    /**
     * Exported to JavaScript as the module's constants; none by default.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
