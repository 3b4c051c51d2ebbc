/*
 * Mutable bean holding the details a user supplies for verification: company, position, region,
 * industry, city, skill data, certifier JSON and the front and back business card fields. Each
 * field has a plain getter and setter, and no logic ties the fields to one another.
 */
package com.evrolio.android.model;

import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.Region;

public class VerifyInfo {
    /**
     * Card fields start as null; each side has a plain value and a separate path value, and the
     * two are set independently.
     */
    private String business_card_back;
    private String business_card_back_path;
    private String business_card_front;
    private String business_card_front_path;
    /**
     * Kept as a raw string; nothing here parses it.
     */
    private String certifier_json;
    /**
     * The Region and Industry objects start as null.
     */
    private Region city;
    /**
     * company, position, region and skill start as empty strings, so their getters return non-null
     * until a setter stores null.
     */
    private String company = "";
    private Industry industry;
    private String position = "";
    private String region = "";
    private String skill = "";
    /**
     * Defaults to 0 until it is set.
     */
    private int skill_Exp;
    /**
     * Defaults to false until it is set.
     */
    private boolean skill_cer = false;

    public String getBusiness_card_back() {
        return this.business_card_back;
    }

    public String getBusiness_card_back_path() {
        return this.business_card_back_path;
    }

    public String getBusiness_card_front() {
        return this.business_card_front;
    }

    public String getBusiness_card_front_path() {
        return this.business_card_front_path;
    }

    public String getCertifier_json() {
        return this.certifier_json;
    }

    public Region getCity() {
        return this.city;
    }

    public String getCompany() {
        return this.company;
    }

    public Industry getIndustry() {
        return this.industry;
    }

    public String getPosition() {
        return this.position;
    }

    public String getRegion() {
        return this.region;
    }

    public String getSkill() {
        return this.skill;
    }

    public int getSkill_Exp() {
        return this.skill_Exp;
    }

    public boolean isSkill_cer() {
        return this.skill_cer;
    }

    public void setBusiness_card_back(String business_card_back) {
        this.business_card_back = business_card_back;
    }

    public void setBusiness_card_back_path(String business_card_back_path) {
        this.business_card_back_path = business_card_back_path;
    }

    public void setBusiness_card_front(String business_card_front) {
        this.business_card_front = business_card_front;
    }

    public void setBusiness_card_front_path(String business_card_front_path) {
        this.business_card_front_path = business_card_front_path;
    }

    public void setCertifier_json(String certifier_json) {
        this.certifier_json = certifier_json;
    }

    public void setCity(Region city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setSkill_Exp(int skill_Exp) {
        this.skill_Exp = skill_Exp;
    }

    public void setSkill_cer(boolean skill_cer) {
        this.skill_cer = skill_cer;
    }
}
