/*
 * Public-field holder for a uuid, an order number and a refund number.
 */
package com.evrolio.android.model;

public class OpenParas {
    public String uuid;
    public long order_no;
    public long refund_no;
}
