/*
 * Thin layer over the SDK's global user instance, used by TuyaUserModule. It checks login status,
 * logs in by uid with a callback supplied by the caller, and logs out by settling a React promise
 * directly.
 */
package net.elvazo.ElvaZo.tuya.user;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

public class TuyaUserService {

    private static final String LOG_TAG = "TuyaUserService";

    public boolean isUserLoggedIn() {
        return TuyaHomeSdk.getUserInstance().isLogin();
    }

    public void login(String countryCode, String uid, String password, ILoginCallback loginCallback) {
        Log.i(LOG_TAG, "Attempting to login to Tuya instance");
        // The log line holds no credentials. The callback is passed straight through, so its
        // onSuccess or onError is what settles the module's login promise.
        TuyaHomeSdk.getUserInstance().loginWithUid(countryCode, uid, password, loginCallback);
    }

    public void logout(Promise promise) {
        // The SDK's outcome settles the caller's promise, so a failed logout is reported.
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
                // Resolves with null, so JS gets no value on a successful logout.
                promise.resolve(null);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Uses the same format as the login error, with "out" in place of "in".
                promise.reject(new Exception(String.format("Error occurred logging user out with code %s: %s", errorCode, errorMsg)));
            }
        });
    }
}
