/*
 * Holds a seller's id, nickname, face and shop id and moves them through a Parcel. Its only
 * constructor reads a Parcel, so CREATOR.createFromParcel is how the code here builds one. All
 * four fields survive the round trip, unlike the partial parcelling in Proof and Region.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

public class Seller implements Parcelable {
    private int seller_id;
    private String nickname;
    private String face;
    private int shop_id;

    /**
     * Reads int, string, string, int in the order writeToParcel writes them; any change on one
     * side must be copied to the other.
     */
    protected Seller(Parcel in) {
        seller_id = in.readInt();
        nickname = in.readString();
        face = in.readString();
        shop_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The helper methods only delegate: createFromParcel calls the Parcel constructor, and
     * newArray allocates an array of the given size filled with nulls.
     */
    public static final Creator<Seller> CREATOR = new Creator<Seller>() {
        public Seller createSeller(Parcel source) {
            return new Seller(source);
        }

        public Seller[] createSellerArray(int size) {
            return new Seller[size];
        }

        @Override
        public Seller createFromParcel(Parcel source) {
            return createSeller(source);
        }

        @Override
        public Seller[] newArray(int size) {
            return createSellerArray(size);
        }
    };

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seller_id);
        dest.writeString(nickname);
        dest.writeString(face);
        dest.writeInt(shop_id);
    }
}
