// Stand-in for the Tuya smart-home SDK (served by no registry here): a call that answers with data.
package com.tuya.smart.sdk.api;

public interface ITuyaDataCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
