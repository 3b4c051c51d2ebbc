/*
 * Carries the new avatar path string in one public field set at construction.
 */
package com.evrolio.android.event.user;

/**
 * 用户头像修改时，发送该事件。
 */
public class UserAvatarChangedEvent {
    public String mUserAvatarPath;

    public UserAvatarChangedEvent(String path) {
        this.mUserAvatarPath = path;
    }
}
