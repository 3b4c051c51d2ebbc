/*
 * Holds an order number, an amount and a PayParams, and implements Parcelable. writeToParcel
 * writes order_no and then the nested PayParams, and the Parcel constructor reads them back in
 * that same sequence.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下单支付返回结果：订单号、金额和支付参数
 */
public class PayResult implements Parcelable {
    private double order_amount;
    private long order_no;
    private PayParams payment_paras;

    public double getOrder_amount() {
        return order_amount;
    }

    public long getOrder_no() {
        return order_no;
    }

    public PayParams getPayment_paras() {
        return payment_paras;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_no(long order_no) {
        this.order_no = order_no;
    }

    public void setPayment_paras(PayParams payment_paras) {
        this.payment_paras = payment_paras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong must come before writeParcelable, because the constructor calls readLong first
        // and readParcelable second; swapping either side would misread both values.
        dest.writeLong(this.order_no);
        dest.writeParcelable(this.payment_paras, flags);
    }

    protected PayResult(Parcel in) {
        this.order_no = in.readLong();
        // PayParams' class loader is supplied so the nested PayParams, and the AliPay it reads in
        // turn, can be rebuilt.
        this.payment_paras = in.readParcelable(PayParams.class.getClassLoader());
    }

    /**
     * Android finds this static field by name when unparceling PayResult; newArray only allocates
     * an empty array of the given size.
     */
    public static final Parcelable.Creator<PayResult> CREATOR = new Parcelable.Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
