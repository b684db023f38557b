/*
 * Converts between GATT bytes and the Base64 strings that carry them across the bridge, without
 * line breaks.
 */
package net.elvazo.ElvaZo.bluetooth;

import android.util.Base64;

public abstract class Value {
    static byte[] fromApp(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public static String toApp(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }
}
