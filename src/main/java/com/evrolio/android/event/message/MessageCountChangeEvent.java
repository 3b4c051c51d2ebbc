/*
 * Carries two public int counts, system and spread, both set through the only constructor.
 */
package com.evrolio.android.event.message;

/**
 * 消息数量变化事件
 */
public class MessageCountChangeEvent {

    public int mSystemCount;
    public int mSpreadCount;


    public MessageCountChangeEvent(int systemCount, int spreadCount) {
        this.mSystemCount = systemCount;
        this.mSpreadCount = spreadCount;
    }
}
