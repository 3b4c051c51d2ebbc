/*
 * Holds the payment parameters for two channels, an AliPay object and a WeiXinPay object. The
 * class implements Parcelable so it can be carried in a Parcel between Android components.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class PayParams implements Parcelable {
    private AliPay alipay;
    private WeiXinPay weixinpay;

    public AliPay getAlipay() {
        return alipay;
    }

    public WeiXinPay getWeixinpay() {
        return weixinpay;
    }

    public void setAlipay(AliPay alipay) {
        this.alipay = alipay;
    }

    public void setWeixinpay(WeiXinPay weixinpay) {
        this.weixinpay = weixinpay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores values by position, not by name, so whatever is written here must be
        // read back in the same order by the Parcel constructor below.
        dest.writeParcelable(this.alipay, flags);
    }

    protected PayParams(Parcel in) {
        // Passing AliPay's class loader lets readParcelable find the app class for the nested
        // object.
        this.alipay = in.readParcelable(AliPay.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild PayParams from a Parcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<PayParams> CREATOR = new Parcelable.Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel in) {
            return new PayParams(in);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };
}
