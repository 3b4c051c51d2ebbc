package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Industry implements Parcelable {
    public static final String TYPE_MORE = "moreButton";

    private String icon;
    private int industry_id;
    private String name;
    private String type;
    private String info;
    private float trade_charge_ratio;
    private boolean publish_able;

    private String verify_state;
    private List<Industry> child;

    /**
     * These are the four known verify_state values. The helpers call equals on the constant, so a
     * null state gives false rather than an exception.
     */
    public static final String VERIFY_STATE_NO_VERIFY = "noVerify";
    public static final String VERIFY_STATE_IN_PROCESS = "inProcess";
    public static final String VERIFY_STATE_SUCCESS = "success";
    public static final String VERIFY_STATE_FAILED = "failed";

    public Industry() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int id, name, icon, type, verify_state,
     * float ratio, info. Moving one call without its twin shifts every later value.
     */
    protected Industry(Parcel in) {
        industry_id = in.readInt();
        name = in.readString();
        icon = in.readString();
        type = in.readString();
        verify_state = in.readString();
        trade_charge_ratio = in.readFloat();
        info = in.readString();
    }

    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel in) {
            return new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };

    public String getVerify_state() {
        return verify_state;
    }

    public void setVerify_state(String verify_state) {
        this.verify_state = verify_state;
    }

    public boolean isVerified() {
        return VERIFY_STATE_SUCCESS.equals(verify_state);
    }

    public boolean isInProcess(){
        return VERIFY_STATE_IN_PROCESS.equals(verify_state);
    }

    /**
     * Treats both "noVerify" and "failed" as not verified, so the two cases look the same here. A
     * null or unknown state makes all three verify checks return false.
     */
    public boolean isNoVerified() {
        return VERIFY_STATE_NO_VERIFY.equals(verify_state) || VERIFY_STATE_FAILED.equals(verify_state);
    }

    public List<Industry> getChild() {
        return child;
    }

    public void setChild(List<Industry> child) {
        this.child = child;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIndustry_id() {
        return industry_id;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getTrade_charge_ratio() {
        return trade_charge_ratio;
    }

    public void setTrade_charge_ratio(float trade_charge_ratio) {
        this.trade_charge_ratio = trade_charge_ratio;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMore() {
        return TYPE_MORE.equals(type);
    }

    public boolean isPublish_able() {
        return publish_able;
    }

    public void setPublish_able(boolean publish_able) {
        this.publish_able = publish_able;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(industry_id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(type);
        dest.writeString(verify_state);
        dest.writeFloat(trade_charge_ratio);
        dest.writeString(info);
    }
}
