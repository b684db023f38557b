/*
 * Adapts a Tuya data callback to a React Native Promise: each success settles the promise with
 * null or with a result converted by ReactUtil, and each error rejects it with the code and
 * message joined.
 */
package net.elvazo.ElvaZo.tuya.core;

import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.Promise;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import net.elvazo.ElvaZo.tuya.util.ReactUtil;

public class TuyaApiCallback implements ITuyaDataCallback<Object> {
    private final Promise _promise;

    public TuyaApiCallback(final Promise promise){
        _promise = promise;
    }

    @Override
    public void onSuccess(Object result) {
        // Boolean results carry no payload, resolve with null
        if (result instanceof Boolean){
            _promise.resolve(null);
            return;
        }

        // Resolve React types as appropriate
        if (result instanceof JSONArray){
            _promise.resolve(ReactUtil.parseToWritableArray(result));
            return;
        }

        _promise.resolve(ReactUtil.parseToWritableMap(result));
    }

    @Override
    public void onError(String errorCode, String errorMessage){
        // Codes "E1" and "bad" give the message "E1:bad", with no space after the colon.
        _promise.reject(new Exception(String.format("%s:%s", errorCode, errorMessage)));
    }
}
