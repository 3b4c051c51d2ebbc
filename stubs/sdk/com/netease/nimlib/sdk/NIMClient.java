// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk;

/**
 * Entry point. Every service interface (AuthService, MsgService, MsgServiceObserve, UserService,
 * ...) is served by one client that talks to the app's replacement server at the system property
 * "evrolio.host" (routes /nim/...); see RelayClient.
 */
public class NIMClient {

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(RelayClient.get());
    }

    /** Whether new messages may raise system notifications: none is ever shown here, so nothing to do. */
    public static void toggleNotification(boolean on) {
    }

    public static StatusCode getStatus() {
        return RelayClient.get().status;
    }

    /** The logged-in account, or null. */
    public static String getCurrentAccount() {
        return RelayClient.get().account;
    }
}
