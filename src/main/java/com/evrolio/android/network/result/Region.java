/*
 * Describes one region entry by id, name, info and letter, with an optional nested city Region.
 * String constants name the level types and the region-list type codes, and two int constants name
 * parent ids. A Parcel carries region_id, name, info and letter but never city, so a parcelled
 * copy comes back with city null.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {
    public static final String TYPE_PROVINCE = "province";
    public static final String TYPE_CITY = "city";
    public static final String TYPE_REGION = "region";

    public static final String REGION_LIST_TYPE_SERVICE = "service";  //服务类型
    public static final String REGION_LIST_TYPE_SHOP = "shop";        //店铺类型
    public static final String REGION_LIST_TYPE_USER_PROFILE = "userProfile";   //用户
    public static final String REGION_LIST_TYPE_SHOP_VERIFY = "shopVerify";    //认证资料

    public static final int NULL_PARENT_ID = 0;
    public static final int DEFAULT_PARENT_ID = 1;

    private int region_id;
    private String name;
    private String info;
    private String letter;
    /**
     * A Region can nest another through this field; it is absent from both writeToParcel and the
     * Parcel constructor.
     */
    private Region city;

    public Region() {
    }


    /**
     * Reads the int region_id, then name, info and letter, matching writeToParcel; reordering
     * either side shifts the strings into the wrong fields.
     */
    protected Region(Parcel in) {
        region_id = in.readInt();
        name = in.readString();
        info = in.readString();
        letter = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * createRegion and createRegionArray only forward calls; the two overrides are the methods the
     * Parcelable contract calls.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        public Region createRegion(Parcel source) {
            return new Region(source);
        }

        public Region[] createRegionArray(int size) {
            return new Region[size];
        }

        @Override
        public Region createFromParcel(Parcel source) {
            return createRegion(source);
        }

        @Override
        public Region[] newArray(int size) {
            return createRegionArray(size);
        }
    };

    public Region getCity() {
        return city;
    }

    public String getInfo() {
        return info;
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

    public void setCity(Region city) {
        this.city = city;
    }

    public void setInfo(String info) {
        this.info = info;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(region_id);
        dest.writeString(name);
        dest.writeString(info);
        dest.writeString(letter);
    }
}
