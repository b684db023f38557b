/*
 * Settles a React Native promise from the first DeviceConnectionEvent that the default EventBus
 * delivers after ESPModule.connect registers this object. Each connect attempt gets its own
 * instance, which holds that attempt's promise.
 */
package net.elvazo.ElvaZo.espressif;

import com.espressif.provisioning.DeviceConnectionEvent;
import com.facebook.react.bridge.Promise;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceConnectionSubscription {
    private final Promise promise;

    public DeviceConnectionSubscription(Promise promise) {
        this.promise = promise;
    }

    /**
     * ASYNC mode runs this handler on an EventBus background thread, not on the thread that posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onDeviceConnectionEvent(DeviceConnectionEvent event) {
        // Unregistering first makes this a one-shot subscriber: whatever the event type, later
        // connection events cannot reach a promise that is already settled.
        EventBus.getDefault().unregister(this);

        switch (event.getEventType()) {
            // connected
            case 1:
                promise.resolve(null);
                break;

            // connection failed
            case 2:
                promise.reject(new Exception("Failed to connect to the device"));
                break;

            // disconnected
            case 3:
                promise.reject(new Exception("Device disconnected whilst attempting to connect"));
                break;

            // An unknown event type still settles the promise, as a rejection with the raw type in
            // its message, so every event delivered here ends the wait.
            default:
                promise.reject(new Exception(
                        String.format("An error occurred connecting to device with status %s", event.getEventType())
                ));
                break;
        }
    }
}
