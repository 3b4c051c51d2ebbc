/*
 * Holds the upload address, upload authorisation and video id for an Aliyun video upload, with
 * getters and setters and no other logic.
 */
package com.evrolio.android.network.result;

/**
 * All three fields are null until set.
 */
public class AliVideoInfo {
    /**上传地址*/
    private String upload_address;
    /**上传的认证信息*/
    private String upload_auth;
    /**阿里云服务视频ID*/
    private String video_id;

    public String getUpload_address() {
        return upload_address;
    }

    public String getUpload_auth() {
        return upload_auth;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setUpload_address(String upload_address) {
        this.upload_address = upload_address;
    }

    public void setUpload_auth(String upload_auth) {
        this.upload_auth = upload_auth;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
