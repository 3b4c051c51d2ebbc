/*
 * Wraps a login state string. isAlive is true only for "alive", so "dead", null or any other value
 * all read as not alive.
 */
package com.evrolio.android.network.result;

public class LoginState {
    private String state;

    public static final String LOGIN_STATE_ALIVE = "alive";
    public static final String LOGIN_STATE_DEAD = "dead";

    public String getState() {
        return state;
    }

    public boolean isAlive(){
        return LOGIN_STATE_ALIVE.equals(state);
    }

    public void setState(String state) {
        this.state = state;
    }

}
