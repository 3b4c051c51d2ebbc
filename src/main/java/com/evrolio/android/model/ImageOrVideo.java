/*
 * Immutable record of a picked media file: its path and, for a video, a media id and size. The
 * factory methods fix the type, and images get -1 for both id and size. Equality and hash depend
 * only on the path, so an image and a video with the same path count as equal, as do two null
 * paths. writeToParcel and the Parcel constructor handle path, id, size and type in the same
 * order, and that order must stay matched.
 */
package com.evrolio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageOrVideo implements Parcelable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private final int mType;
    private final String mPath;
    private final long mId;
    private final long mSize;

    private ImageOrVideo(String path) {
        this.mPath = path;
        this.mId = -1;
        this.mSize = -1;
        mType = TYPE_IMAGE;
    }

    protected ImageOrVideo(Parcel in) {
        mPath = in.readString();
        mId = in.readLong();
        mSize = in.readLong();
        mType = in.readInt();
    }

    private ImageOrVideo(String path, long id, long size) {
        mPath = path;
        mId = id;
        mSize = size;
        mType = TYPE_VIDEO;
    }

    public static ImageOrVideo createImage(String path) {
        return new ImageOrVideo(path);
    }

    public static ImageOrVideo createVideo(String path, long id, long size) {
        return new ImageOrVideo(path, id, size);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ImageOrVideo)) {
            return false;
        }
        boolean result;
        ImageOrVideo iv = (ImageOrVideo) obj;
        // Two null paths count as equal, so duplicates without a path collapse in sets.
        if (mPath == null && iv.mPath == null) {
            result = true;
        } else if (mPath != null && iv.mPath != null) {
            result = mPath.equals(iv.mPath);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same path that equals compares, keeping hash and equality consistent.
        return mPath == null ? 0 : mPath.hashCode();
    }

    public long getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isImage() {
        return mType == TYPE_IMAGE;
    }

    public static final Creator<ImageOrVideo> CREATOR = new Creator<ImageOrVideo>() {
        @Override
        public ImageOrVideo createFromParcel(Parcel in) {
            return new ImageOrVideo(in);
        }

        @Override
        public ImageOrVideo[] newArray(int size) {
            return new ImageOrVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeLong(mId);
        dest.writeLong(mSize);
        dest.writeInt(mType);
    }
}
