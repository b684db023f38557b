// Stand-in for the Tuya smart-home SDK (served by no registry here): the pairing token for a home.
package com.tuya.smart.sdk.api;

public interface ITuyaActivatorGetToken {
    void onSuccess(String token);

    void onFailure(String errorCode, String errorMsg);
}
