/*
 * Describes one app release: name, version name and code, description lines, Android download
 * link, usable flag and publish time. It is Parcelable, and the Parcel constructor reads the seven
 * fields in the same order writeToParcel writes them. AppVersionInfoWrapper nests two of these
 * objects and parcels them in turn.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Only the protected Parcel constructor is declared, so other code cannot create one with new;
 * instances come from CREATOR or from reflection-based mapping.
 */
public class AppVersionInfo implements Parcelable {
    /**
     * 版本名称
     */
    private String name;
    /**
     * 版本名称 如1.1.5
     */
    private String version_name;
    /**
     * 版本号
     */
    private int version_code;
    /**
     * 更新描述
     */
    private List<String> description;
    /**
     * 更新链接
     */
    private String android_download_link;
    /**
     * 是否可用
     */
    private int useable;
    /**
     * 发布时间
     */
    private int publish_time;

    /**
     * Read order must match writeToParcel field by field: name, version_name, version_code,
     * description, download link, useable, publish_time.
     */
    protected AppVersionInfo(Parcel in) {
        name = in.readString();
        version_name = in.readString();
        version_code = in.readInt();
        // Pairs with writeStringList below; an empty description comes back as an empty list.
        description = in.createStringArrayList();
        android_download_link = in.readString();
        useable = in.readInt();
        publish_time = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to unparcel the class, including when
     * AppVersionInfoWrapper calls readParcelable.
     */
    public static final Creator<AppVersionInfo> CREATOR = new Creator<AppVersionInfo>() {
        @Override
        public AppVersionInfo createFromParcel(Parcel in) {
            return new AppVersionInfo(in);
        }

        @Override
        public AppVersionInfo[] newArray(int size) {
            return new AppVersionInfo[size];
        }
    };

    public String getAndroid_download_link() {
        return android_download_link;
    }

    public List<String> getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * An int, so the value is whatever whole number was stored; the class does no conversion.
     */
    public int getPublish_time() {
        return publish_time;
    }

    /**
     * An int flag; no meaning is given to its values here.
     */
    public int getUseable() {
        return useable;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setAndroid_download_link(String android_download_link) {
        this.android_download_link = android_download_link;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublish_time(int publish_time) {
        this.publish_time = publish_time;
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    /**
     * 0 means no file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means adding it here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version_name);
        dest.writeInt(version_code);
        dest.writeStringList(description);
        dest.writeString(android_download_link);
        dest.writeInt(useable);
        dest.writeInt(publish_time);
    }
}
