/*
 * Parcelable pair of a content string and a list of VerifyImage attachments, so it can be written
 * to a Parcel and rebuilt from one through CREATOR.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VerifyProof implements Parcelable {
    private String content;
    private List<VerifyImage> attach;

    /**
     * This is the only constructor, so instances come from a Parcel. It must read content and then
     * attach, the order writeToParcel writes them, or each field gets the other's bytes.
     */
    protected VerifyProof(Parcel in) {
        content = in.readString();
        attach = in.createTypedArrayList(VerifyImage.CREATOR);
    }

    public static final Creator<VerifyProof> CREATOR = new Creator<VerifyProof>() {
        @Override
        public VerifyProof createFromParcel(Parcel in) {
            return new VerifyProof(in);
        }

        @Override
        public VerifyProof[] newArray(int size) {
            return new VerifyProof[size];
        }
    };

    public List<VerifyImage> getAttach() {
        return attach;
    }

    public String getContent() {
        return content;
    }

    public void setAttach(List<VerifyImage> attach) {
        this.attach = attach;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        // writeTypedList records a null list as -1, and createTypedArrayList turns that back into
        // null, so a null attach comes back as null.
        dest.writeTypedList(attach);
    }
}
