/*
 * Describes one payment method used both for paying and for withdrawing: its id, name, code, logo,
 * separate payment and withdrawal texts, two availability flags, arrival and button texts, and a
 * withdrawal amount range. The constants give the alipay and weixinpay code values, the two use
 * types, and the values of the availability flags. The class implements Parcelable and writes its
 * twelve fields in a fixed sequence that the Parcel constructor reads back in the same sequence.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式实体类
 */
public class Payment implements Parcelable {
    /**
     * 支付的途径
     */
    public static final String PATMENT_ALIPY = "alipay";
    /**
     * Use-type values that tell paying (payment) apart from cashing out (withdraw); they are not
     * channel codes, even though they sit in the same block as the alipay and weixinpay constants.
     */
    public static final String PAYMENT_USE_TYPE_PAYMENT = "payment";
    public static final String PAYMENT_WEIXIN = "weixinpay";

    public static final String PAYMENT_USE_TYPE_WITHDRAW = "withdraw";

    /**
     * Values for payment_channel and withdraw_channel: 1 means the method is available for that
     * use and 0 means it is not. The getters return the raw int and do not compare it with these
     * values.
     */
    public static final int CHANNEL_AVAILABLE = 1;
    public static final int CHANNEL_NOT_AVAILABLE = 0;

    //支付方式Id
    private int payment_id;
    //名称
    private String name;
    //code(支付方式类型)
    private String code;
    //logo
    private String logo;
    //支付文字描述
    private String payment_description;
    //提现文字描述
    private String withdraw_description;

    //支付时此支付方法可用否
    private int payment_channel;

    //提现此支付方法可用否
    private int withdraw_channel;

    //预计到账
    private String withdraw_arrival_info;

    //提现按钮文案
    private String withdraw_button_info;

    //最小提现金额
    private double withdraw_minimum_amount;

    //最大提现金额
    private double withdraw_maximum_amount;

    public String getCode() {
        return code;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    /**
     * The two channel flags are independent, so one method can be usable for paying but not for
     * withdrawing; compare the value with CHANNEL_AVAILABLE.
     */
    public int getPayment_channel() {
        return payment_channel;
    }

    public String getPayment_description() {
        return payment_description;
    }

    public int getPayment_id() {
        return payment_id;
    }

    public String getWithdraw_arrival_info() {
        return withdraw_arrival_info;
    }

    public String getWithdraw_button_info() {
        return withdraw_button_info;
    }

    public int getWithdraw_channel() {
        return withdraw_channel;
    }

    public String getWithdraw_description() {
        return withdraw_description;
    }

    public double getWithdraw_maximum_amount() {
        return withdraw_maximum_amount;
    }

    /**
     * The minimum and maximum are doubles with no check that the minimum stays below the maximum;
     * both read 0.0 when unset.
     */
    public double getWithdraw_minimum_amount() {
        return withdraw_minimum_amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayment_channel(int payment_channel) {
        this.payment_channel = payment_channel;
    }

    public void setPayment_description(String payment_description) {
        this.payment_description = payment_description;
    }

    public void setPayment_id(int payment_id) {
        this.payment_id = payment_id;
    }

    public void setWithdraw_arrival_info(String withdraw_arrival_info) {
        this.withdraw_arrival_info = withdraw_arrival_info;
    }

    public void setWithdraw_button_info(String withdraw_button_info) {
        this.withdraw_button_info = withdraw_button_info;
    }

    public void setWithdraw_channel(int withdraw_channel) {
        this.withdraw_channel = withdraw_channel;
    }

    public void setWithdraw_description(String withdraw_description) {
        this.withdraw_description = withdraw_description;
    }

    public void setWithdraw_maximum_amount(double withdraw_maximum_amount) {
        this.withdraw_maximum_amount = withdraw_maximum_amount;
    }

    public void setWithdraw_minimum_amount(double withdraw_minimum_amount) {
        this.withdraw_minimum_amount = withdraw_minimum_amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the Parcel format: an int, five strings, two ints, two strings and two
        // doubles. Each read in the constructor must take the same type at the same position. A
        // new field has to be written and read at matching places in both methods.
        dest.writeInt(this.payment_id);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.logo);
        dest.writeString(this.payment_description);
        dest.writeString(this.withdraw_description);
        // The two channel flags sit back to back as ints, so swapping them here but not in the
        // constructor would silently swap payment and withdrawal availability on the receiving
        // side.
        dest.writeInt(this.payment_channel);
        dest.writeInt(this.withdraw_channel);
        dest.writeString(this.withdraw_arrival_info);
        dest.writeString(this.withdraw_button_info);
        // The doubles come last; reading them in another order or with another type would corrupt
        // both withdrawal limits.
        dest.writeDouble(this.withdraw_minimum_amount);
        dest.writeDouble(this.withdraw_maximum_amount);
    }

    protected Payment(Parcel in) {
        // Mirrors writeToParcel step by step. A string written as null comes back as null from
        // readString, so unset texts stay unset after the round trip.
        this.payment_id = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.logo = in.readString();
        this.payment_description = in.readString();
        this.withdraw_description = in.readString();
        this.payment_channel = in.readInt();
        this.withdraw_channel = in.readInt();
        this.withdraw_arrival_info = in.readString();
        this.withdraw_button_info = in.readString();
        this.withdraw_minimum_amount = in.readDouble();
        this.withdraw_maximum_amount = in.readDouble();
    }

    /**
     * Android locates this static CREATOR field by name when unparceling Payment; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
