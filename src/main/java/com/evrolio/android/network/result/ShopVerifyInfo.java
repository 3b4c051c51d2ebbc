/*
 * Holds a shop's verification details (two boolean flags, a score, three int flags, a deposit
 * amount and two URL strings) and lets Android pass them between components as a Parcelable. The
 * Parcel constructor, reached through CREATOR, rebuilds an object from the exact field sequence
 * that writeToParcel emits, so the two must always change together. The int flags are read through
 * the is-methods, which treat only the value 1 as true.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopVerifyInfo implements Parcelable {

    /**
     * zhima_certify : true
     * zhima_credit : true
     * zhima_credit_score : 1
     * name : 0
     * company : 1
     * deposit : 0.01
     */

    private boolean zhima_certify;
    private boolean zhima_credit;
    private int zhima_credit_score;
    private int name;
    private int company;
    private double deposit;
    private int weibo;
    private String weibo_open_url;
    private String company_open_url;

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read and corrupts the object. Booleans come back
     * from a byte, and any non-zero byte reads as true.
     */
    protected ShopVerifyInfo(Parcel in) {
        zhima_certify = in.readByte() != 0;
        zhima_credit = in.readByte() != 0;
        zhima_credit_score = in.readInt();
        name = in.readInt();
        company = in.readInt();
        deposit = in.readDouble();
        weibo = in.readInt();
        weibo_open_url = in.readString();
        company_open_url = in.readString();
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the protected
     * constructor, and newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<ShopVerifyInfo> CREATOR = new Creator<ShopVerifyInfo>() {
        @Override
        public ShopVerifyInfo createFromParcel(Parcel in) {
            return new ShopVerifyInfo(in);
        }

        @Override
        public ShopVerifyInfo[] newArray(int size) {
            return new ShopVerifyInfo[size];
        }
    };

    public int getCompany() {
        return company;
    }

    public double getDeposit() {
        return deposit;
    }

    public int getName() {
        return name;
    }

    public int getZhima_credit_score() {
        return zhima_credit_score;
    }

    /**
     * Only exactly 1 yields true, so 0, 2 or -1 all read as false; isTruename and isWeibo apply
     * the same rule to name and weibo.
     */
    public boolean isCompany() {
        return 1 == company;
    }

    /**
     * The test is strictly positive: a deposit of 0.01 counts, while 0 or any negative amount does
     * not.
     */
    public boolean hasDeposit() {
        return deposit > 0;
    }

    public boolean isTruename() {
        return 1 == name;
    }

    public boolean isZhima_cerify() {
        return zhima_certify;
    }

    public boolean isZhima_credit() {
        return zhima_credit;
    }

    public boolean isWeibo() {
        return 1 == weibo;
    }

    public int getWeibo() {
        return weibo;
    }

    public String getWeibo_open_url() {
        return weibo_open_url;
    }

    public String getCompany_open_url() {
        return company_open_url;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setZhima_cerify(boolean zhima_cerify) {
        this.zhima_certify = zhima_cerify;
    }

    public void setZhima_credit(boolean zhima_credit) {
        this.zhima_credit = zhima_credit;
    }

    public void setZhima_credit_score(int zhima_credit_score) {
        this.zhima_credit_score = zhima_credit_score;
    }

    public void setWeibo(int weibo) {
        this.weibo = weibo;
    }

    public void setWeibo_open_url(String weibo_open_url) {
        this.weibo_open_url = weibo_open_url;
    }

    public void setCompany_open_url(String company_open_url) {
        this.company_open_url = company_open_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a single byte, 1 or 0, which matches the readByte() != 0
        // check in the constructor.
        dest.writeByte((byte) (zhima_certify ? 1 : 0));
        dest.writeByte((byte) (zhima_credit ? 1 : 0));
        dest.writeInt(zhima_credit_score);
        dest.writeInt(name);
        dest.writeInt(company);
        dest.writeDouble(deposit);
        dest.writeInt(weibo);
        dest.writeString(weibo_open_url);
        dest.writeString(company_open_url);
    }
}
