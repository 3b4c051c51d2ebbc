/*
 * Holds one proof entry made of an image reference and a text, plus upload bookkeeping kept only
 * in memory: a preview bitmap, file path, progress, state and failure flag. The no-argument
 * constructor gives each instance a random UUID, and equals and hashCode rely on that UUID alone.
 * Only image and text cross a Parcel, so a parcelled copy keeps neither the UUID nor the upload
 * fields.
 */
package com.evrolio.android.network.result;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrolio.android.util.StringUtils2;

import java.util.UUID;

public class Proof implements Parcelable {

    /**
     * Values meant for mUploadState, but setUploadState stores any int without limiting it to
     * these four.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_IN_PROGRESS = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    // Local preview only; transient keeps Gson from reading it out of JSON.
    private transient Bitmap mBitmap;
    private String mImagePath;
    private float mUploadProgress = 0;
    /**
     * Starts true, so a new Proof reads as failed until setUploadFail(false) runs; this flag is
     * set separately from mUploadState.
     */
    private boolean mIsUploadFail = true;
    private int mUploadState = STATE_NONE;
    /**
     * Identity key for equals and hashCode; it stays null when the object comes from the Parcel
     * constructor.
     */
    private String uuid;

    private String image;

    private String text;

    public Proof() {
        uuid = UUID.randomUUID().toString();
    }

    /**
     * Reads image then text, the same order writeToParcel writes them; changing one order without
     * the other swaps the two values.
     */
    protected Proof(Parcel in) {
        image = in.readString();
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Proof> CREATOR = new Creator<Proof>() {
        public Proof createProof(Parcel source) {
            return new Proof(source);
        }

        public Proof[] createProofArray(int size) {
            return new Proof[size];
        }

        @Override
        public Proof createFromParcel(Parcel source) {
            return createProof(source);
        }

        @Override
        public Proof[] newArray(int size) {
            return createProofArray(size);
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Splits on whether each UUID is empty by StringUtils2.isEmpty: both empty gives true,
        // exactly one empty gives false, and both set compares the strings.
        if (obj == null || !(obj instanceof Proof)) return false;
        Proof other = (Proof) obj;
        if (StringUtils2.isEmpty(this.uuid) && StringUtils2.isEmpty(other.uuid)) return true;
        if (!StringUtils2.isEmpty(this.uuid) && !StringUtils2.isEmpty(other.uuid)) {
            return this.uuid.equals(other.uuid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 for an empty UUID, so objects that equals matches through the both-empty case
        // share a hash.
        return StringUtils2.isEmpty(uuid) ? 0 : uuid.hashCode();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getImage() {
        return image;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getText() {
        return text;
    }

    public float getUploadProgress() {
        return mUploadProgress;
    }

    public int getUploadState() {
        return mUploadState;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isUploadFail() {
        return mIsUploadFail;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUploadFail(boolean uploadFail) {
        mIsUploadFail = uploadFail;
    }

    public void setUploadProgress(float uploadProgress) {
        mUploadProgress = uploadProgress;
    }

    public void setUploadState(int uploadState) {
        mUploadState = uploadState;
    }

    /**
     * Drops the bitmap, path, upload fields and uuid, so the Parcel carries only these two
     * strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(text);
    }
}
