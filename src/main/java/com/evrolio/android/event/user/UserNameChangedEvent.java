/*
 * Carries the new user name string in one public field.
 */
package com.evrolio.android.event.user;

/**
 * 用户名发生修改时，发送这个事件；
 */
public class UserNameChangedEvent {
    public String mNewName;

    public UserNameChangedEvent(String newName) {
        this.mNewName = newName;
    }
}
