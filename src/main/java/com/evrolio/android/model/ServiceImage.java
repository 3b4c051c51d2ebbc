/*
 * Describes one image for a service, held either as a local file path or as a remote URL, with an
 * optional storage object key. The url-or-path, type and object key pass through the Parcel
 * constructor and writeToParcel in one fixed order, and createJson writes the same three fields as
 * JSON. getUploadObjectKey uses the type to choose where the key comes from.
 */
package com.evrolio.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evrolio.android.oss.OssManager;

public class ServiceImage implements Parcelable {
    public static final Creator<ServiceImage> CREATOR = new Creator<ServiceImage>() {
        @Override
        public ServiceImage createFromParcel(Parcel in) {
            return new ServiceImage(in);
        }

        @Override
        public ServiceImage[] newArray(int size) {
            return new ServiceImage[size];
        }
    };
    /**
     * Type codes for mUrlOrPath; isLocalImage tests the literal 1, which is TYPE_PATH.
     */
    public static final int TYPE_PATH = 1;
    public static final int TYPE_URL = 2;
    private String mUrlOrPath;
    /**
     * Set only through setIsbad; neither the parcel nor the JSON carries it.
     */
    private boolean mIsbad;
    private String mObjectKey;
    private int mType;

    public ServiceImage() {
    }

    public ServiceImage(String urlOrPath, int type) {
        this.mUrlOrPath = urlOrPath;
        this.mType = type;
    }

    public JsonObject createJson() {
        JsonObject json = new JsonObject();
        json.addProperty("mUrlOrPath", this.mUrlOrPath);
        json.addProperty("mObjectKey", this.mObjectKey);
        json.addProperty("mType", this.mType);
        return json;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Two images are equal when type and url-or-path both match; the object key and the bad flag
     * are not compared.
     */
    public boolean equals(Object compare) {
        if (compare instanceof ServiceImage) {
            ServiceImage serviceImage = (ServiceImage) compare;
            if (this.mType != serviceImage.getType() || !this.mUrlOrPath.equals(serviceImage.getUrlOrPath())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public String getObjectKey() {
        return this.mObjectKey;
    }

    public int getType() {
        return this.mType;
    }

    /**
     * A local image (TYPE_PATH) returns the stored object key, while a URL image derives its key
     * from the URL through OssManager.
     */
    public String getUploadObjectKey() {
        if (this.mType == TYPE_PATH) {
            return this.mObjectKey;
        }
        return OssManager.getInstance().toObjectKey(this.mUrlOrPath);
    }

    public String getUrlOrPath() {
        return this.mUrlOrPath;
    }

    /**
     * Hashes by url-or-path so that equal images share a hash; a null or empty value falls back to
     * the identity hash.
     */
    public int hashCode() {
        return TextUtils.isEmpty(this.mUrlOrPath) ? super.hashCode() : this.mUrlOrPath.hashCode();
    }

    public boolean isLocalImage() {
        return 1 == this.mType;
    }

    public boolean isbad() {
        return this.mIsbad;
    }

    public void setIsbad(boolean bad) {
        this.mIsbad = bad;
    }

    public void setObjectKey(String objectKey) {
        this.mObjectKey = objectKey;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUrlOrPath(String urlOrPath) {
        this.mUrlOrPath = urlOrPath;
    }

    /**
     * The field order here must match the Parcel constructor below: url-or-path, type, object key.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrlOrPath);
        dest.writeInt(this.mType);
        dest.writeString(this.mObjectKey);
    }

    protected ServiceImage(Parcel in) {
        this.mUrlOrPath = in.readString();
        this.mType = in.readInt();
        this.mObjectKey = in.readString();
    }
}
