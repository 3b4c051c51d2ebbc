/*
 * Tracks one attachment slot, an image or a video proof, through its upload to OSS storage, and
 * reports state and progress to a BitmapChangedNotifier by slot position. upload() first cancels
 * any earlier transfer from this holder, then branches on type. Images are decoded, rotated if
 * needed, JPEG-encoded and uploaded as bytes. Videos get a thumbnail that is uploaded first, and
 * the video itself is uploaded through OssUploader only after that succeeds, under this holder's
 * uuid key. Upload callbacks post their state changes through a main-looper Handler, and results
 * are dropped if the slot's proof was replaced while the upload ran.
 */
package com.evrolio.android.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.oss.OssUploader;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;
import rx.Subscriber;

import java.util.UUID;

/**
 * 上传or本地
 */
public class CertifyBitmapAndVideoHolder {
    /**
     * Values for state; the field starts at 0, which is none of these, until an upload starts or
     * setState restores a value.
     */
    public static final int STATE_IN_PROGRESS = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    /**
     * upload() starts a transfer only for these two values.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Object key reported on success; for a video this is the key of its uploaded thumbnail, not
     * of the video.
     */
    private String fileName;
    /**
     * Fraction of the current upload sent, computed as currentSize / totalSize.
     */
    private float progress;
    private SkillProof proof;
    private String videoId;

    /**
     * Handle of the running image upload, kept so cancelTask can stop it.
     */
    private OSSAsyncTask mTask;
    private boolean isLocal = true;
    private int state;
    private int type;

    private BitmapChangedNotifier mNotifier;

    /**
     * Passed to the notifier so a listener can tell which slot changed.
     */
    private int mPosition;
    /**
     * Upload callbacks post here so that state changes and notifier calls run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once OssUploader reports that the video upload started; cancelTask calls
     * OssUploader.cancel only when it is set.
     */
    private volatile boolean hasStart = false;
    /**
     * Raised by cancelTask so that a thumbnail upload finishing afterwards does not go on to start
     * the video upload.
     */
    private volatile boolean mCancelVideoTask = false;
    // 视频上传时的唯一key
    private String mUuid = UUID.randomUUID().toString().replace("-", "");

    public CertifyBitmapAndVideoHolder() {
    }

    public CertifyBitmapAndVideoHolder(int position) {
        mPosition = position;
    }

    /**
     * Every state change goes through here so the notifier, if one is set, redraws this slot.
     */
    private void changeState(int state) {
        this.state = state;
        if (mNotifier != null) {
            mNotifier.notifyBitmapChanged(mPosition);
        }
    }

    /**
     * Two-stage video upload: the thumbnail is uploaded first, and its object key becomes
     * fileName; the video upload that follows is keyed by mUuid and supplies the videoId.
     */
    private void uploadVideo(
            final String path,
            final OSSProgressCallback progressCallback,
            final Activity activity,
            final long mediaId) {
        // Clears a cancel left over from the cancelTask call in upload(); otherwise this new video
        // would never start after its thumbnail.
        mCancelVideoTask = false;
        // 先上传视频缩略图，成功后再上传视频
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                // With no thumbnail, only a FAIL state is posted; onNext is never called, so
                // nothing is uploaded.
                if (bitmap == null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            changeState(STATE_FAIL);
                        }
                    });
                    return;
                }
                subscriber.onNext(ImageUtil.toJpegBytes(bitmap));
                // The bitmap is recycled only after its JPEG bytes have been produced.
                bitmap.recycle();
            }
        }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber<byte[]>() {
            public void handleBytes(byte[] bytes) {
                super.onNext(bytes);
                // Drops the bytes if the slot now holds a different file than the one this
                // thumbnail came from.
                if (proof != null && path.equals(proof.getPath())) {
                    // The thumbnail upload has no progress callback, so the progress shown follows
                    // only the video upload.
                    OssManager.getInstance().uploadBytes(true, bytes, createThumbnailObjectKey(), null, new OssManager.UploadCallback() {
                        @Override
                        public void onSuccess2(final String fileName) {

                            // Checked again after the thumbnail upload, because the slot may have
                            // changed or cancelTask may have run while it was in flight.
                            if (proof != null && path.equals(proof.getPath()) && !mCancelVideoTask) {
                                OssUploader.getInstance().upload(activity, path, mUuid, new OssUploader.UploadListener() {
                                    @Override
                                    public void onError2() {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                changeState(STATE_FAIL);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(final String videoId) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // fileName is set before notifyUploadSuccess;
                                                // videoId reaches the listener as an argument and is
                                                // stored on the holder only afterwards.
                                                changeState(STATE_SUCCESS);
                                                setFileName(fileName);
                                                mNotifier.notifyUploadSuccess(path, fileName, videoId);
                                                setVideoId(videoId);
                                            }
                                        });
                                    }
                                }, progressCallback, new OssUploader.UploadStartListener() {
                                    @Override
                                    public void onStart() {
                                        // Lets cancelTask know there is now a video upload to
                                        // cancel by uuid.
                                        hasStart = true;
                                    }
                                }, mediaId, 378290571);
                            }
                        }

                        @Override
                        public void onFailure2() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    changeState(STATE_FAIL);
                                }
                            });
                        }
                    }, null);
                }
            }

            @Override
            public void onNext(byte[] bytes) {
                // Routes each value through handleBytes, which passes it to
                // SimpleSubscriber.onNext before acting on it.
                handleBytes(bytes);
            }
        });
    }

    // 构造缩略图文件名
    private String createThumbnailObjectKey() {
        // Builds "shop/verify/<userId>/<generated key>"; for user 42 this is "shop/verify/42/"
        // followed by the generated key.
        StringBuilder builder = new StringBuilder()
                .append("shop/verify/")
                .append(UserManager.getInstance().getUserId())
                .append("/")
                .append(OssManager.getInstance().generateObjectKey());
        return builder.toString();
    }

    /**
     * Sets state directly instead of through changeState, but it still notifies, so each progress
     * tick redraws the slot.
     */
    private void updateProgress(float v) {
        progress = v;
        state = STATE_IN_PROGRESS;
        if (mNotifier != null) {
            mNotifier.notifyBitmapChanged(mPosition);
        }
    }

    /**
     * Stops the tracked image task, cancels a started video upload by uuid, and raises the flag
     * that blocks a video upload waiting on its thumbnail; repeated calls only set the flag again.
     */
    public void cancelTask() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (hasStart) {
            OssUploader.getInstance().cancel(mUuid);
            hasStart = false;
        }
        mCancelVideoTask = true;
    }

    /**
     * Forgets task handles without cancelling anything; called after an image succeeds so a later
     * cancelTask leaves the finished task alone.
     */
    public void clearTask() {
        mTask = null;
        mCancelVideoTask = false;
        hasStart = false;
    }

    public String getFileName() {
        return fileName;
    }

    public float getProgress() {
        return progress;
    }

    public SkillProof getProof() {
        return proof;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * True when the proof has a non-empty path, whether or not it has been uploaded.
     */
    public boolean hasFiles() {
        return proof != null && !StringUtils2.isEmpty(proof.getPath());
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setNotifier(BitmapChangedNotifier notifier) {
        mNotifier = notifier;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setProof(SkillProof proof) {
        this.proof = proof;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void startUpload(Activity activity) {
        upload(activity);
    }

    /**
     * Marks the slot in progress at once, then stops any earlier transfer before starting a new
     * one for the current type.
     */
    public void upload(final Activity activity) {
        changeState(STATE_IN_PROGRESS);
        final OSSProgressCallback progressCallback = new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, final long currentSize, final long totalSize) {
                // The request object is cast to PutObjectRequest; reportProgress does not use it.
                reportProgress((PutObjectRequest) o, currentSize, totalSize);
            }

            protected void reportProgress(PutObjectRequest o, final long currentSize,
                                          final long totalSize) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Multiplying by 1.0f forces float division, so 300 of 1200 gives 0.25; a
                        // totalSize of 0 yields NaN or Infinity in float arithmetic, not an
                        // exception.
                        updateProgress(currentSize * 1.0f / totalSize);
                    }
                });
            }
        };

        // Stops any earlier upload from this holder before the new one starts.
        cancelTask();

        final OssManager.UploadCallback uploadCallback = new OssManager.UploadCallback() {
            @Override
            public void onSuccess2(final String fileName) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeState(STATE_SUCCESS);
                        // The finished task is forgotten so that a later cancelTask does not act
                        // on it.
                        clearTask();
                        setFileName(fileName);
                        // Reports the proof path current when the callback runs.
                        mNotifier.notifyUploadSuccess(proof.getPath(), fileName, null);
                    }
                });
            }

            @Override
            public void onFailure2() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeState(STATE_FAIL);
                    }
                });
            }
        };

        if (type == TYPE_IMAGE) {
            // Same key pattern as createThumbnailObjectKey.
            final String objectKey = "shop/verify/" + UserManager.getInstance().getUserId() + "/" +
                    OssManager.getInstance().generateObjectKey();
            // Captured so the check below can tell whether the slot received a different proof
            // while the image was being encoded.
            final SkillProof currentProof = proof;
            Observable.create(new Observable.OnSubscribe<byte[]>() {
                @Override
                public void call(Subscriber<? super byte[]> subscriber) {
                    String path = currentProof.getPath();
                    Bitmap bitmap = ImageUtil.decodeSampledFile(path, 1440);
                    // When the EXIF rotation read from the file is non-zero, the bitmap is rotated
                    // by that amount before encoding.
                    int rotate = ImageUtil.readExifRotation(path);
                    if (rotate != 0) {
                        bitmap = ImageUtil.rotate(bitmap, rotate);
                    }
                    byte[] bytes = ImageUtil.toJpegBytes(bitmap);
                    bitmap.recycle();
                    subscriber.onNext(bytes);
                }
            }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber<byte[]>() {
                public void handleBytes(byte[] bytes) {
                    super.onNext(bytes);
                    // Uploads only if the slot still holds the same proof; otherwise the encoded
                    // bytes are discarded.
                    if (currentProof.equals(proof)) {
                        OssManager.getInstance().uploadBytes(true, bytes, objectKey, progressCallback, uploadCallback,
                                new OssManager.TaskCallback() {
                                    @Override
                                    public void onTaskCreated(OSSAsyncTask task) {
                                        // Cancels any task still held before storing the new one,
                                        // so at most one image task is tracked.
                                        cancelTask();
                                        mTask = task;
                                    }
                                });
                    }
                }

                @Override
                public void onNext(byte[] bytes) {
                    handleBytes(bytes);
                }
            });
        } else if (type == TYPE_VIDEO) {
            // The proof's id is passed on as the media id of the video upload.
            uploadVideo(proof.getPath(), progressCallback, activity, proof.getId());
        }
    }

    public boolean uploading() {
        return state == STATE_IN_PROGRESS;
    }

    /**
     * notifyBitmapChanged fires on every state or progress change; notifyUploadSuccess fires once
     * for each completed upload.
     */
    public interface BitmapChangedNotifier {
        void notifyBitmapChanged(int position);

        void notifyUploadSuccess(String path, String fileName, String videoId);
    }
}
