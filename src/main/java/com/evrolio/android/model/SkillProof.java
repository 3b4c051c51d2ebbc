/*
 * Holds one proof item for a skill: an image, a video or a URL, identified by its path. Static
 * factories set the type, and only the video factory also takes an id. Instances travel through
 * parcels and JSON as type, path and id, while size and the bitmap flag stay on the local object.
 */
package com.evrolio.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class SkillProof implements Parcelable {
    public static final Creator<SkillProof> CREATOR = new Creator<SkillProof>() {
        public SkillProof createFromParcel(Parcel parcel) {
            return new SkillProof(parcel);
        }

        public SkillProof[] newArray(int i) {
            return new SkillProof[i];
        }
    };
    /**
     * The codes are not in value order: image 1, video 2, url 3.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_URL = 3;
    public static final int TYPE_VIDEO = 2;
    /**
     * Zero unless set by createVideoProof or setId.
     */
    private long id = 0;
    private boolean mHasCreateBitmap = false;
    private String mPath;
    private long mSize;
    private int mType;

    protected SkillProof(Parcel in) {
        this.mType = in.readInt();
        this.mPath = in.readString();
        this.id = in.readLong();
    }

    /**
     * Private so that callers go through the factories, each of which sets mType right after this
     * call.
     */
    private SkillProof(String path) {
        this.mPath = path;
    }

    public static SkillProof createImageProof(String path) {
        SkillProof proof = new SkillProof(path);
        proof.mType = TYPE_IMAGE;
        return proof;
    }

    public static SkillProof createUrlProof(String path) {
        SkillProof proof = new SkillProof(path);
        proof.mType = TYPE_URL;
        return proof;
    }

    public static SkillProof createVideoProof(String path, long id) {
        SkillProof proof = new SkillProof(path);
        proof.mType = TYPE_VIDEO;
        proof.id = id;
        return proof;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Equality rests on the path alone, so an image and a video with the same path compare equal;
     * two null paths are also equal.
     */
    public boolean equals(Object other) {
        if (other == null || !(other instanceof SkillProof)) {
            return false;
        }
        SkillProof proof = (SkillProof) other;
        if ((this.mPath == null && proof.getPath() == null) || (this.mPath != null && this.mPath.equals(proof.getPath()))) {
            return true;
        }
        return false;
    }

    public long getId() {
        return this.id;
    }

    public String getPath() {
        return this.mPath;
    }

    public long getSize() {
        return this.mSize;
    }

    public int getType() {
        return this.mType;
    }

    /**
     * Hashes by path to stay consistent with equals. A null path hashes to 0.
     */
    public int hashCode() {
        return this.mPath == null ? 0 : this.mPath.hashCode();
    }

    public boolean isHasCreateBitmap() {
        return this.mHasCreateBitmap;
    }

    public boolean isImage() {
        return this.mType == TYPE_IMAGE;
    }

    public void setHasCreateBitmap(boolean hasCreateBitmap) {
        this.mHasCreateBitmap = hasCreateBitmap;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("mPath", getPath());
        json.addProperty("mType", Integer.valueOf(getType()));
        json.addProperty("id", Long.valueOf(getId()));
        return json;
    }

    /**
     * Writes type, path and id, which the Parcel constructor reads in the same order; mSize and
     * mHasCreateBitmap are not carried across.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mType);
        dest.writeString(this.mPath);
        dest.writeLong(this.id);
    }
}
