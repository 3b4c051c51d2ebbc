/*
 * Carries the two strings needed to start an Alipay payment, a notify URL and the prepared goods
 * string. Being Parcelable, it can travel inside an Intent or Bundle.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class AliPay implements Parcelable{
    /**
     * 支付宝异步通知商户服务器支付结果的接口地址
     */
    private String notify_url;
    /**
     * 封装过的支付宝需要的商品相关信息
     */
    private String goods_string;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other swaps the two strings.
     */
    protected AliPay(Parcel in) {
        notify_url = in.readString();
        goods_string = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel; it must stay public static
     * and named CREATOR.
     */
    public static final Creator<AliPay> CREATOR = new Creator<AliPay>() {
        @Override
        public AliPay createFromParcel(Parcel in) {
            return new AliPay(in);
        }

        @Override
        public AliPay[] newArray(int size) {
            return new AliPay[size];
        }
    };

    public String getGoods_string() {
        return goods_string;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setGoods_string(String goods_string) {
        this.goods_string = goods_string;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notify_url);
        dest.writeString(goods_string);
    }
}
