// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any registry):
// the result of a finished upload: the server's id of the video.
package com.alibaba.sdk.android.vod.upload.model;

public class VodUploadResult {

    private final String videoid;

    public VodUploadResult(String videoid) {
        this.videoid = videoid;
    }

    public String getVideoid() {
        return videoid;
    }
}
