/*
 * Keeps one shared OSS client together with the endpoint and bucket settings it needs, and starts
 * image uploads and URL signing through it. Settings reach it in three ways: fetched
 * asynchronously by ensureReady before an upload, fetched synchronously by the presign methods, or
 * set directly by setInitInfo. Each of these ends in initClient, which builds a new client whose
 * credential provider fetches an STS token under lock. The upload methods build a PutObjectRequest
 * for the chosen bucket, hand the created task to TaskCallback, and report the object key, not a
 * full URL, through UploadCallback.
 */
package com.evrolio.android.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * {@link OSSClient}的包装管理类
 * 1.初始化获取阿里云Oss的Endpoint，bucket等信息
 * 2.获取STS Token
 * 3.各种不同类型的图片的Oss上传
 */
public class OssManager {

    /**
     * Replaced each time initClient runs; null until settings have been applied.
     */
    private OSS ossClient;
    /**
     * Latest STS credentials, written by the token provider and returned by getSecret.
     */
    private volatile OssSecret secret = null;
    private volatile boolean refreshing = false;
    private final Object lock = new Object();

    /**
     * Server settings; isConfigured decides whether they are complete enough to use.
     */
    private OssInitInfo initInfo = null;

    private OssManager() {

    }

    /**
     * Maps the outcome of the asynchronous put onto UploadCallback: success passes the request's
     * object key, and failure logs client or service details before calling onFailure2.
     */
    private OSSAsyncTask putObject(OSS client, PutObjectRequest put, final UploadCallback listener) {
        return client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 请求成功
                Logger.debug("PutObject", "UploadSuccess");
                Logger.debug("ETag", result.getETag());
                Logger.debug("RequestId", result.getRequestId());
                if (listener != null) {
                    listener.onSuccess2(request.getObjectKey());

                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.error("ErrorCode", serviceException.getErrorCode());
                    Logger.error("RequestId", serviceException.getRequestId());
                    Logger.error("HostId", serviceException.getHostId());
                    Logger.error("RawMessage", serviceException.getRawMessage());
                }
                if (listener != null) {
                    listener.onFailure2();
                }
            }
        });
    }

    private OSSAsyncTask putWithCallback(PutObjectRequest put, OSSProgressCallback<PutObjectRequest> callback,
                                         UploadCallback listener) {
        // The progress callback is attached only when one is given.
        if (callback != null) {
            put.setProgressCallback(callback);
        }
        return putObject(ossClient, put, listener);
    }

    /**
     * Uploads a file to the public bucket and asks OSS to post to the face callback URL once the
     * object is stored. The body carries the time in seconds, the key, the user token and a sign
     * computed from those three values. For a time of 100 and the key face/7/a.jpg, the body
     * begins current_time=100&face=face/7/a.jpg&token=.
     */
    private OSSAsyncTask putCallbackObject(final String objectKey, String path, final UploadCallback callback) {
        PutObjectRequest put = new PutObjectRequest(initInfo.getPublic_bucket(), objectKey, path);
        final long ts = TimeUtil.currentTimeSeconds();
        final String sign = HttpManager.getInstance().computeSign(ts, objectKey, UserManager.getInstance().getUserToken());
        // Double-brace initialisation: the put calls inside are HashMap.put on the anonymous map,
        // not the request variable.
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", UrlManager.EDIT_FACE_CALLBACK_URL);
                String callbackBody = "current_time=" + ts + "&face=" + objectKey + "&token=" + UserManager.getInstance().getUserToken() + "&sign=" + sign;
                put("callbackBody", callbackBody);
            }
        });

        return putObject(ossClient, put, callback);
    }

    /**
     * Single instance
     */
    public static OssManager getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Incomplete settings are fetched asynchronously, and onReady or onFailed runs from the
     * subscriber; otherwise the client is rebuilt and onReady runs at once on the calling thread.
     */
    private void ensureReady(final ReadyCallback callback) {
        if (!isConfigured()) {
            HttpManager.getInstance().getApiManagerProxy().getOssInitInfo().subscribe(new BaseSubscriber() {
                public void handleResult(BaseResult<OssInitInfo> result) {
                    super.onNext(result);
                    initInfo = result.getData();
                    // The client is built before the caller is told, so the request made in
                    // onReady finds ossClient set.
                    initClient();
                    if (callback != null) {
                        callback.onReady();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onNext(Object o) {
                    // The subscriber hands over an untyped value, which is cast for handleResult.
                    handleResult((BaseResult<OssInitInfo>) o);
                }
            });
        } else {
            initClient();
            if (callback != null) {
                callback.onReady();
            }
        }

    }

    private void initClient() {
        // The SDK asks this provider whenever it needs credentials, and each request does a
        // synchronous token fetch.
        OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                synchronized (lock) {
                    // The first caller fetches the token while holding the lock. If the request
                    // does not return a non-null result with isType() true, null is returned and
                    // the upload fails through the SDK.
                    if (!refreshing) {
                        refreshing = true;
                        Logger.debug("OSSFederationToken", "initPrivateOss:OSSFederationToken");
                        BaseResult<OssSecret> result = HttpManager.getInstance().getStsTokenSync();
                        if (result == null || !result.isType()) {
                            refreshing = false;
                            lock.notifyAll();
                            return null;
                        }
                        secret = result.getData();
                        refreshing = false;
                        lock.notifyAll();
                    } else {
                        while (!refreshing) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return new OSSFederationToken(secret.getAccessKeyId(), secret.getAccessKeySecret(), secret.getSecurityToken(), secret.getExpiration());
            }
        };

        // The endpoint and provider are fixed into this client, so later changes to the settings
        // need another initClient call.
        ossClient = new OSSClient(EvroLio.application, initInfo.getEndpoint(), provider);

    }


    /**
     * All three values must be non-empty; a missing private bucket makes even public uploads fetch
     * settings first.
     */
    private boolean isConfigured() {
        return initInfo != null && !StringUtils2.isEmpty(initInfo.getPrivate_bucket()) && !StringUtils2.isEmpty(initInfo.getPublic_bucket()) &&
                !StringUtils2.isEmpty(initInfo.getEndpoint());
    }

    /**
     * Returns a URL for the private bucket signed for 1800 seconds, or an empty string when the
     * settings fetch fails or signing throws. A full URL as argument is reduced to a key first.
     * The settings fetch here is synchronous, so the call blocks while it runs.
     */
    public String presignPrivateUrl(String objectKey) {
        if (!isConfigured()) {
            BaseResult<OssInitInfo> result = HttpManager.getInstance().getOssInitInfoSync();
            Logger.debug("OSSFederationToken", "preSignConstrainedObjectURL:OSSFederationToken");
            if (result != null && result.isType()) {
                initInfo = result.getData();
                initClient();
            } else {
                return "";
            }
        }

        objectKey = toObjectKey(objectKey);
        String url = "";
        try {
            url = ossClient.presignConstrainedObjectURL(initInfo.getPrivate_bucket(), objectKey, 1800);
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Replaces the settings and rebuilds the client straight away.
     */
    public void setInitInfo(OssInitInfo initInfo) {
        this.initInfo = initInfo;
        initClient();
    }

    public void uploadFace(String path, UploadCallback callback, TaskCallback taskCallback) {
        // Key shape face/<user id>/<generated key>, fixed before any settings fetch, so the same
        // key is used on either path.
        final String objectKey = "face/" + UserManager.getInstance().getUserId() + "/" + generateObjectKey();
        if (!isConfigured()) {
            ensureReady(new ReadyCallback() {
                @Override
                public void onReady() {
                    OSSAsyncTask task = putCallbackObject(objectKey, path, callback);
                    if (taskCallback != null) {
                        taskCallback.onTaskCreated(task);
                    }
                }

                @Override
                public void onFailed() {
                    if (callback != null) {
                        callback.onFailure2();
                    }
                }
            });
        } else {
            OSSAsyncTask task = putCallbackObject(objectKey, path, callback);
            if (taskCallback != null) {
                taskCallback.onTaskCreated(task);
            }
        }
    }

    public void uploadFile(final boolean privateBucket, final String path, final String objectKey,
                           final OSSProgressCallback<PutObjectRequest> progressCallback,
                           final UploadCallback callback, final TaskCallback taskCallback) {
        // The same request is built after an asynchronous settings fetch or straight away;
        // privateBucket true selects the private bucket, otherwise the public one.
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady() {
                PutObjectRequest put = new PutObjectRequest(privateBucket ? initInfo.getPrivate_bucket() : initInfo.getPublic_bucket(),
                        objectKey, path);
                OSSAsyncTask task = putWithCallback(put, progressCallback, callback);
                if (taskCallback != null) {
                    taskCallback.onTaskCreated(task);
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailure2();
                }
            }
        };

        if (!isConfigured()) {
            ensureReady(readyCallback);
        } else {
            PutObjectRequest put = new PutObjectRequest(privateBucket ? initInfo.getPrivate_bucket() : initInfo.getPublic_bucket(),
                    objectKey, path);
            OSSAsyncTask task = putWithCallback(put, progressCallback, callback);
            if (taskCallback != null) {
                taskCallback.onTaskCreated(task);
            }
        }

    }

    /**
     * Like uploadFile, but the request body is the given byte array instead of a file path.
     */
    public void uploadBytes(final boolean privateBucket, final byte[] bytes, final String objectKey,
                            final OSSProgressCallback<PutObjectRequest> progressCallback,
                            final UploadCallback callback, final TaskCallback taskCallback) {
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady() {
                PutObjectRequest put = new PutObjectRequest(privateBucket ? initInfo.getPrivate_bucket() : initInfo.getPublic_bucket(),
                        objectKey, bytes);
                OSSAsyncTask task = putWithCallback(put, progressCallback, callback);
                if (taskCallback != null) {
                    taskCallback.onTaskCreated(task);
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailure2();
                }
            }
        };

        if (!isConfigured()) {
            ensureReady(readyCallback);
        } else {
            PutObjectRequest put = new PutObjectRequest(privateBucket ? initInfo.getPrivate_bucket() : initInfo.getPublic_bucket(),
                    objectKey, bytes);
            OSSAsyncTask task = putWithCallback(put, progressCallback, callback);
            if (taskCallback != null) {
                taskCallback.onTaskCreated(task);
            }
        }

    }

    /**
     * Null until the token provider has fetched once.
     */
    public OssSecret getSecret() {
        return secret;
    }

    public String toPublicUrl(String url) {
        // Values starting with http are returned unchanged; any other value is taken as a key and
        // gets the public domain in front, so face/7/a.jpg becomes <domain>/face/7/a.jpg.
        return url.startsWith("http") ? url : initInfo.getPublic_domain() + "/" + url;
    }

    public String generateObjectKey() {
        // Date stamp, underscore, ten random characters and .jpg; callers add their own path
        // prefix.
        return TimeUtil.getDateStamp() + "_" + StringUtils2.randomString(10) + ".jpg";
    }

    /**
     * Handles settings like presignPrivateUrl, but uses the key as given, without toObjectKey.
     */
    public String presignPublicUrl(String objectKey) {
        if (!isConfigured()) {
            BaseResult<OssInitInfo> result = HttpManager.getInstance().getOssInitInfoSync();
            if (result != null && result.isType()) {
                initInfo = result.getData();
                initClient();
            } else {
                return "";
            }
        }
        return ossClient.presignPublicObjectURL(initInfo.getPublic_bucket(), objectKey);

    }

    public OssInitInfo getInitInfo() {
        return initInfo;
    }

    public String toObjectKey(String url) {
        // A full URL is reduced to its path; a string that is not a URL stays as it was.
        try {
            URL u = new URL(url);
            url = u.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        return url;
    }

    /**
     * The instance is created when getInstance first loads this holder, and JVM class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static final OssManager instance = new OssManager();
    }

    /**
     * onSuccess2 receives the object key from putObject, not a full URL.
     */
    public interface UploadCallback {
        void onFailure2();

        void onSuccess2(String url);
    }

    /**
     * Per-path outcomes; BatchUploader implements it to queue a path again or record its key.
     */
    public interface UploadListener {
        void onRetry(String path);

        void onUploaded(String path, String url);
    }

    /**
     * Gives callers the running OSS task so they can cancel it.
     */
    public interface TaskCallback {
        void onTaskCreated(OSSAsyncTask task);
    }

    /**
     * Outcome of ensureReady: either the settings were applied and the client built, or the
     * settings request failed.
     */
    private interface ReadyCallback {
        void onReady();

        void onFailed();
    }
}
