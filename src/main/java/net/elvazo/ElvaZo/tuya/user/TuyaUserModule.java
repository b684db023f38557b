/*
 * React Native module that exposes a session check, login and logout to JS, each returning a
 * promise. Every method delegates to a TuyaUserService. Login and logout settle their promise
 * later from SDK callbacks, and each try/catch rejects only errors thrown synchronously while the
 * call is being started.
 */
package net.elvazo.ElvaZo.tuya.user;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;

public class TuyaUserModule extends ReactContextBaseJavaModule {

    /**
     * The service keeps no fields, so all session state lives in the SDK's user instance.
     */
    private final TuyaUserService _userService = new TuyaUserService();

    public TuyaUserModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void getUserSessionStatus(Promise promise) {
        try {
            boolean isLoggedIn = _userService.isUserLoggedIn();
            WritableMap sessionStatus = Arguments.createMap();
            // Resolves to {"active": true} or {"active": false}, depending on what the SDK
            // reports.
            sessionStatus.putBoolean("active", isLoggedIn);
            promise.resolve(sessionStatus);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void login(String countryCode, String uid, String password, Promise promise) {
        try {
            // The anonymous callback captures the promise: onSuccess resolves it with the user map
            // and onError rejects it.
            _userService.login(countryCode, uid, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    TuyaUser userWrapper = new TuyaUser(user);
                    promise.resolve(userWrapper.toWritableMap());
                }

                @Override
                public void onError(String code, String error) {
                    // With code C and message M, the rejection message is "Error occurred logging
                    // user in with code C: M".
                    promise.reject(new Exception(String.format("Error occurred logging user in with code %s: %s", code, error)));
                }
            });
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void logout(Promise promise) {
        try {
            // The SDK's result settles the promise.
            _userService.logout(promise);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    // Required for rn built in EventEmitter Calls.
    @ReactMethod
    public void addListener(String eventName) {

    }

    @Override
    public String getName() {
        // JS looks up this module by this name, so changing it breaks every JS caller.
        return "TuyaUserModule";
    }

    // Required for rn built in EventEmitter Calls.
    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
