/*
 * Values written into the "event" field of listener payloads. Each value equals its constant's
 * name.
 */
package net.elvazo.ElvaZo.tuya.models;

public class TuyaNativeEvents {

    public static final String DEVICE_ADDED = "DEVICE_ADDED";
    public static final String DEVICE_UPDATED = "DEVICE_UPDATED";
    public static final String DEVICE_REMOVED = "DEVICE_REMOVED";
    public static final String DEVICE_DP_CHANGED = "DEVICE_DP_CHANGED";
    public static final String DEVICE_STATUS_CHANGED = "DEVICE_STATUS_CHANGED";
}
