package com.evrolio.android.event.order;

/**
 * 确认完成订单后发出这个event
 */
public class OrderConfirmFinishEvent {
}
