// Stand-in for Espressif's provisioning library (served by no registry here): the connection event
// that ESPDevice posts on EventBus. 1 connected, 2 connection failed, 3 disconnected.
package com.espressif.provisioning;

public class DeviceConnectionEvent {
    private final int eventType;

    public DeviceConnectionEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
