/*
 * Carries a trade charge as a float plus a title and a description string. It travels as a
 * Parcelable, with writeToParcel and the protected constructor using the same three-value order.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceRate implements Parcelable {
    private float trade_charge;
    private String trade_charge_title;
    private String trade_charge_description;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.trade_charge);
        dest.writeString(this.trade_charge_title);
        dest.writeString(this.trade_charge_description);
    }

    public ServiceRate() {
    }

    /**
     * Mirrors writeToParcel read for read. The strings come back null when they were null on the
     * writing side.
     */
    protected ServiceRate(Parcel in) {
        this.trade_charge = in.readFloat();
        this.trade_charge_title = in.readString();
        this.trade_charge_description = in.readString();
    }

    /**
     * Both callbacks forward to helpers that call the parcel constructor or allocate an array of
     * nulls.
     */
    public static final Parcelable.Creator<ServiceRate> CREATOR = new Parcelable.Creator<ServiceRate>() {
        @Override
        public ServiceRate createFromParcel(Parcel source) {
            return newServiceRateFromParcel(source);
        }

        public ServiceRate newServiceRateFromParcel(Parcel source) {
            return new ServiceRate(source);
        }

        @Override
        public ServiceRate[] newArray(int size) {
            return newServiceRateArray(size);
        }

        public ServiceRate[] newServiceRateArray(int size) {
            return new ServiceRate[size];
        }
    };

    public float getTrade_charge() {
        return trade_charge;
    }

    public void setTrade_charge(float trade_charge) {
        this.trade_charge = trade_charge;
    }

    public String getTrade_charge_title() {
        return trade_charge_title;
    }

    public void setTrade_charge_title(String trade_charge_title) {
        this.trade_charge_title = trade_charge_title;
    }

    public String getTrade_charge_description() {
        return trade_charge_description;
    }

    public void setTrade_charge_description(String trade_charge_description) {
        this.trade_charge_description = trade_charge_description;
    }
}
