// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its context.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /** The stand-in keeps nothing of the context: each module keeps what it needs. */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    /**
     * Exported to JavaScript as the module's constants; none by default.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
