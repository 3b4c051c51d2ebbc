// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any registry):
// the upload client.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.util.List;

public interface VODUploadClient {

    void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback);

    void addFile(String filePath, VodInfo vodInfo);

    void start();

    void pause();

    void resume();

    void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime);

    List<UploadFileInfo> listFiles();

    void cancelFile(int index);

    void deleteFile(int index);
}
