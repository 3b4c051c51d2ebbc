/*
 * Holds one text value and makes it Parcelable so it can travel between Android components. The
 * Parcel constructor reads back the single string that writeToParcel writes.
 */
package com.evrolio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CertifierInfo implements Parcelable {
    private String mInfo = "";

    public CertifierInfo() {
    }

    protected CertifierInfo(Parcel in) {
        // Replaces the empty default with whatever string was written, including null if setInfo
        // had stored null.
        mInfo = in.readString();
    }

    public static final Creator<CertifierInfo> CREATOR = new Creator<CertifierInfo>() {
        @Override
        public CertifierInfo createFromParcel(Parcel in) {
            return new CertifierInfo(in);
        }

        @Override
        public CertifierInfo[] newArray(int size) {
            return new CertifierInfo[size];
        }
    };

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInfo);
    }
}
