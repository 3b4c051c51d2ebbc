package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One proof or gallery attachment. type is "image" or "alivod" (a video, which also carries
 * video_id); url is the file's OSS address. key names the image in the display json that the
 * sort page sends, with display 1 for shown and 0 for hidden.
 */
public class VerifyImage implements Parcelable {
    public static final String TYPE_VIDEO = "alivod";

    private String type;
    private String url;
    private String video_id;
    private String description;
    private String key;
    private int display;

    public VerifyImage() {

    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected VerifyImage(Parcel in) {
        type = in.readString();
        url = in.readString();
        video_id = in.readString();
        description = in.readString();
        key = in.readString();
        display = in.readInt();
    }

    public static final Creator<VerifyImage> CREATOR = new Creator<VerifyImage>() {
        @Override
        public VerifyImage createFromParcel(Parcel in) {
            return new VerifyImage(in);
        }

        @Override
        public VerifyImage[] newArray(int size) {
            return new VerifyImage[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public int getDisplay() {
        return display;
    }

    /**
     * Only "alivod" counts as video; null or any other type is an image.
     */
    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(video_id);
        dest.writeString(description);
        dest.writeString(key);
        dest.writeInt(display);
    }
}
