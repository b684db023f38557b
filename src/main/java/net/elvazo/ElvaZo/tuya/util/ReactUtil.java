package net.elvazo.ElvaZo.tuya.util;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;

/**
 * Turns SDK beans, maps, lists and JSON values into the bridge's maps and arrays, nested, keeping
 * strings, numbers, booleans and nulls. A null object gives null.
 */
public final class ReactUtil {
    public static WritableMap parseToWritableMap(Object object) {
        if (object == null) return null;
        WritableMap writableMap = Arguments.createMap();
        // fastjson turns a bean into a map of its properties, and leaves maps as they are.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) JSON.toJSON(object)).entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value == null) writableMap.putNull(key);
            else if (value instanceof Boolean) writableMap.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) writableMap.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Map) writableMap.putMap(key, parseToWritableMap(value));
            else if (value instanceof List) writableMap.putArray(key, parseToWritableArray(value));
            else writableMap.putString(key, value.toString());
        }
        return writableMap;
    }

    public static WritableArray parseToWritableArray(Object object) {
        if (object == null) return null;
        WritableArray writableArray = Arguments.createArray();
        for (Object value : (List<?>) JSON.toJSON(object)) {
            if (value == null) writableArray.pushNull();
            else if (value instanceof Boolean) writableArray.pushBoolean((Boolean) value);
            else if (value instanceof Number) writableArray.pushDouble(((Number) value).doubleValue());
            else if (value instanceof Map) writableArray.pushMap(parseToWritableMap(value));
            else if (value instanceof List) writableArray.pushArray(parseToWritableArray(value));
            else writableArray.pushString(value.toString());
        }
        return writableArray;
    }
}
