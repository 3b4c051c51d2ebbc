/*
 * Lets the user pick front and back business-card images from the gallery, previews each one,
 * uploads it to Alibaba OSS and returns the results to the caller. Each side has a path, meaning
 * the picked local file, and a name, meaning the object key after a successful upload. Both arrive
 * through the start intent and leave as extras in finish(). onActivityResult previews the pick,
 * re-encodes it to JPEG with any EXIF rotation applied and uploads it. Its progress, success and
 * failure callbacks update that side's widgets on the UI thread. Running upload tasks are kept so
 * onDestroy can cancel them.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;

import java.io.File;

public class UploadBusinessCardActivity extends BaseTitleActivity {
    /**
     * Gallery request codes. onActivityResult treats only the front code as the front side; every
     * other code is handled as the back.
     */
    public static final int REQUEST_CODE_BUSINESS_CARD_FRONT = 0x1000;
    public static final int REQUEST_CODE_BUSINESS_CARD_BACK = 0x1001;
    private ImageView mUploadFront;
    private ImageView mUploadBack;
    private View mUploadFrontContainer;
    private View mUploadBackContainer;
    private UploadImageProgress mUploadFrontProgress;
    private UploadImageProgress mUploadBackProgress;
    private ImageView mUploadFrontDelete;
    private ImageView mUploadBackDelete;
    /**
     * Local file paths of the chosen images; they are set as soon as an image is picked, before
     * its upload finishes.
     */
    private String mBusinessCardFrontPath;
    private String mBusinessCardBackPath;
    /**
     * OSS object keys; they change only when an upload succeeds or when a delete is confirmed.
     */
    private String mBusinessCardFrontName;
    private String mBusinessCardBackName;
    private Intent mResult;
    /**
     * Set through the task callback when an upload starts, and cleared on success or failure, so
     * onDestroy cancels only uploads still running.
     */
    private OSSAsyncTask mFrontTask;
    private OSSAsyncTask mBackTask;

    /**
     * Confirm-delete dialog shared by both sides. The clicked delete icon is compared with the
     * front icon to choose the side; anything else clears the back. Confirming restores the
     * placeholder image, makes the image tappable again, empties both path and name, and hides the
     * delete icon and the bottom background.
     */
    private Dialog createDeleteConfirmDialog(final View deleteView) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_delete_uploaded_business_card);
        UiUtils.setupTransparentDialog(dialog);
        dialog.findViewById(R.id.confirm_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteView == mUploadFrontDelete) {
                    mUploadFront.setImageResource(R.drawable.business_card_front);
                    mUploadFront.setClickable(true);
                    mBusinessCardFrontPath = "";
                    mBusinessCardFrontName = "";
                    mUploadFrontDelete.setVisibility(View.INVISIBLE);
                    mUploadFrontContainer.setBackground(null);
                } else {
                    mUploadBack.setImageResource(R.drawable.business_card_after);
                    mUploadBack.setClickable(true);
                    mBusinessCardBackPath = "";
                    mBusinessCardBackName = "";
                    mUploadBackDelete.setVisibility(View.INVISIBLE);
                    mUploadBackContainer.setBackground(null);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Opens the gallery picker for images; requestCode comes back in onActivityResult and decides
     * which side the picked file fills.
     */
    private void getBusinessCard(int requestCode) {
        // 图库
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the extras written by startForResult. Any of them may be null if the caller passed
     * null.
     */
    private void getIntentData() {
        mBusinessCardFrontPath = getIntent().getStringExtra("business_card_front_path");
        mBusinessCardBackPath = getIntent().getStringExtra("business_card_back_path");
        mBusinessCardFrontName = getIntent().getStringExtra("business_card_front");
        mBusinessCardBackName = getIntent().getStringExtra("business_card_back");
    }

    private void initView() {
        // 初始化正面
        mUploadFront = (ImageView) findViewById(R.id.upload_business_card_front);
        mUploadFrontContainer = findViewById(R.id.business_card_front_container);
        mUploadFrontDelete = (ImageView) findViewById(R.id.business_card_front_delete);
        // Restores the starting preview from the intent data before the progress view and
        // listeners are set up.
        loadBitmap(mUploadFront, mBusinessCardFrontPath, mBusinessCardFrontName, mUploadFrontDelete, mUploadFrontContainer);
        mUploadFrontProgress = (UploadImageProgress) findViewById(R.id.business_card_front_progress);
        mUploadFrontProgress.setRadius(StringUtils2.dpToPx(25.0F));
        mUploadFrontDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDeleteConfirmDialog(v).show();
            }
        });
        // 初始化反面
        mUploadBack = (ImageView) findViewById(R.id.upload_business_card_back);
        mUploadBackContainer = findViewById(R.id.business_card_back_container);
        mUploadBackDelete = (ImageView) findViewById(R.id.business_card_back_delete);
        loadBitmap(mUploadBack, mBusinessCardBackPath, mBusinessCardBackName, mUploadBackDelete, mUploadBackContainer);
        mUploadBackProgress = (UploadImageProgress) findViewById(R.id.business_card_back_progress);
        mUploadBackProgress.setRadius(StringUtils2.dpToPx(25.0F));
        mUploadBackDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDeleteConfirmDialog(v).show();
            }
        });
        mUploadFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBusinessCard(REQUEST_CODE_BUSINESS_CARD_FRONT);
            }
        });
        mUploadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBusinessCard(REQUEST_CODE_BUSINESS_CARD_BACK);
            }
        });
    }

    /**
     * Shows an existing image. A local path that points to an existing file takes precedence.
     * Otherwise a non-empty online key is turned into a presigned URL on an IO thread and loaded
     * on the main thread. With neither, the view keeps its layout placeholder and the delete icon
     * is left as it is.
     */
    private void loadBitmap(final ImageView view, String localPath, String onlinePath, View delete, View container) {
        if (!StringUtils2.isEmpty(localPath) && new File(localPath).exists()) {
            Picasso.with(UploadBusinessCardActivity.this).load(new File(localPath)).resize(StringUtils2.dpToPx(250.0F), StringUtils2.dpToPx(140.0F)).centerCrop().into(view);
            view.setClickable(true);
            delete.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.drawable.business_card_bottom_bg);
        } else if (!StringUtils2.isEmpty(onlinePath)) {
            final String onlineKey = onlinePath;
            // 在后台线程生成访问地址，在主线程加载图片
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(rx.Subscriber<? super String> subscriber) {
                    // The business-card suffix is appended to the stored key before presigning. An
                    // empty URL emits nothing, so the image is never loaded.
                    String url = OssManager.getInstance().presignPrivateUrl(onlineKey + OssImageUrls.verifyBusinessCard());
                    if (!StringUtils2.isEmpty(url)) {
                        subscriber.onNext(url);
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                public void showImage(String url) {
                    Picasso.with(UploadBusinessCardActivity.this).load(url).into(view);
                }

                @Override
                public void onNext(String url) {
                    showImage(url);
                }
            });
            // These run right away and do not wait for the image, so the delete icon shows even if
            // presigning produces no URL.
            view.setClickable(true);
            delete.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.drawable.business_card_bottom_bg);
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.upload_business_card);
    }

    /**
     * Starts the screen for a result. The extra keys here must match the ones read in
     * getIntentData and written in finish.
     */
    public static void startForResult(Activity activity, String businessCardFront, String businessCardFrontPath,
                                      String businessCardBack, String businessCardBackPath, int requestCode) {
        Intent intent = new Intent(activity, UploadBusinessCardActivity.class);
        intent.putExtra("business_card_front", businessCardFront);
        intent.putExtra("business_card_back", businessCardBack);
        intent.putExtra("business_card_front_path", businessCardFrontPath);
        intent.putExtra("business_card_back_path", businessCardBackPath);
        activity.startActivityForResult(intent, requestCode);
    }

    private boolean verifyUploadResult() {
        return !(StringUtils2.isEmpty(mBusinessCardFrontPath) || StringUtils2.isEmpty(mBusinessCardBackPath));
    }

    /**
     * Always returns RESULT_CANCELED, with the current names and paths as extras, so the caller
     * reads the extras rather than the result code.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        // A side that has no uploaded key also gets its path blanked. A pick whose upload failed,
        // or is still running, therefore comes back with empty path and name.
        if (StringUtils2.isEmpty(mBusinessCardFrontName)) {
            mBusinessCardFrontPath = "";
        }
        if (StringUtils2.isEmpty(mBusinessCardBackName)) {
            mBusinessCardBackPath = "";
        }
        intent.putExtra("business_card_front", mBusinessCardFrontName);
        intent.putExtra("business_card_back", mBusinessCardBackName);
        intent.putExtra("business_card_front_path", mBusinessCardFrontPath);
        intent.putExtra("business_card_back_path", mBusinessCardBackPath);
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data and a resolvable path starts an upload. Picking again while
        // a side is uploading is blocked, because that image is set to not clickable until a
        // callback finishes.
        if (data != null) {
            Uri uri = data.getData();
            String path = FileNameUtils.getPath(this, uri);
            if (!StringUtils2.isEmpty(path)) {
                // Captured as final so the progress, success, failure and task callbacks all know
                // which side they belong to.
                final boolean frontFlag = requestCode == REQUEST_CODE_BUSINESS_CARD_FRONT;
                OSSProgressCallback progressCallback;
                if (frontFlag) {
                    Picasso.with(UploadBusinessCardActivity.this).load(new File(path)).resize(StringUtils2.dpToPx(250.0F), StringUtils2.dpToPx(140.0F)).centerCrop().into(mUploadFront);
                    mUploadFront.setClickable(false);
                    mBusinessCardFrontPath = path;
                    mUploadFrontProgress.setVisibility(View.VISIBLE);
                    progressCallback = new OSSProgressCallback() {
                        @Override
                        public void onProgress(Object o, final long uploadedBytes, final long totalBytes) {
                            UploadBusinessCardActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Maps progress to a sweep angle. For example, 512 of 2048
                                    // bytes gives 0.25 × 360 = 90 degrees. The work is posted to
                                    // the UI thread because the view is changed from the upload
                                    // callback.
                                    mUploadFrontProgress.setSwipeRotation((int) (1.0f * uploadedBytes / totalBytes * 360));
                                }
                            });
                        }
                    };
                } else {
                    Picasso.with(UploadBusinessCardActivity.this).load(new File(path)).resize(StringUtils2.dpToPx(250.0F), StringUtils2.dpToPx(140.0F)).centerCrop().into(mUploadBack);
                    mUploadBack.setClickable(false);
                    mBusinessCardBackPath = path;
                    mUploadBackProgress.setVisibility(View.VISIBLE);
                    progressCallback = new OSSProgressCallback() {
                        @Override
                        public void onProgress(Object o, final long uploadedBytes, final long totalBytes) {
                            UploadBusinessCardActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mUploadBackProgress.setSwipeRotation((int) (1.0f * uploadedBytes / totalBytes * 360));
                                }
                            });
                        }
                    };
                }
                // The key is shop/verify/ followed by the current user id and a newly generated
                // key, so each upload gets its own object.
                String objectKey = "shop/verify/" + UserManager.getInstance().getUserId() + "/" + OssManager.getInstance().generateObjectKey();
                Bitmap bitmap = ImageUtil.decodeSampledFile(path, 1440);
                // The bitmap is rotated only when the EXIF rotation is non-zero, so the uploaded
                // JPEG is upright.
                int exifRotation = ImageUtil.readExifRotation(path);
                if (exifRotation != 0) {
                    bitmap = ImageUtil.rotate(bitmap, exifRotation);
                }
                byte[] jpegBytes = ImageUtil.toJpegBytes(bitmap);
                // The bitmap is recycled once the JPEG bytes exist; only jpegBytes are used after
                // this.
                bitmap.recycle();
                OssManager.getInstance().uploadBytes(true, jpegBytes, objectKey, progressCallback, new OssManager.UploadCallback() {
                    @Override
                    public void onSuccess2(final String objectKey) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread. It stores the uploaded key as the side's
                                // name, shows the delete icon and background, hides progress and
                                // clears the task reference.
                                if (frontFlag) {
                                    mBusinessCardFrontName = objectKey;
                                    mUploadFrontDelete.setVisibility(View.VISIBLE);
                                    mUploadFrontContainer.setBackgroundResource(R.drawable.business_card_bottom_bg);
                                    mUploadFrontProgress.setVisibility(View.GONE);
                                    mUploadFront.setClickable(true);
                                    mFrontTask = null;
                                } else {
                                    mBusinessCardBackName = objectKey;
                                    mUploadBackDelete.setVisibility(View.VISIBLE);
                                    mUploadBackContainer.setBackgroundResource(R.drawable.business_card_bottom_bg);
                                    mUploadBackProgress.setVisibility(View.GONE);
                                    mUploadBack.setClickable(true);
                                    mBackTask = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure2() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the name keeps its old value while the path already
                                // holds the new pick. Only the progress view and clickability are
                                // reset.
                                if (frontFlag) {
                                    mUploadFrontProgress.setVisibility(View.GONE);
                                    mUploadFront.setClickable(true);
                                    mFrontTask = null;
                                } else {
                                    mUploadBackProgress.setVisibility(View.GONE);
                                    mUploadBack.setClickable(true);
                                    mBackTask = null;
                                }
                            }
                        });

                    }
                }, new OssManager.TaskCallback() {
                    @Override
                    public void onTaskCreated(OSSAsyncTask task) {
                        if (frontFlag) {
                            mFrontTask = task;
                        } else {
                            mBackTask = task;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_business_card);
        // Must come before initView, because loadBitmap reads the path and name fields this fills.
        getIntentData();
        setTitle();
        initView();
        mResult = new Intent();
    }

    @Override
    protected void onDestroy() {
        // Cancels any upload still running so its callbacks no longer update this activity's views
        // after it is destroyed.
        if (mFrontTask != null) {
            mFrontTask.cancel();
        }
        if (mBackTask != null) {
            mBackTask.cancel();
        }
        super.onDestroy();
    }
}
