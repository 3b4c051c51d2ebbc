/*
 * Pairs an optional UploadImage with a note so that both can pass between Android components as
 * one Parcelable.
 */
package com.evrolio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyThirdPartData implements Parcelable {
    public static final Creator<VerifyThirdPartData> CREATOR = new Creator<VerifyThirdPartData>() {
        @Override
        public VerifyThirdPartData createFromParcel(Parcel in) {
            return new VerifyThirdPartData(in);
        }

        @Override
        public VerifyThirdPartData[] newArray(int size) {
            return new VerifyThirdPartData[size];
        }
    };
    private UploadImage mUploadImage;
    private String mNote;

    public VerifyThirdPartData() {
    }

    protected VerifyThirdPartData(Parcel in) {
        // Reads the image first and then the note, mirroring writeToParcel; UploadImage's class
        // loader lets the parcel rebuild the nested object.
        mUploadImage = in.readParcelable(UploadImage.class.getClassLoader());
        mNote = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNote() {
        return mNote;
    }

    public UploadImage getUploadImage() {
        return mUploadImage;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public void setUploadImage(UploadImage uploadImage) {
        this.mUploadImage = uploadImage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested image is written through its own writeToParcel; a null image is written as
        // null and reads back as null.
        dest.writeParcelable(mUploadImage, flags);
        dest.writeString(mNote);
    }
}
