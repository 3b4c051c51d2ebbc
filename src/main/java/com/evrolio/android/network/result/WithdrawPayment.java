/*
 * Describes one withdrawal payment channel: an id, logo, name, a code, amount limits, description
 * and info texts, a withdraw_channel flag and an account. It implements Parcelable: the Parcel
 * constructor and writeToParcel mirror each other over eleven fields in a fixed order. isAlipay is
 * the only method with logic; the rest are plain accessors.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawPayment implements Parcelable {
    public static final String PAYMENT_WEIXIN = "weixinpay";
    public static final String PATMENT_ALIPY = "alipay";
    private String payment_id;
    private String logo;
    private String name;
    private String code;//": "alipay",
    /**
     * Both limits are doubles, so a value like 0.1 is stored as a binary approximation, and
     * nothing here checks that the minimum is below the maximum.
     */
    private double withdraw_maximum_amount;
    private double withdraw_minimum_amount;
    private String withdraw_description;
    private boolean withdraw_channel;//是否支持提现渠道
    private String withdraw_arrival_info;
    private String withdraw_button_info;
    private String account;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or moving a field in one method but not the other shifts every
     * later value; for example, a double would be read where a string was written.
     */
    protected WithdrawPayment(Parcel in) {
        payment_id = in.readString();
        logo = in.readString();
        name = in.readString();
        code = in.readString();
        withdraw_maximum_amount = in.readDouble();
        withdraw_minimum_amount = in.readDouble();
        withdraw_description = in.readString();
        // The flag travels as a byte, and any nonzero byte reads back as true.
        withdraw_channel = in.readByte() != 0;
        withdraw_arrival_info = in.readString();
        withdraw_button_info = in.readString();
        account = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<WithdrawPayment> CREATOR = new Creator<WithdrawPayment>() {
        @Override
        public WithdrawPayment createFromParcel(Parcel in) {
            return new WithdrawPayment(in);
        }

        @Override
        public WithdrawPayment[] newArray(int size) {
            return new WithdrawPayment[size];
        }
    };

    public String getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public String getWithdraw_arrival_info() {
        return withdraw_arrival_info;
    }

    public String getWithdraw_button_info() {
        return withdraw_button_info;
    }

    public String getWithdraw_description() {
        return withdraw_description;
    }

    public double getWithdraw_maximum_amount() {
        return withdraw_maximum_amount;
    }

    public double getWithdraw_minimum_amount() {
        return withdraw_minimum_amount;
    }

    public boolean isAlipay() {
        // Calling equals on the constant rather than on code makes a null code return false
        // instead of throwing a NullPointerException. The match is exact and case-sensitive, so
        // "Alipay" also returns false.
        return PATMENT_ALIPY.equals(code);
    }

    public boolean isWithdraw_channel() {
        return withdraw_channel;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public void setWithdraw_arrival_info(String withdraw_arrival_info) {
        this.withdraw_arrival_info = withdraw_arrival_info;
    }

    public void setWithdraw_button_info(String withdraw_button_info) {
        this.withdraw_button_info = withdraw_button_info;
    }

    public void setWithdraw_channel(boolean withdraw_channel) {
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
        dest.writeString(payment_id);
        dest.writeString(logo);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeDouble(withdraw_maximum_amount);
        dest.writeDouble(withdraw_minimum_amount);
        dest.writeString(withdraw_description);
        // A boolean is written as 1 or 0 here and must stay paired with the readByte in the
        // constructor.
        dest.writeByte((byte) (withdraw_channel ? 1 : 0));
        dest.writeString(withdraw_arrival_info);
        dest.writeString(withdraw_button_info);
        dest.writeString(account);
    }
}
