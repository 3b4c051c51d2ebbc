/*
 * Carries a video's id, duration, size and file path between Android components as a Parcelable.
 * Values are set once, through the public constructor or the parcel, and there are no setters.
 */
package com.evrolio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceVideoModel implements Parcelable {
    public static final Creator<ServiceVideoModel> CREATOR = new Creator<ServiceVideoModel>() {
        @Override
        public ServiceVideoModel createFromParcel(Parcel in) {
            return new ServiceVideoModel(in);
        }

        @Override
        public ServiceVideoModel[] newArray(int size) {
            return new ServiceVideoModel[size];
        }
    };
    /**
     * id is an int while duration and size are longs, matching the readInt and readLong calls in
     * the parcel code.
     */
    private int id;
    private long duration;
    private long size;
    private String videoPath;

    public ServiceVideoModel(int id, long duration, long size, String videoPath) {
        this.id = id;
        this.duration = duration;
        this.size = size;
        this.videoPath = videoPath;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, duration, size, path. A
     * mismatch would shift every later value.
     */
    protected ServiceVideoModel(Parcel in) {
        this.id = in.readInt();
        this.duration = in.readLong();
        this.size = in.readLong();
        this.videoPath = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getId() {
        return this.id;
    }

    public long getSize() {
        return this.size;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.videoPath);
    }
}
