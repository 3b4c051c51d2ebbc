/*
 * Lets the user pick one video, shows one of its frames while uploading, and returns the resulting
 * VOD id and cover url to the caller. A pick from the chooser starts uploadVideo, which extracts a
 * thumbnail. uploadThumbnail then sends it to OSS as JPEG, and only on success does uploadVodVideo
 * send the video itself. Every step captures the mUploadTag it started with and drops its result
 * when that tag no longer matches, so a new pick, a delete or onDestroy silences older callbacks.
 * mUploading blocks saving and re-picking until the chain ends.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.oss.OssUploader;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 服务视频: 选择一个视频, 先上传缩略图再通过点播上传视频.
 * The result carries "video_id", "video_cover" (the cover url) and "video_path"; a result without
 * id or cover means the service has no video.
 */
public class PublishServiceVideoActivity extends BaseTitleActivity {

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE_CHOOSE_VIDEO = 0x1001;
    /**
     * The VOD category that the certification videos are uploaded under.
     */
    private static final int VIDEO_CATE_ID = 378290571;

    private View mCoverContainer;
    private ImageView mCover;
    private View mAddVideoView;
    private UploadImageProgress mProgress;
    private View mUploadFailView;
    private View mDeleteView;

    /**
     * Kept across a failed upload, so the retry view can resend the same file.
     */
    private String mVideoPath;
    private String mVideoId;
    private String mCoverUrl;
    /**
     * Set only by a new pick, so a retry of the same file reuses the size from the chooser.
     */
    private long mVideoSize;
    /**
     * True from the start of the thumbnail upload until the video upload succeeds or fails.
     */
    private boolean mUploading = false;
    // 视频上传时的唯一key, 每次上传重新生成
    private String mUploadTag;

    /**
     * Any of the three extras may be null or empty; bindVideo then shows the add tips, and the
     * same three keys come back in the result.
     */
    public static void startForResult(Activity activity, String videoPath, String videoId, String coverUrl, int requestCode) {
        Intent intent = new Intent(activity, PublishServiceVideoActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_cover", coverUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_video);
        setTitle();
        getIntentData();
        initView();
        // bindVideo runs after initView because it toggles the views found there.
        bindVideo();
    }

    private void getIntentData() {
        mVideoPath = getIntent().getStringExtra("video_path");
        mVideoId = getIntent().getStringExtra("video_id");
        mCoverUrl = getIntent().getStringExtra("video_cover");
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftText("服务视频");
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While uploading, mVideoId and mCoverUrl are still empty, so saving now would
                // report no video; the toast keeps the screen open instead.
                if (mUploading) {
                    UiUtils.showToast(PublishServiceVideoActivity.this, "视频正在上传，请稍候");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("video_id", mVideoId);
                data.putExtra("video_cover", mCoverUrl);
                data.putExtra("video_path", mVideoPath);
                // Like the other publish editors, the result comes back under RESULT_CANCELED;
                // the caller reads the extras.
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
    }

    private void initView() {
        mCoverContainer = findViewById(R.id.video_cover_container);
        mCover = (ImageView) findViewById(R.id.video_cover);
        mAddVideoView = findViewById(R.id.add_video_view);
        mProgress = (UploadImageProgress) findViewById(R.id.upload_video_progress);
        mProgress.setRadius(StringUtils2.dpToPx(10.0F));
        mUploadFailView = findViewById(R.id.upload_fail);
        mDeleteView = findViewById(R.id.delete_video);
        mCoverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploading) {
                    UiUtils.showToast(PublishServiceVideoActivity.this, "视频正在上传，请稍候");
                } else {
                    // Opens the chooser with an empty preselected list and the video type; only
                    // the first item returned is used.
                    ChooseImageAndVideoActivity.startForResult(PublishServiceVideoActivity.this, new ArrayList<ImageOrVideo>(), 1,
                            ChooseImageAndVideoActivity.CHOOSE_TYPE_VIDEO, REQUEST_CODE_CHOOSE_VIDEO);
                }
            }
        });
        mUploadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the whole upload, thumbnail first, with the same file.
                mUploadFailView.setVisibility(View.GONE);
                uploadVideo();
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first sets mUploadTag to null, so any callback still in flight fails
                // its tag check; the empty fields then make bindVideo show the add tips.
                cancelUpload();
                mVideoPath = mVideoId = mCoverUrl = "";
                bindVideo();
            }
        });
    }

    /**
     * Shows the cover of an uploaded video, or the add tips when there is none.
     */
    private void bindVideo() {
        // Progress and failure views are hidden in both branches; both id and cover must be
        // non-empty to count as a video, so a cover without an id shows the add tips.
        mProgress.setVisibility(View.GONE);
        mUploadFailView.setVisibility(View.GONE);
        if (!StringUtils2.isEmpty(mVideoId) && !StringUtils2.isEmpty(mCoverUrl)) {
            mAddVideoView.setVisibility(View.GONE);
            mCover.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(mCoverUrl).into(mCover);
        } else {
            mAddVideoView.setVisibility(View.VISIBLE);
            mCover.setVisibility(View.GONE);
            mDeleteView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data, or with a null or empty selection, nothing changes and the current video
        // stays.
        if (requestCode == REQUEST_CODE_CHOOSE_VIDEO && data != null) {
            ArrayList<ImageOrVideo> chosen = data.getParcelableArrayListExtra("selected_images");
            if (chosen != null && !chosen.isEmpty()) {
                ImageOrVideo video = chosen.get(0);
                // A new video replaces the old one; id and cover stay empty until its upload
                // succeeds.
                mVideoPath = video.getPath();
                mVideoSize = video.getSize();
                mVideoId = "";
                mCoverUrl = "";
                uploadVideo();
            }
        }
    }

    /**
     * 先上传视频缩略图到公共bucket, 成功后再上传视频
     */
    private void uploadVideo() {
        // The busy flag and a fresh 32-character tag (a 36-character UUID without its four dashes)
        // are set before any async work, so every callback of this attempt compares against them.
        mUploading = true;
        mUploadTag = UUID.randomUUID().toString().replace("-", "");
        final String tag = mUploadTag;
        // Captured so that a later pick cannot change the file this attempt reads.
        final String path = mVideoPath;
        mAddVideoView.setVisibility(View.GONE);
        mDeleteView.setVisibility(View.VISIBLE);
        mUploadFailView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Resets the ring to 0 degrees so that a retry does not start from the old progress.
        mProgress.setSwipeRotation(0);
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // createVideoThumbnail returns null when it cannot decode a frame; that case is
                // turned into an error so that onError handles it.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (bitmap == null) {
                    subscriber.onError(new NullPointerException("video thumbnail is null"));
                } else {
                    subscriber.onNext(bitmap);
                }
            }
        }).compose(new IoMainTransformer<Bitmap>()).subscribe(new SimpleSubscriber<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                super.onNext(bitmap);
                // A later pick or a delete makes this upload stale.
                if (!tag.equals(mUploadTag)) {
                    return;
                }
                mCover.setVisibility(View.VISIBLE);
                mCover.setImageBitmap(bitmap);
                // The frame is shown at once, and the same bitmap, encoded as JPEG, is what goes
                // to OSS as the cover.
                uploadThumbnail(tag, path, ImageUtil.toJpegBytes(bitmap));
            }

            @Override
            public void onError(Throwable e) {
                // No thumbnail means the file is no readable video; this is no network error.
                e.printStackTrace();
                if (tag.equals(mUploadTag)) {
                    UiUtils.showToast(PublishServiceVideoActivity.this, "无法读取该视频");
                    showUploadFail();
                }
            }
        });
    }

    private void uploadThumbnail(final String tag, final String path, byte[] bytes) {
        // Same key layout as the service cover: upload/srv/<userId>/<seconds>/<generated key>.
        String objectKey = "upload/srv/" + UserManager.getInstance().getUserId() + "/" +
                System.currentTimeMillis() / 1000 + "/" + OssManager.getInstance().generateObjectKey();
        // With a userId of 42 and a clock of 1234567 ms the key is upload/srv/42/1234/ plus the
        // generated key; the division drops the milliseconds.
        OssManager.getInstance().uploadBytes(false, bytes, objectKey, null, new OssManager.UploadCallback() {
            @Override
            public void onFailure2() {
                // Both outcomes are posted to the UI thread before the tag check, since they touch
                // views and the shared tag field.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tag.equals(mUploadTag)) {
                            showUploadFail();
                        }
                    }
                });
            }

            @Override
            public void onSuccess2(final String key) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tag.equals(mUploadTag)) {
                            // The public url is passed on but only stored in mCoverUrl once the
                            // video upload also succeeds, so a failed video leaves no cover
                            // behind.
                            uploadVodVideo(tag, path, OssManager.getInstance().toPublicUrl(key));
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * The tag goes to the uploader as well; cancelUpload later passes the same string to cancel,
     * and every callback checks it before touching the screen.
     */
    private void uploadVodVideo(final String tag, String path, final String coverUrl) {
        // The uploader runs its callbacks on this activity's UI thread.
        OssUploader.getInstance().upload(this, path, tag, new OssUploader.UploadListener() {
            @Override
            public void onSuccess(String id) {
                // Success clears the busy flag and commits id and cover together, then bindVideo
                // hides the progress and loads the cover.
                if (tag.equals(mUploadTag)) {
                    mUploading = false;
                    mVideoId = id;
                    mCoverUrl = coverUrl;
                    bindVideo();
                }
            }

            @Override
            public void onError2() {
                if (tag.equals(mUploadTag)) {
                    showUploadFail();
                }
            }
        }, new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                if (tag.equals(mUploadTag)) {
                    // Maps bytes to degrees of the ring: 25 of 100 bytes gives 0.25 × 360 = 90.
                    // The 1.0f factor makes the division floating point; long division would stay
                    // 0 until the end.
                    mProgress.setSwipeRotation((int) (1.0f * currentSize / totalSize * 360.0f));
                }
            }
        }, null, mVideoSize, VIDEO_CATE_ID);
    }

    /**
     * The cover and delete views stay as they are, so the user can retry the same file or delete
     * it; mVideoId and mCoverUrl remain empty.
     */
    private void showUploadFail() {
        mUploading = false;
        mProgress.setVisibility(View.GONE);
        mUploadFailView.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the running upload, if any, so none of its callbacks changes this screen.
     */
    private void cancelUpload() {
        // cancel is only called while an upload runs; the tag is cleared either way, so later
        // callbacks compare against null and fail.
        if (mUploading && mUploadTag != null) {
            OssUploader.getInstance().cancel(mUploadTag);
        }
        mUploading = false;
        mUploadTag = null;
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy keeps late callbacks from changing views of a
        // destroyed activity.
        cancelUpload();
        super.onDestroy();
    }
}
