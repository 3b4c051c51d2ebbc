/*
 * Carries the share texts and links between screens as a Parcelable. writeToParcel flattens the
 * seven strings in a fixed order, and CREATOR rebuilds an instance by reading them back in that
 * same order through the protected constructor. Callers fill it with setters and read it with
 * getters; nothing is checked or derived.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share sends: title, desc, url and icon for the card, message for Weibo. The
 * wx_time_line_ pair replaces title and desc on the WeChat moments share of the invite page.
 */
public class ShareArgs implements Parcelable {
    private String title;
    private String desc;
    private String url;
    private String icon;
    private String message;
    private String wx_time_line_title;
    private String wx_time_line_desc;

    public ShareArgs() {

    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected ShareArgs(Parcel in) {
        // readString gives back null for a field written as null, so unset fields stay null across
        // the trip.
        title = in.readString();
        desc = in.readString();
        url = in.readString();
        icon = in.readString();
        message = in.readString();
        wx_time_line_title = in.readString();
        wx_time_line_desc = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ShareArgs> CREATOR = new Creator<ShareArgs>() {
        @Override
        public ShareArgs createFromParcel(Parcel in) {
            return new ShareArgs(in);
        }

        @Override
        public ShareArgs[] newArray(int size) {
            // The entries start as null.
            return new ShareArgs[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public String getWx_time_line_title() {
        return wx_time_line_title;
    }

    public String getWx_time_line_desc() {
        return wx_time_line_desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setWx_time_line_title(String wx_time_line_title) {
        this.wx_time_line_title = wx_time_line_title;
    }

    public void setWx_time_line_desc(String wx_time_line_desc) {
        this.wx_time_line_desc = wx_time_line_desc;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or moving a field means changing this sequence and the Parcel constructor
        // together; a mismatch shifts every later string into the wrong field.
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(message);
        dest.writeString(wx_time_line_title);
        dest.writeString(wx_time_line_desc);
    }
}
