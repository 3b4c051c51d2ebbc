package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyerStats implements Parcelable {

    private int favorite_shop ;
    private int favorite_service ;
    private float rate_score ;
    private int finish_order_num ;
    private float order_dispute_ratio ;

    /**
     * Reads must mirror writeToParcel exactly: int, int, float, int, float. Swapping two reads, or
     * adding a field on one side only, shifts every later value into the wrong field.
     */
    protected BuyerStats(Parcel in) {
        favorite_shop = in.readInt();
        favorite_service = in.readInt();
        rate_score = in.readFloat();
        finish_order_num = in.readInt();
        order_dispute_ratio = in.readFloat();
    }

    /**
     * Static factory that the Android Parcelable mechanism uses to rebuild single instances and
     * typed arrays.
     */
    public static final Creator<BuyerStats> CREATOR = new Creator<BuyerStats>() {
        @Override
        public BuyerStats createFromParcel(Parcel in) {
            return new BuyerStats(in);
        }

        @Override
        public BuyerStats[] newArray(int size) {
            return new BuyerStats[size];
        }
    };

    public int getFavorite_service() {
        return favorite_service;
    }

    public int getFavorite_shop() {
        return favorite_shop;
    }

    public int getFinish_order_num() {
        return finish_order_num;
    }

    public float getOrder_dispute_ratio() {
        return order_dispute_ratio;
    }

    public float getRate_score() {
        return rate_score;
    }

    public void setFavorite_service(int favorite_service) {
        this.favorite_service = favorite_service;
    }

    public void setFavorite_shop(int favorite_shop) {
        this.favorite_shop = favorite_shop;
    }

    public void setFinish_order_num(int finish_order_num) {
        this.finish_order_num = finish_order_num;
    }

    public void setOrder_dispute_ratio(float order_dispute_ratio) {
        this.order_dispute_ratio = order_dispute_ratio;
    }

    public void setRate_score(float rate_score) {
        this.rate_score = rate_score;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout and must stay in step with the Parcel constructor.
        dest.writeInt(favorite_shop);
        dest.writeInt(favorite_service);
        dest.writeFloat(rate_score);
        dest.writeInt(finish_order_num);
        dest.writeFloat(order_dispute_ratio);
    }
}
