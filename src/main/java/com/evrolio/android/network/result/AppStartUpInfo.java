/*
 * Holds the startup check result: login token state, IM credentials and unread notification
 * counts. isAlive reduces token_state to a boolean by comparing it with LOGIN_STATE_ALIVE.
 */
package com.evrolio.android.network.result;

/**
 * 检测当前信息,当前用户信息
 */
public class AppStartUpInfo {
    /**
     * 登陆状态
     */
    private String token_state;
    /**
     * IM
     */
    private NIMToken im;
    /**
     * 未读信息
     */
    private UnReadNotificationCount unread_stats;
    /**
     * 存活
     */
    public static final String LOGIN_STATE_ALIVE = "alive";
    /**
     * 退出状态
     */
    public static final String LOGIN_STATE_DEAD = "dead";


    public NIMToken getIm() {
        return im;
    }

    public String getToken_state() {
        return token_state;
    }

    public UnReadNotificationCount getUnread_stats() {
        return unread_stats;
    }

    /**
     * Calling equals on the constant makes a null token_state return false instead of throwing;
     * "dead" or any other string also gives false.
     */
    public boolean isAlive() {
        return LOGIN_STATE_ALIVE.equals(token_state);
    }

    public void setIm(NIMToken im) {
        this.im = im;
    }

    public void setToken_state(String token_state) {
        this.token_state = token_state;
    }

    public void setUnread_stats(UnReadNotificationCount unread_stats) {
        this.unread_stats = unread_stats;
    }
}
