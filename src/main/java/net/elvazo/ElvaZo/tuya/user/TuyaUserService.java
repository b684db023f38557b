package net.elvazo.ElvaZo.tuya.user;

import android.util.Log;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

/**
 * Thin wrapper over the SDK's user instance.
 */
public class TuyaUserService {

    private static final String LOG_TAG = "TuyaUserService";

    public boolean isUserLoggedIn() {
        return TuyaHomeSdk.getUserInstance().isLogin();
    }

    public void login(String countryCode, String uid, String password, ILoginCallback loginCallback) {
        // Logs the attempt only, never the credentials.
        Log.i(LOG_TAG, "Attempting to login to Tuya instance");
        TuyaHomeSdk.getUserInstance().loginWithUid(countryCode, uid, password, loginCallback);
    }

    public void logout() {
        // Both outcomes are dropped, so callers learn nothing about a logout failure.
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }
}
