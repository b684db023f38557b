// Stand-in for the Tuya smart-home SDK (served by no registry here): a scene call that answers with data.
package com.tuya.smart.scene.api;

public interface IResultCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
