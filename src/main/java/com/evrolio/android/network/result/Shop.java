/*
 * Describes a shop: identity, owner profile, contact data, gallery, region, industries and rating
 * figures. It is Parcelable, and writeToParcel and the protected constructor exchange a fixed
 * subset of fields in a matching order. getShowIndustryNames joins the names in industry_list into
 * one comma-separated display string. Region is nested as its own Parcelable and is resolved with
 * Shop's class loader.
 */
package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrolio.android.ui.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class Shop implements Parcelable {
    private int shop_id;
    private int seller_id;
    private String nickname;
    private String shopname;
    private String face;
    private String position;
    private String skill;
    private String company;
    private String mobile;
    private String area;
    private String intro;
    private int fans_num;
    private boolean is_fans;
    private ArrayList<String> gallery;
    private Region region;
    private String industry_name;
    private ShopVerifyInfo verify;
    private String telephone;
    private List<Industry> industry_list;

    private String response_time;         //回复时间
    private float rate_score;
    private int published_service_num;    //发布的服务数量

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.shop_id);
        dest.writeInt(this.seller_id);
        dest.writeString(this.nickname);
        dest.writeString(this.shopname);
        dest.writeString(this.face);
        dest.writeString(this.position);
        dest.writeString(this.skill);
        dest.writeString(this.area);
        dest.writeString(this.intro);
        dest.writeInt(this.fans_num);
        dest.writeByte(this.is_fans ? (byte) 1 : (byte) 0);
        dest.writeString(this.company);
        dest.writeStringList(this.gallery);
        dest.writeString(this.mobile);
        // Passes the incoming flags on to Region, whereas Service passes a literal 1 for its
        // nested objects.
        dest.writeParcelable(this.region, flags);
        dest.writeString(this.industry_name);
    }

    public Shop() {
    }

    /**
     * Reads back in exactly the sequence written above. Reordering either side moves values into
     * the wrong fields.
     */
    protected Shop(Parcel in) {
        this.shop_id = in.readInt();
        this.seller_id = in.readInt();
        this.nickname = in.readString();
        this.shopname = in.readString();
        this.face = in.readString();
        this.position = in.readString();
        this.skill = in.readString();
        this.area = in.readString();
        this.intro = in.readString();
        this.fans_num = in.readInt();
        this.is_fans = in.readByte() != 0;
        this.company = in.readString();
        // createStringArrayList builds a new list from the parcel, so gallery needs no field
        // initializer here, unlike Service, which fills a pre-made list.
        this.gallery = in.createStringArrayList();
        this.mobile = in.readString();
        // Region is resolved through the class loader that loaded Shop. Service uses the
        // application's class loader for the same job.
        this.region = in.readParcelable(getClass().getClassLoader());
        this.industry_name = in.readString();
    }

    public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel source) {
            return newShopFromParcel(source);
        }

        public Shop newShopFromParcel(Parcel source) {
            return new Shop(source);
        }

        @Override
        public Shop[] newArray(int size) {
            return newShopArray(size);
        }

        public Shop[] newShopArray(int size) {
            return new Shop[size];
        }
    };

    /**
     * Returns "" when ListUtils.isEmpty reports the list empty, so the trim below never runs on an
     * empty builder. Otherwise each name is followed by a full-width comma "，", and the final
     * single-character separator is cut off. For example, names A and B build "A，B，", which
     * becomes "A，B". A null name is appended as the text "null".
     */
    public String getShowIndustryNames() {
        if(ListUtils.isEmpty(industry_list)) return "";
        StringBuilder sb = new StringBuilder();
        for (Industry industry : industry_list) {
            sb.append(industry.getName()).append("，");
        }
        return sb.substring(0, sb.length() - 1);
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public ArrayList<String> getGallery() {
        return gallery;
    }

    public void setGallery(ArrayList<String> gallery) {
        this.gallery = gallery;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getFans_num() {
        return fans_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public boolean is_fans() {
        return is_fans;
    }

    public void setIs_fans(boolean is_fans) {
        this.is_fans = is_fans;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public String getIndustry_name() {
        return industry_name;
    }

    public void setIndustry_name(String industry_name) {
        this.industry_name = industry_name;
    }

    public ShopVerifyInfo getVerify() {
        return verify;
    }

    public void setVerify(ShopVerifyInfo verify) {
        this.verify = verify;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public List<Industry> getIndustry_list() {
        return industry_list;
    }

    public void setIndustry_list(List<Industry> industry_list) {
        this.industry_list = industry_list;
    }

    public String getResponse_time() {
        return response_time;
    }

    public void setResponse_time(String response_time) {
        this.response_time = response_time;
    }

    public float getRate_score() {
        return rate_score;
    }

    public void setRate_score(float rate_score) {
        this.rate_score = rate_score;
    }

    public int getPublished_service_num() {
        return published_service_num;
    }

    public void setPublished_service_num(int published_service_num) {
        this.published_service_num = published_service_num;
    }
}
