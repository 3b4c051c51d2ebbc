/*
 * Holds one public boolean login flag set by the constructor.
 */
package com.evrolio.android.event.login;

public class LoginEvent {

    public boolean mHasLogin;

    public LoginEvent(boolean hasLogin) {
        this.mHasLogin = hasLogin;
    }

}
