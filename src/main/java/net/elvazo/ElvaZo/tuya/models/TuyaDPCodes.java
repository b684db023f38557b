/*
 * String constants for Tuya data-point codes, each equal to its own field name, for use as keys
 * into a device's data-point map such as the one sent in DEVICE_DP_CHANGED events.
 */
package net.elvazo.ElvaZo.tuya.models;

public class TuyaDPCodes {
    public static final String charge_state = "charge_state";
    public static final String battery_state = "battery_state";
    public static final String battery_percentage = "battery_percentage";
    public static final String temp_unit_convert = "temp_unit_convert";
    public static final String temp_current = "temp_current";
    public static final String humidity_value = "humidity_value";
    public static final String humidity_current = "humidity_current";
    public static final String ir_send = "ir_send";
    public static final String power_mode = "power_mode";
}
