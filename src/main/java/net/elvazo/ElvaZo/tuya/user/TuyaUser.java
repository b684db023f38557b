/*
 * Wraps an SDK User and turns its username, uid and sid into a React map, which TuyaUserModule
 * uses to resolve a successful login.
 */
package net.elvazo.ElvaZo.tuya.user;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tuya.smart.android.user.bean.User;

public class TuyaUser {

    private User _user;

    public TuyaUser(User user) {
        _user = user;
    }

    /**
     * A new map is built on each call, so every resolved promise gets its own copy.
     */
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("username", _user.getUsername());
        map.putString("uid", _user.getUid());
        map.putString("sid", _user.getSid());
        return map;
    }
}
