/*
 * Pairs a client type with two AppVersionInfo objects, the current release and the latest release,
 * so callers can compare them. It is Parcelable and parcels each nested object with
 * writeParcelable. It reads them back with readParcelable, using AppVersionInfo's class loader.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class AppVersionInfoWrapper implements Parcelable {
    /**
     * 客户端类型
     */
    private String client_type;
    /**
     *当前版本信息
     */
    private AppVersionInfo current;
    /**
     * 线上版本信息
     */
    private AppVersionInfo latest;

    /**
     * Order must match writeToParcel: client_type, then current, then latest.
     */
    protected AppVersionInfoWrapper(Parcel in) {
        client_type = in.readString();
        // Passing AppVersionInfo's class loader lets Parcel find its CREATOR; a null written by
        // writeParcelable is read back as null.
        current = in.readParcelable(AppVersionInfo.class.getClassLoader());
        latest = in.readParcelable(AppVersionInfo.class.getClassLoader());
    }

    public static final Creator<AppVersionInfoWrapper> CREATOR = new Creator<AppVersionInfoWrapper>() {
        @Override
        public AppVersionInfoWrapper createFromParcel(Parcel in) {
            return new AppVersionInfoWrapper(in);
        }

        @Override
        public AppVersionInfoWrapper[] newArray(int size) {
            return new AppVersionInfoWrapper[size];
        }
    };

    public String getClient_type() {
        return client_type;
    }

    public AppVersionInfo getCurrent() {
        return current;
    }

    public AppVersionInfo getLatest() {
        return latest;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public void setCurrent(AppVersionInfo current) {
        this.current = current;
    }

    public void setLatest(AppVersionInfo latest) {
        this.latest = latest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(client_type);
        // Writes the class name and then the object's own fields, so reading must use
        // readParcelable.
        dest.writeParcelable(current, flags);
        dest.writeParcelable(latest, flags);
    }
}
