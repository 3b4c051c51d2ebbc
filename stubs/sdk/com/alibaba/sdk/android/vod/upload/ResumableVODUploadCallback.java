// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any registry):
// upload callbacks that also receive the result (the video id) of a finished upload.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;

public abstract class ResumableVODUploadCallback extends VODUploadCallback {

    public void onUploadFinished(UploadFileInfo uploadFileInfo, VodUploadResult result) {
    }
}
