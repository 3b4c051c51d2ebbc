/*
 * Uploads video files through Alibaba's VOD upload client and tracks each upload by a tag the
 * caller chooses. upload stores an UploadTask under the tag and, on first use, creates the one
 * shared VODUploadClient from STS credentials, taken from OssManager or fetched from the server.
 * It then queues the file with the tag as its first VOD tag and starts the client. The client's
 * callbacks find the task by that tag, report progress and results on the task activity's UI
 * thread, and remove the task once it finishes or fails. Losing the network pauses the client and
 * cancels and fails tracked tasks; its return resumes the client.
 */
package com.evrolio.android.oss;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.vod.upload.ResumableVODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.network.NetworkStateEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OssUploader {

    /**
     * Holder idiom: the instance, and its EventBus registration, are created on the first
     * getInstance call, and class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final OssUploader instance = new OssUploader();

    }

    private OssUploader() {
        // Lets onMessage receive network state events; this class contains no unregister call.
        EventBus.getDefault().register(this);
    }

    public static OssUploader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Built by the first upload that has credentials and reused afterwards; while it is null,
     * cancel records tags in pendingTags.
     */
    private VODUploadClient vodClient;
    // 被取消但尚未加入上传客户端的tag
    private volatile ArrayList<String> pendingTags = new ArrayList<>();
    /**
     * Main-thread handler for callbacks that have no task, and so no activity, to post to.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last known network state; onMessage acts only when an event changes it.
     */
    private boolean networkAvailable = true;

    /**
     * Each task-specific callback reads the tag back from the first VOD tag that upload set, and
     * does nothing if no task is registered, for example after cancel removed it.
     */
    private VODUploadCallback uploadCallback = new ResumableVODUploadCallback() {

        @Override
        public void onUploadStarted(UploadFileInfo uploadFileInfo) {
            super.onUploadStarted(uploadFileInfo);
            final String tag = uploadFileInfo.getVodInfo().getTags().get(0);
            final UploadTask task = uploadTasks.get(tag);
            if (task != null) {
                task.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("upload_video", "上传视频开始");
                    }
                });
            }
        }

        @Override
        public void onUploadSucceed(UploadFileInfo uploadFileInfo) {

        }

        @Override
        public void onUploadFailed(final UploadFileInfo uploadFileInfo, final String s, final String s1) {
            String tag = uploadFileInfo.getVodInfo().getTags().get(0);
            final UploadTask task = uploadTasks.get(tag);
            if (task != null) {
                task.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("upload_video", "上传视频失败:s=" + s + ",s1=" + s1);
                        task.listener.onError2();
                    }
                });
                // Removed right after posting; the Runnable already holds the task, so the UI
                // callback still runs.
                uploadTasks.remove(tag);
            }
        }

        @Override
        public void onUploadProgress(UploadFileInfo uploadFileInfo, final long uploaded, final
        long total) {
            String tag = uploadFileInfo.getVodInfo().getTags().get(0);
            final UploadTask task = uploadTasks.get(tag);
            if (task != null) {
                task.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("upload_video", "current:" + uploaded + ", length:" + total);
                        if (task.progressCallback != null) {
                            // The request argument is passed as null, so progress callbacks may
                            // rely only on the two byte counts.
                            task.progressCallback.onProgress(null, uploaded, total);
                        }
                    }
                });
            }
        }

        // Retry notices are only logged; the task stays registered until it finishes or fails.
        @Override
        public void onUploadRetry(final String s, final String s1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("upload_video", "onUploadRetry:s=" + s + ",s1=" + s1);
                }
            });
        }

        @Override
        public void onUploadRetryResume() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("upload_video", "onUploadRetryResume");
                }
            });
        }

        @Override
        public void onUploadTokenExpired() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("upload_video", "onUploadTokenExpired");
                }
            });
            // Fetches a fresh STS token and resumes the client with it. If the fetch fails, the
            // client is not resumed and every pending task is reported as failed and dropped.
            Observable.create(new Observable.OnSubscribe<OssSecret>() {
                @Override
                public void call(Subscriber<? super OssSecret> subscriber) {
                    BaseResult<OssSecret> ossSecretBaseResult = HttpManager.getInstance()
                            .getStsTokenSync();
                    // A null result, or one whose isType() is false, becomes onError.
                    if (ossSecretBaseResult != null && ossSecretBaseResult.isType()) {
                        subscriber.onNext(ossSecretBaseResult.getData());
                    } else {
                        subscriber.onError(new Throwable());
                    }
                }

            }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {
                // Reached through onNext, because SimpleSubscriber delivers plain Objects; the
                // cast assumes only OssSecret is emitted.
                public void onSecret(OssSecret ossSecret) {
                    super.onNext(ossSecret);
                    vodClient.resumeWithToken(ossSecret.getAccessKeyId(), ossSecret
                            .getAccessKeySecret(), ossSecret.getSecurityToken(), ossSecret
                            .getExpiration());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Iterates over a copy, so clearing the map afterwards cannot disturb the
                    // loop; listeners are called directly rather than posted to each activity.
                    for (UploadTask task : new ArrayList<>(uploadTasks.values())) {
                        task.listener.onError2();
                    }
                    uploadTasks.clear();
                }

                @Override
                public void onNext(Object o) {
                    onSecret((OssSecret) o);
                }
            });
        }

        @Override
        public void onUploadFinished(final UploadFileInfo uploadFileInfo, final VodUploadResult vodUploadResult) {
            // Success is reported here, not in the empty onUploadSucceed, because only this
            // callback carries the VodUploadResult with the video id.
            super.onUploadFinished(uploadFileInfo, vodUploadResult);
            super.onUploadStarted(uploadFileInfo);
            String tag = uploadFileInfo.getVodInfo().getTags().get(0);
            final UploadTask task = uploadTasks.get(tag);
            if (task != null) {
                task.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("upload_video", "上传视频成功");
                        task.listener.onSuccess(vodUploadResult.getVideoid());
                    }
                });
                uploadTasks.remove(tag);
            }

        }
    };
    /**
     * Synchronized because upload and cancel write it while the client callbacks read it; a second
     * upload with the same tag replaces the earlier task.
     */
    private Map<String, UploadTask> uploadTasks = Collections.synchronizedMap(new HashMap<String, UploadTask>());


    /**
     * Takes one of three paths. An existing client queues the file at once. With no client but
     * cached credentials, the client is built from them. Otherwise credentials are fetched and the
     * file is queued in onSecret. Only that last path checks pendingTags, so a tag cancelled
     * before the client existed is not queued there.
     */
    public void upload(final Activity activity, final String path, final String tag, final UploadListener listener,
                       final OSSProgressCallback progressCallback, UploadStartListener startCallback, final
                       long fileSize, final int cateId) {
        // Registered first, so the callbacks for this upload can find it whichever path follows.
        uploadTasks.put(tag, new UploadTask(listener, progressCallback, startCallback, activity));
        if (vodClient == null) {
            OssSecret oss = OssManager.getInstance().getSecret();
            // A missing secret or an empty access key id counts as having no credentials.
            if (oss == null || StringUtils2.isEmpty(oss.getAccessKeyId())) {
                Observable.create(new Observable.OnSubscribe<OssSecret>() {
                    @Override
                    public void call(Subscriber<? super OssSecret> subscriber) {
                        BaseResult<OssSecret> ossSecretBaseResult = HttpManager.getInstance()
                                .getStsTokenSync();
                        if (ossSecretBaseResult != null && ossSecretBaseResult.isType()) {
                            subscriber.onNext(ossSecretBaseResult.getData());
                        } else {
                            subscriber.onError(new Throwable());
                        }
                    }

                }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {
                    public void onSecret(OssSecret ossSecret) {
                        super.onNext(ossSecret);
                        // Checked again because another upload's fetch may have built the client
                        // while this one waited.
                        if (vodClient == null) {
                            vodClient = new VODUploadClientImpl(EvroLio.application);
                            vodClient.init(ossSecret.getAccessKeyId(), ossSecret.getAccessKeySecret
                                    (), ossSecret.getSecurityToken(), ossSecret.getExpiration(),
                                    uploadCallback);
                        }
                        if (!pendingTags.contains(tag)) {
                            VodInfo info = new VodInfo();
                            // The tag becomes the first VOD tag, which the callbacks and cancel
                            // read back to find the task.
                            info.setTags(new ArrayList<String>() {
                                {
                                    add(tag);
                                }
                            });
                            info.setCateId(cateId);
                            // The file name becomes the VOD title; for example /sdcard/clip.mp4
                            // gives clip.mp4.
                            info.setTitle(new File(path).getName());
                            vodClient.addFile(path, info);
                            // start() is called for every upload, even when the client is already
                            // working through earlier files.
                            vodClient.start();
                            if (startCallback != null) {
                                startCallback.onStart();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only this upload's listener is told, and vodClient stays null, so the
                        // next upload fetches credentials again.
                        listener.onError2();
                    }

                    @Override
                    public void onNext(Object o) {
                        onSecret((OssSecret) o);
                    }
                });
            } else {
                vodClient = new VODUploadClientImpl(EvroLio.application);
                vodClient.init(oss.getAccessKeyId(), oss.getAccessKeySecret(), oss
                        .getSecurityToken(), oss.getExpiration(), uploadCallback);
                VodInfo info = new VodInfo();
                info.setTags(new ArrayList<String>() {
                    {
                        add(tag);
                    }
                });
                info.setCateId(cateId);
                info.setTitle(new File(path).getName());
                vodClient.addFile(path, info);
                vodClient.start();
                if (startCallback != null) {
                    startCallback.onStart();
                }
            }
        } else {
            VodInfo info = new VodInfo();
            info.setTags(new ArrayList<String>() {
                {
                    add(tag);
                }
            });
            info.setCateId(cateId);
            info.setTitle(new File(path).getName());
            vodClient.addFile(path, info);
            vodClient.start();
            if (startCallback != null) {
                startCallback.onStart();
            }
        }
    }

    /**
     * With no client, or an empty client queue, the tag goes into pendingTags. Otherwise the task
     * leaves uploadTasks, and the first queued file whose first VOD tag matches is cancelled and
     * deleted by its index in listFiles.
     */
    public void cancel(final String tag) {
        if (vodClient == null) {
            pendingTags.add(tag);
        } else {
            List<UploadFileInfo> list = vodClient.listFiles();
            if (!ListUtils.isEmpty(list)) {
                uploadTasks.remove(tag);
                for (int i = 0; i < list.size(); i++) {
                    UploadFileInfo info = list.get(i);
                    if (!ListUtils.isEmpty(info.getVodInfo().getTags())) {
                        if (tag.equals(info.getVodInfo().getTags().get(0))) {
                            // Both calls use the same listFiles index, and the break stops the
                            // loop after the first match.
                            vodClient.cancelFile(i);
                            vodClient.deleteFile(i);
                            break;
                        }
                    }
                }
            } else {
                pendingTags.add(tag);
                pendingTags.add(tag);
            }
        }
    }

    /**
     * onSuccess receives the VOD video id. onError2 carries no reason and covers upload failure,
     * credential failure and network loss.
     */
    public interface UploadListener {
        void onSuccess(String id);

        void onError2();
    }

    /**
     * Called right after the file is queued and the client started, not when data begins to
     * transfer.
     */
    public interface UploadStartListener {
        void onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NetworkStateEvent networkStateEvent) {
        // A state of -1 marks the network as lost and any other value as back; the
        // networkAvailable check means only changes act.
        if (networkStateEvent.state == -1
                && networkAvailable) {
            networkAvailable = false;
            if (vodClient != null) {
                vodClient.pause();
            }
            if (!ListUtils.isEmpty(uploadTasks)) {
                // cancel会从uploadTasks中移除，所以遍历副本
                Iterator<String> iterator = new ArrayList<>(uploadTasks.keySet()).iterator();
                while (iterator.hasNext()) {
                    String tag = iterator.next();
                    UploadTask task = uploadTasks.get(tag);
                    // The task is read before cancel removes it from uploadTasks, then its
                    // listener gets onError2 directly.
                    cancel(tag);
                    task.listener.onError2();
                    Logger.debug("upload_video", "no network");
                }
            }
        } else if (networkStateEvent.state != -1 && !networkAvailable) {
            networkAvailable = true;
            if (vodClient != null) {
                // Uploads cancelled when the network dropped are not queued again; callers must
                // call upload again.
                vodClient.resume();
            }
            Logger.debug("upload_video", "has network");
        }
    }

    /**
     * Holds the callbacks for one upload together with the activity whose UI thread receives them;
     * the constructor sets all four fields.
     */
    public static class UploadTask {
        public UploadTask(UploadListener listener, OSSProgressCallback progressCallback, UploadStartListener
                startCallback, Activity activity) {
            this.listener = listener;
            this.progressCallback = progressCallback;
            this.startCallback = startCallback;
            this.activity = activity;
        }

        UploadListener listener;
        OSSProgressCallback progressCallback;
        UploadStartListener startCallback;
        Activity activity;
    }
}
