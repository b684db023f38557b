// Stand-in for the Tuya smart-home SDK (served by no registry here): the logout outcome.
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
