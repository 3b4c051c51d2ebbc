/*
 * Carries one public int errorCode set by its constructor.
 */
package com.evrolio.android.event.share;

/**
 * 发送分享的返回结果
 */

public class ShareResultEvent {

    public int errorCode;

    public ShareResultEvent(int errorCode) {
        this.errorCode = errorCode;
    }
}
