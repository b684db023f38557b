// Stand-in for React Native's DeviceEventManagerModule: the JS side that receives native events.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /**
     * The host (the example, a test) implements it and hands it to the ReactApplicationContext.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
