/*
 * Carries one public boolean, mIsBuyer, set by its only constructor.
 */
package com.evrolio.android.event.order;

/**
 * 关闭订单事件
 */

public class ShutdownOrderEvent {

    public boolean mIsBuyer;

    public ShutdownOrderEvent(boolean isBuyer) {
        this.mIsBuyer = isBuyer;
    }
}
