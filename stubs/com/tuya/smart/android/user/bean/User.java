// Stand-in for the Tuya smart-home SDK (served by no registry here): the signed-in user.
package com.tuya.smart.android.user.bean;

public class User {
    private final String username;
    private final String uid;
    private final String sid;

    public User(String username, String uid, String sid) {
        this.username = username;
        this.uid = uid;
        this.sid = sid;
    }

    public String getUsername() {
        return username;
    }

    public String getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
    }
}
