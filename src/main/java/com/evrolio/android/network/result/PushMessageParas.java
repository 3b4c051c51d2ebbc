package com.evrolio.android.network.result;

/**
 * Parameters of a push message: a tag, a user id and an expired token. The one constant is a tag
 * value for a login from another device; nothing here compares tag with it, and user_id defaults
 * to 0.
 */
public class PushMessageParas {

    public static final String PUSH_MESSAGE_TAG_OTHER_DEVICE_LOGIN = "other_user_device_login";

    private String tag;
    private int user_id;
    private String expired_token;

    public String getExpired_token() {
        return expired_token;
    }

    public String getTag() {
        return tag;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setExpired_token(String expired_token) {
        this.expired_token = expired_token;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
