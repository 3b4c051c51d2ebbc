/*
 * Holds everything the home screen needs in one object: an ad, banner images, the OSS bucket
 * setup, headline items, industry tags with a background string, module entries, search keywords
 * and version info. Every field is read and written through plain accessors with no checks or
 * defaults. A list field stays null until its setter is called, so callers must guard against null
 * before iterating.
 */
package com.evrolio.android.network.result;

import com.evrolio.android.oss.OssInitInfo;

import java.util.List;

public class NewAppHomeInfo {
    //广告
    private HomeAd ad;
    //首页广告
    private List<BannerImage> banner_list;
    //oss账户初始化信息
    private OssInitInfo bucket;
    //头条列表
    private List<FenjieInformation> headline_list;

    /**
     * Kept as a raw string next to industry_list; nothing here parses it, checks it or ties it to
     * the tag list.
     */
    private String industry_background;
    //行业标签结果列表
    private List<Industry> industry_list;
    //首页按钮跳转数据
    private List<HomeModuleItem> module_list;
    //搜索关键字
    private String search_keywords;
    //版本更新信息
    private AppVersionInfoWrapper version_info;

    public HomeAd getAd() {
        return ad;
    }

    /**
     * Returns the stored list reference, not a copy, so changes made to the returned list show up
     * in later calls.
     */
    public List<BannerImage> getBanner_list() {
        return banner_list;
    }

    /**
     * Returns the same OssInitInfo instance that setBucket stored; it is null if setBucket was
     * never called.
     */
    public OssInitInfo getBucket() {
        return bucket;
    }

    public List<FenjieInformation> getHeadline_list() {
        return headline_list;
    }

    public String getIndustry_background() {
        return industry_background;
    }

    public List<Industry> getIndustry_list() {
        return industry_list;
    }

    public List<HomeModuleItem> getModule_list() {
        return module_list;
    }

    public String getSearch_keywords() {
        return search_keywords;
    }

    public AppVersionInfoWrapper getVersion_info() {
        return version_info;
    }

    public void setAd(HomeAd ad) {
        this.ad = ad;
    }

    public void setBanner_list(List<BannerImage> banner_list) {
        this.banner_list = banner_list;
    }

    public void setBucket(OssInitInfo bucket) {
        this.bucket = bucket;
    }

    public void setHeadline_list(List<FenjieInformation> headline_list) {
        this.headline_list = headline_list;
    }

    public void setIndustry_background(String industry_background) {
        this.industry_background = industry_background;
    }

    public void setIndustry_list(List<Industry> industry_list) {
        this.industry_list = industry_list;
    }

    public void setModule_list(List<HomeModuleItem> module_list) {
        this.module_list = module_list;
    }

    public void setSearch_keywords(String search_keywords) {
        this.search_keywords = search_keywords;
    }

    public void setVersion_info(AppVersionInfoWrapper version_info) {
        this.version_info = version_info;
    }
}
