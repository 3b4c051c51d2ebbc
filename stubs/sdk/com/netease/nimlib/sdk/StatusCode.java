// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk;

/** Login state reported through AuthServiceObserver.observeOnlineStatus. */
public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, NET_BROKEN, PWD_ERROR
}
