/*
 * Pairs a price unit id with its name and implements Parcelable, writing unit_id and then name and
 * reading them back in that same sequence.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceUnit implements Parcelable {
    private int unit_id;
    private String name;

    /**
     * The public no-argument constructor lets code outside the class create an instance and fill
     * it through setters, since the Parcel constructor is protected.
     */
    public PriceUnit(){

    }

    protected PriceUnit(Parcel in) {
        // Must stay in step with writeToParcel: the int first, then the string.
        unit_id=in.readInt();
        name=in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(unit_id);
        dest.writeString(name);
    }

    /**
     * Creator here resolves to Parcelable.Creator because the class implements Parcelable; Android
     * finds this static field by name to rebuild PriceUnit.
     */
    public static final Parcelable.Creator<PriceUnit> CREATOR = new Creator<PriceUnit>() {
        @Override
        public PriceUnit createFromParcel(Parcel in) {
            return new PriceUnit(in);
        }

        @Override
        public PriceUnit[] newArray(int size) {
            return new PriceUnit[size];
        }
    };
}
