/*
 * Holds a user's ability verification data: area, region and industry, verification state, skill,
 * company, position and years of work, together with lists of contacts, business cards and four
 * kinds of VerifyProof lists. It has no logic of its own, only getter and setter pairs over its
 * private fields. The fields use snake_case names, so that they can line up with identically named
 * keys when the object is filled or read by a reflection-based mapper.
 */
package com.evrolio.android.network.result;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so every field starts as null except work_year, which starts at 0.
 */
public class AbilityVerifyInfo {
    /**
     * 地区
     */
    private String area;
    /**
     * 区域
     */
    private Region region;
    /**
     * 行业
     */
    private Industry industry;
    /**
     * 认证状态
     */
    private String verify_state;
    /**
     * 技能
     */
    private String skill;
    /**
     * 公司
     */
    private String company;
    /**
     * 职位
     */
    private String position;
    /**
     * 工作年限
     */
    private int work_year;
    /**
     * 联系方式
     */
    private ArrayList<String> contact_list;
    /**
     * 名片
     */
    private List<String> business_card;
    /**
     * 资历证明
     */
    private ArrayList<VerifyProof> proof_list;
    /**
     * 简历
     */
    private ArrayList<VerifyProof> resume_list;
    /**
     * 证书照片列表
     */
    private ArrayList<VerifyProof> cert_list;
    /**
     * 第三方认证
     */
    private ArrayList<VerifyProof> third_party;

    public String getArea() {
        return area;
    }

    /**
     * Declared as List, unlike the other list getters, which return ArrayList.
     */
    public List<String> getBusiness_card() {
        return business_card;
    }

    /**
     * Lists are returned as stored, with no copy, so changes made by the caller are seen by this
     * object too.
     */
    public ArrayList<VerifyProof> getCert_list() {
        return cert_list;
    }

    public String getCompany() {
        return company;
    }

    public ArrayList<String> getContact_list() {
        return contact_list;
    }

    public Industry getIndustry() {
        return industry;
    }

    public String getPosition() {
        return position;
    }

    public ArrayList<VerifyProof> getProof_list() {
        return proof_list;
    }

    public Region getRegion() {
        return region;
    }

    public ArrayList<VerifyProof> getResume_list() {
        return resume_list;
    }

    public String getSkill() {
        return skill;
    }

    public ArrayList<VerifyProof> getThird_party() {
        return third_party;
    }

    public String getVerify_state() {
        return verify_state;
    }

    /**
     * Returns 0 when no value was ever set, which cannot be told apart from a stored zero.
     */
    public int getWork_year() {
        return work_year;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Overloaded with the List version below; an argument typed as ArrayList selects this one, but
     * both assign the same field.
     */
    public void setBusiness_card(ArrayList<String> business_card) {
        this.business_card = business_card;
    }

    /**
     * Accepts any List, so the getter may return a type other than ArrayList.
     */
    public void setBusiness_card(List<String> business_card) {
        this.business_card = business_card;
    }

    public void setCert_list(ArrayList<VerifyProof> cert_list) {
        this.cert_list = cert_list;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContact_list(ArrayList<String> contact_list) {
        this.contact_list = contact_list;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setProof_list(ArrayList<VerifyProof> proof_list) {
        this.proof_list = proof_list;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setResume_list(ArrayList<VerifyProof> resume_list) {
        this.resume_list = resume_list;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setThird_party(ArrayList<VerifyProof> third_party) {
        this.third_party = third_party;
    }

    public void setVerify_state(String verify_state) {
        this.verify_state = verify_state;
    }

    public void setWork_year(int work_year) {
        this.work_year = work_year;
    }
}
