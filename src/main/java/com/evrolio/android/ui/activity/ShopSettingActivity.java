/*
 * Shows the seller's shop settings screen. onCreate lays out the views and wires click handlers
 * that open the related editing screens, then fetches the settings from the API. The result is
 * stored in mInfo and rendered by bindData. The cover banner is replaced through a chain driven
 * from onActivityResult: a picked gallery image is cropped to a fixed aspect into a cache file,
 * that file is uploaded to OSS under a generated object key, and changeBg then sends the key to
 * the API and shows the local file once the server accepts it. Cropped files are recorded in
 * mCroppedFiles and deleted in onDestroy, except the one whose upload is still running.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.squareup.picasso.Picasso;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ShopSettingInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShopSettingActivity extends BaseTitleActivity {

    /**
     * Request code for DepositActivity; its result carries the new deposit amount in the "deposit"
     * extra, which updates only the deposit row.
     */
    private static final int REQUEST_CODE_VERIFY_DEPOSIT = 0x0112;//交保证金
    /**
     * Request code for the gallery pick started from the cover row; the picked image's Uri becomes
     * the crop source.
     */
    public static final int REQUEST_CODE_PHOTO = 0x0111;

    private TextView mUserName;
    private ImageView mUserAvatar;
    private TextView mFans;
    private TextView mSuccessDeal;
    private View mShopAbstaractContainer;
    private View mShopShowPictureContainer;
    private View mMobileContainer;
    private View mDepositContainer;
    private View mShopInfoContainer;
    private View mShopCoverContainer;
    private ImageView mTopCover;
    private TextView mDepositAmount;

    /**
     * Settings returned by getShopInfo; null until the first successful response, and read by
     * bindData, the deposit result handler and several click handlers.
     */
    private ShopSettingInfo mInfo;

    /**
     * Fills the header from mInfo, so it runs only after mInfo is set. The banner is loaded only
     * when non-empty, leaving the layout's default cover otherwise, while the avatar always goes
     * through Picasso with a placeholder.
     */
    private void bindData() {
        Picasso.with(this).load(mInfo.getShop().getFace()).placeholder(R.drawable.user_default_avatar).into(mUserAvatar);
        if (!StringUtils2.isEmpty(mInfo.getBanner())) {
            Picasso.with(this).load(mInfo.getBanner()).placeholder(R.drawable.shop_setting_top_bg).into(mTopCover);
        }
        mUserName.setText(mInfo.getShop().getShopname());
        mFans.setText("粉丝" + mInfo.getFans_num());
        mSuccessDeal.setText("成交" + mInfo.getFinish_order_num());
        // Deposits below 1 count as unpaid and show a fixed label; otherwise the amount is
        // truncated to an integer, e.g. 199.9 shows as ￥199.
        if (mInfo.getShop().getVerify().getDeposit() >= 1) {
            mDepositAmount.setText("￥" + String.valueOf((int) mInfo.getShop().getVerify().getDeposit()));
        } else {
            mDepositAmount.setText("未缴纳");
        }
    }

    /**
     * Final step of a banner change, run from the OSS success callback: posts the uploaded object
     * key as "banner". Only after the server accepts it is the local cropped file shown as the
     * cover, so a failed request leaves the old cover visible. Both outcomes dismiss the loading
     * dialog shown before the upload.
     */
    private void changeBg() {
        JsonObject map = new JsonObject();
        map.addProperty("banner", mObjectKey);
        HttpManager.getInstance().getApiManagerProxy().changeUserInfoBg(map).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                Picasso.with(ShopSettingActivity.this).load(new File(mAvatarPath)).into(mTopCover);
                LoadingManager.getInstance().dismiss(ShopSettingActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(ShopSettingActivity.this);
            }
        });
    }

    /**
     * Loads the settings under the page-level loading state; on failure the page switches to its
     * fail state, whose retry handler from initView calls this method again.
     */
    private void getShopInfo() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getShopSettingInfo().subscribe(new LifecycleSubscriber<BaseResult<ShopSettingInfo>>(this) {
            @Override
            public void onNext(BaseResult<ShopSettingInfo> result) {
                super.onNext(result);
                showPageSuccess();
                mInfo = result.getData();
                bindData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showPageFail();
            }
        });
    }

    /**
     * Source image to crop; set by goCrop(Uri) and reused by the parameterless goCrop.
     */
    private Uri mCropFileUri;
    /**
     * Absolute path of the latest crop output, used for the upload, for showing the new cover and
     * for sparing the in-flight file in onDestroy.
     */
    private String mAvatarPath;
    private Uri mAvatarUri;

    /**
     * Creates a fresh output file under a "crop" subdirectory of the external cache, falling back
     * to the internal cache when the external one is unavailable. It records the file for later
     * deletion and starts the crop screen from mCropFileUri into it with a 75:26 aspect ratio. The
     * result comes back through onActivityResult.
     */
    private void goCrop() {
        File directory = EvroLio.application.getExternalCacheDir();
        if (directory == null) {
            directory = EvroLio.application.getCacheDir();
        }
        directory = new File(directory.getAbsolutePath(), "crop");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File cropFile = new File(directory, FileNameUtils.generateFileName());
        // Removing any file with the generated name means the crop writes into a file that does
        // not yet exist.
        if (cropFile.exists()) {
            cropFile.delete();
        }
        mAvatarPath = cropFile.getAbsolutePath();
        // Recorded before the crop starts, so onDestroy deletes the file even if the crop is
        // cancelled.
        mCroppedFiles.add(mAvatarPath);
        mAvatarUri = Uri.fromFile(cropFile);
        Crop.of(mCropFileUri, mAvatarUri).withAspect(75, 26).start(ShopSettingActivity.this);
    }

    private void goCrop(Uri cameraFileUri) {
        mCropFileUri = cameraFileUri;
        goCrop();
    }

    /**
     * Current OSS upload. A newer upload cancels the older one, and onDestroy keeps the file of an
     * unfinished upload.
     */
    private OSSAsyncTask mUploadTask;
    /**
     * OSS key of the latest banner upload, built in onActivityResult and sent by changeBg.
     */
    private String mObjectKey;
    /**
     * Every crop output path created by goCrop; onDestroy deletes these files.
     */
    private List<String> mCroppedFiles = new ArrayList<>();

    /**
     * Binds views and click handlers. The picture and info rows take the shop id from mInfo, which
     * getShopInfo fills.
     */
    private void initView() {
        mTopCover = (ImageView) findViewById(R.id.top_cover);
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mFans = (TextView) findViewById(R.id.shop_fans);
        mSuccessDeal = (TextView) findViewById(R.id.shop_success_deal);
        mShopAbstaractContainer = findViewById(R.id.shop_abstract_container);
        mShopShowPictureContainer = findViewById(R.id.shop_show_pictures_container);
        mMobileContainer = findViewById(R.id.shop_mobile_container);
        mDepositContainer = findViewById(R.id.shop_deposit_container);
        mDepositAmount = (TextView) findViewById(R.id.deposit_amount);
        mShopAbstaractContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAbstractActivity.start(ShopSettingActivity.this);
            }
        });
        mShopShowPictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopShowPicturesActivity.start(ShopSettingActivity.this, mInfo.getShop().getShop_id());
            }
        });
        mMobileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditShopPhoneActivity.start(v.getContext());
            }
        });
        // Opened for result so the returned deposit can update the row without reloading the whole
        // page.
        mDepositContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopSettingActivity.this, DepositActivity.class);
                startActivityForResult(intent, REQUEST_CODE_VERIFY_DEPOSIT);
            }
        });
        mShopInfoContainer = findViewById(R.id.shop_info_container);
        mShopInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(ShopSettingActivity.this, mInfo.getShop().getShop_id());
            }
        });

        mShopCoverContainer = findViewById(R.id.shop_cover_container);
        mShopCoverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on external image media lets the user choose from the gallery; the
                // returned data Uri is the crop source.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
            }
        });
        // Retry from the failed-page state reloads the settings.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopInfo();
            }
        });

    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("行家设置");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched on whether data is present; only the crop result also checks resultCode.
        if (data == null) {
        } else {
            // Takes the deposit from the result, defaulting to the current value, or 0 before the
            // settings load. It writes the value back into mInfo and re-renders only the deposit
            // row with the same under-1 rule as bindData.
            if (requestCode == REQUEST_CODE_VERIFY_DEPOSIT) {
                double deposite = data.getDoubleExtra("deposit", (mInfo != null ? mInfo.getShop().getVerify().getDeposit() : 0));
                if (mInfo != null) {
                    mInfo.getShop().getVerify().setDeposit(deposite);
                    if (mInfo.getShop().getVerify().getDeposit() >= 1) {
                        mDepositAmount.setText("￥" + String.valueOf((int) mInfo.getShop().getVerify().getDeposit()));
                    } else {
                        mDepositAmount.setText("未缴纳");
                    }
                }

            } else if (requestCode == 272) {
                // Restarts cropping from the previously stored mCropFileUri.
                goCrop();
            } else if (requestCode == REQUEST_CODE_PHOTO) {
                // A NullPointerException raised while starting the crop is only logged.
                try {
                    goCrop(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 6709 && resultCode == RESULT_OK) {
                // Blocking loader that stays up through the upload and changeBg; the upload
                // failure and both changeBg outcomes dismiss it.
                LoadingManager.getInstance().show(this);
                // Key layout is shop/<user id>/<seconds>/<generated suffix>; integer division
                // drops milliseconds, e.g. 5999 ms becomes 5.
                mObjectKey = "shop" + "/" + UserManager.getInstance().getUserId() + "/" + System.currentTimeMillis() / 1000 + "/" + OssManager.getInstance().generateObjectKey();
                OssManager.getInstance().uploadFile(false, mAvatarPath, mObjectKey,
                        null, new OssManager.UploadCallback() {
                            @Override
                            public void onFailure2() {
                                // Posted with runOnUiThread because the toast and the dialog must
                                // be touched on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(ShopSettingActivity.this, "上传图片失败，请重试");
                                        LoadingManager.getInstance().dismiss(ShopSettingActivity.this);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess2(String s) {
                                changeBg();
                            }
                        }, new OssManager.TaskCallback() {
                            @Override
                            public void onTaskCreated(OSSAsyncTask task) {
                                // Only one upload is tracked: an older unfinished task is
                                // cancelled before the new one replaces it.
                                if (mUploadTask != null) {
                                    mUploadTask.cancel();
                                }
                                mUploadTask = task;
                            }
                        });

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_setting);
        setTitle();
        // initView runs before getShopInfo so the views and the retry handler exist when the
        // response is rendered.
        initView();
        getShopInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every recorded crop file except the current one while its upload is still
        // running, then clears the list.
        for (String path : mCroppedFiles) {
            if (mUploadTask != null && !mUploadTask.isCompleted() && path.equals(mAvatarPath)) {
                continue;
            }
            new File(path).delete();
        }
        mCroppedFiles.clear();
    }

    /**
     * Starts this screen from any Context; no extras are needed because the data comes from the
     * API.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShopSettingActivity.class);
        context.startActivity(intent);
    }
}
