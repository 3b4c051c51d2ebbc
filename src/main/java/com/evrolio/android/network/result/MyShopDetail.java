/*
 * Holds a shop's profile: shop name, company, telephone, area, position, intro, skill and industry
 * name as strings, plus two counters, an id and a gallery of VerifyImage items. Every accessor
 * only stores or returns a field, with no checks or conversions.
 */
package com.evrolio.android.network.result;

import java.util.ArrayList;

public class MyShopDetail {
    private String company;
    /**
     * fans_num, shop_id and finish_order_num are ints that read as 0 when never set, so a real 0
     * cannot be told apart from a missing value here.
     */
    private int fans_num;
    private int shop_id;
    private String shopname;
    private String skill;
    private String area;
    /**
     * Stored as a String, so leading zeros and symbols such as + are kept exactly as given.
     */
    private String telephone;
    private String position;
    private String intro;
    private int finish_order_num;
    /**
     * Unlike the gallery in MyServiceInfo, this one has no starting list, so it is null until
     * setGallery runs. The getter returns that same list, not a copy.
     */
    private ArrayList<VerifyImage> gallery;
    private String industry_name;

    public String getArea() {
        return area;
    }

    public String getCompany() {
        return company;
    }

    public int getFans_num() {
        return fans_num;
    }

    public int getFinish_order_num() {
        return finish_order_num;
    }

    public ArrayList<VerifyImage> getGallery() {
        return gallery;
    }

    public String getIndustry_name() {
        return industry_name;
    }

    public String getIntro() {
        return intro;
    }

    public String getPosition() {
        return position;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getShopname() {
        return shopname;
    }

    public String getSkill() {
        return skill;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public void setFinish_order_num(int finish_order_num) {
        this.finish_order_num = finish_order_num;
    }

    public void setGallery(ArrayList<VerifyImage> gallery) {
        this.gallery = gallery;
    }

    public void setIndustry_name(String industry_name) {
        this.industry_name = industry_name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
