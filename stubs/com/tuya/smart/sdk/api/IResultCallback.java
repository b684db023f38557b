// Stand-in for the Tuya smart-home SDK (served by no registry here): a call that answers with no data.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
