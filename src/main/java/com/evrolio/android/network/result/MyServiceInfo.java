/*
 * Carries the data for one service: text, channel, content format, image lists, honor
 * certificates, industry, price, region, pricing unit and video. Most fields are plain values read
 * and written in getter and setter pairs. Only gallery starts as an empty list, so reading it
 * before any set returns an empty list rather than null, while honor_list and image_content start
 * as null.
 */
package com.evrolio.android.network.result;

import java.util.ArrayList;

public class MyServiceInfo {
    private String channel;//渠道
    private String content;//文本信息内容
    private String content_type;//内容格式
    /**
     * Starts empty so callers can iterate or add to it without a null check. setGallery replaces
     * the list itself, and passing null there removes that guarantee.
     */
    private ArrayList<String> gallery = new ArrayList<>();//相册
    private ArrayList<ServiceHonor> honor_list;//证书图片
    private ArrayList<String> image_content;//图文内容
    /**
     * The industry object and the separate industry_id and industry_name fields are set
     * independently. Nothing keeps them in agreement, so a caller that changes one must update the
     * others itself.
     */
    private Industry industry;
    private int industry_id;
    private String industry_name;
    /**
     * A double stores a value like 0.1 as a binary approximation, so format the price before
     * showing it.
     */
    private double price;//价格
    private Region region;//区域
    private String slogan;//推荐语
    private String thumb;//缩略图
    private String title;//标题
    /**
     * unit_id and unit_name are likewise separate, and unit_id reads as 0 when never set.
     */
    private int unit_id;//计价单位
    private String unit_name;
    private String video_id;//视频id
    private String video_thumb;//视频截图

    public String getChannel() {
        return channel;
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through the result change this
     * object.
     */
    public ArrayList<String> getGallery() {
        return gallery;
    }

    public ArrayList<ServiceHonor> getHonor_list() {
        return honor_list;
    }

    public ArrayList<String> getImage_content() {
        return image_content;
    }

    public Industry getIndustry() {
        return industry;
    }

    public int getIndustry_id() {
        return industry_id;
    }

    public String getIndustry_name() {
        return industry_name;
    }

    public double getPrice() {
        return price;
    }

    public Region getRegion() {
        return region;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setGallery(ArrayList<String> gallery) {
        this.gallery = gallery;
    }

    public void setHonor_list(ArrayList<ServiceHonor> honor_list) {
        this.honor_list = honor_list;
    }

    public void setImage_content(ArrayList<String> image_content) {
        this.image_content = image_content;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public void setIndustry_name(String industry_name) {
        this.industry_name = industry_name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setVideo_thumb(String video_thumb) {
        this.video_thumb = video_thumb;
    }
}
