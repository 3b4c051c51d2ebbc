/*
 * Describes an image to upload, known by a local file path, by a storage object key, or by both.
 * Factories build the path-only and key-only forms, and createImageVideoFromThis converts back to
 * ImageOrVideo, preferring the path. equals, hashCode and toJson each handle the combinations of
 * present and absent fields separately, and the parcel carries the path and then the key.
 */
package com.evrolio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.evrolio.android.util.StringUtils2;

public class UploadImage implements Parcelable {
    public static final Creator<UploadImage> CREATOR = new Creator<UploadImage>() {
        @Override
        public UploadImage createFromParcel(Parcel in) {
            return new UploadImage(in);
        }

        @Override
        public UploadImage[] newArray(int size) {
            return new UploadImage[size];
        }
    };
    private String mPath;
    private String mObjectKey;

    public UploadImage() {
    }

    protected UploadImage(Parcel in) {
        mPath = in.readString();
        mObjectKey = in.readString();
    }

    /**
     * Keeps only the path of the ImageOrVideo, so the result has no object key.
     */
    public static UploadImage createFromImageOrVideo(ImageOrVideo imageOrVideo) {
        return createLocalImage(imageOrVideo.getPath());
    }

    public static UploadImage createLocalImage(String path) {
        UploadImage uploadImage = new UploadImage();
        uploadImage.setPath(path);
        return uploadImage;
    }

    public static UploadImage createNetImage(String objectKey) {
        UploadImage uploadImage = new UploadImage();
        uploadImage.setObjectKey(objectKey);
        return uploadImage;
    }

    /**
     * A null or empty path falls back to the object key, which may itself be null.
     */
    public ImageOrVideo createImageVideoFromThis() {
        if (StringUtils2.isEmpty(mPath)) {
            return ImageOrVideo.createImage(mObjectKey);
        } else {
            return ImageOrVideo.createImage(mPath);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal only when both sides have the same fields present and those fields match: both null,
     * key only, path only, or both. A path-only image never equals a key-only one, even when the
     * strings are the same.
     */
    @Override
    public boolean equals(Object compare) {
        if (compare != null && compare instanceof UploadImage) {
            UploadImage compareImage = (UploadImage) compare;
            return (mPath == null && mObjectKey == null && compareImage.mPath == null && compareImage.mObjectKey == null)
                    || (mPath == null && mObjectKey != null && compareImage.mPath == null && compareImage.mObjectKey != null && mObjectKey.equals(compareImage.mObjectKey))
                    || (mPath != null && mObjectKey == null && compareImage.mPath != null && compareImage.mObjectKey == null && mPath.equals(compareImage.mPath))
                    || (mPath != null && mObjectKey != null && compareImage.mPath != null && compareImage.mObjectKey != null && mPath.equals(compareImage.mPath) && mObjectKey.equals(compareImage.mObjectKey));
        }
        return false;
    }

    public String getObjectKey() {
        return mObjectKey;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Concatenates path and key when both are non-empty; otherwise hashes whichever one is
     * non-empty, and if neither is, uses the empty string's hash.
     */
    @Override
    public int hashCode() {
        if (!StringUtils2.isEmpty(mPath) && !StringUtils2.isEmpty(mObjectKey)) {
            return (mPath + mObjectKey).hashCode();
        } else if (!StringUtils2.isEmpty(mPath)) {
            return mPath.hashCode();
        } else if (!StringUtils2.isEmpty(mObjectKey)) {
            return mObjectKey.hashCode();
        }
        return "".hashCode();
    }

    public void setObjectKey(String objectKey) {
        mObjectKey = objectKey;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Returns null rather than an empty object when path and key are both empty; otherwise only
     * the non-empty fields are added.
     */
    public JsonObject toJson() {
        JsonObject json = null;
        if (!(StringUtils2.isEmpty(mPath) && StringUtils2.isEmpty(mObjectKey))) {
            json = new JsonObject();
            if (!StringUtils2.isEmpty(mPath)) {
                json.addProperty("mPath", mPath);
            }
            if (!StringUtils2.isEmpty(mObjectKey)) {
                json.addProperty("mObjectKey", mObjectKey);
            }
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mObjectKey);
    }
}
