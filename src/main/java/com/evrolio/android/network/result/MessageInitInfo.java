/*
 * Bundles unread counts (UnReadNotificationCount) with the latest messages
 * (MessageInitInfoLatestMessage) under the field name lastest_message. Both are kept by reference
 * and are null until set.
 */
package com.evrolio.android.network.result;

public class MessageInitInfo {
    private UnReadNotificationCount unread_stats;
    private MessageInitInfoLatestMessage lastest_message;

    public MessageInitInfoLatestMessage getLastest_message() {
        return lastest_message;
    }

    public UnReadNotificationCount getUnread_stats() {
        return unread_stats;
    }

    public void setLastest_message(MessageInitInfoLatestMessage lastest_message) {
        this.lastest_message = lastest_message;
    }

    public void setUnread_stats(UnReadNotificationCount unread_stats) {
        this.unread_stats = unread_stats;
    }
}
