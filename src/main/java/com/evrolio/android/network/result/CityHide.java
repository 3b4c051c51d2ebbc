package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class CityHide implements Parcelable {

    private int region_id ;
    private String name ;
    private String letter ;
    private int child_num ;

    /**
     * Leaves both ints at 0 and both strings null; the fields are then filled through the setters.
     */
    public CityHide() {
    }

    /**
     * Reads in the order writeToParcel writes: int, string, string, int; a null name or letter
     * survives the round trip, since writeString and readString both handle null.
     */
    protected CityHide(Parcel in) {
        region_id = in.readInt();
        name = in.readString();
        letter = in.readString();
        child_num = in.readInt();
    }

    public static final Creator<CityHide> CREATOR = new Creator<CityHide>() {
        @Override
        public CityHide createFromParcel(Parcel in) {
            return new CityHide(in);
        }

        @Override
        public CityHide[] newArray(int size) {
            return new CityHide[size];
        }
    };

    public int getChild_num() {
        return child_num;
    }

    public String getLetter() {
        return letter;
    }

    public String getName() {
        return name;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setChild_num(int child_num) {
        this.child_num = child_num;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    @Override
    public int describeContents() {
        // Returns 0: none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(region_id);
        dest.writeString(name);
        dest.writeString(letter);
        dest.writeInt(child_num);
    }
}
