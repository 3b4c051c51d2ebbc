/*
 * Gathers the data for the app home screen: version info, OSS bucket info, a solution entry,
 * banner images, the list of all industries and a string used for the index icon background. It is
 * a pure data holder, with each field exposed through a getter and setter.
 */
package com.evrolio.android.network.result;

import com.evrolio.android.oss.OssInitInfo;

import java.util.List;

/**
 * Every field is null until set, so callers must check each nested object and list before using
 * it.
 */
public class AppHomeInfo {
    /**
     * 版本信息
     */
    private AppVersionInfoWrapper version_info;
    /**
     * oss信息
     */
    private OssInitInfo bucket_info;

    private SolutionInfo solution;

    private List<BannerImage> banner_list;

    /**
     * 所有行业
     */
    private List<Industry> industry_list;

    private String index_icon_background;

    public List<BannerImage> getBanner_list() {
        return banner_list;
    }

    /**
     * Returns the OssInitInfo as stored, for whatever code sets up object storage.
     */
    public OssInitInfo getBucket_info() {
        return bucket_info;
    }

    public String getIndex_icon_background() {
        return index_icon_background;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Industry> getIndustry_list() {
        return industry_list;
    }

    public SolutionInfo getSolution() {
        return solution;
    }

    public AppVersionInfoWrapper getVersion_info() {
        return version_info;
    }

    public void setBanner_list(List<BannerImage> banner_list) {
        this.banner_list = banner_list;
    }

    public void setBucket_info(OssInitInfo bucket_info) {
        this.bucket_info = bucket_info;
    }

    public void setIndex_icon_background(String index_icon_background) {
        this.index_icon_background = index_icon_background;
    }

    public void setIndustry_list(List<Industry> industry_list) {
        this.industry_list = industry_list;
    }

    public void setSolution(SolutionInfo solution) {
        this.solution = solution;
    }

    public void setVersion_info(AppVersionInfoWrapper version_info) {
        this.version_info = version_info;
    }
}
