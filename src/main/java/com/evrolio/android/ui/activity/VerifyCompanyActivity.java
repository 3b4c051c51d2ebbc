/*
 * Drives the company verification form. On creation it fetches the current verification record,
 * and bindData then shows one of two views: an editable form when the record is unverified or has
 * no company name, or a read-only view of an existing submission. Each of the two images (business
 * license and authorization) is picked from the gallery, turned into JPEG bytes and uploaded
 * through OssManager, and the returned object name becomes the key sent on submit. The upload
 * states, object keys, local paths, expiry type and expiry time are shared fields that
 * checkSubmitState reads after every change, and verifySubmit re-checks the upload states before
 * applyVerify posts the form. A main-thread Handler runs a countdown that throttles resending the
 * authorization email.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.SoftInputPaddingListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyCompanyInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.widget.UploadImageProgress;

import java.io.File;
import java.util.Calendar;

public class VerifyCompanyActivity extends BaseTitleActivity {
    /**
     * Bit 12 is set in all three codes and the low bits keep them apart (4096, 4097, 4098), so
     * onActivityResult can route each result by its code.
     */
    private static final int REQUEST_CODE_BUSINESS_LICENSE = 0x1 << 12;
    private static final int REQUEST_CODE_AUTHORIZATION = 0x1 << 12 | 0x1;
    private static final int REQUEST_CODE_EDIT_EMAIL = 0x1 << 12 | 0x2;

    /**
     * Each image has its own upload state. IN_PROCESS and FAILED make verifySubmit refuse to
     * submit. SUCCESS is set either by a finished upload or by bindData when it restores an
     * earlier record; NONE does not block.
     */
    private static final int UPLOAD_STATE_NONE = 0;
    private static final int UPLOAD_STATE_IN_PROCESS = 1;
    private static final int UPLOAD_STATE_FAILED = 2;
    private static final int UPLOAD_STATE_SUCCESS = 3;

    /**
     * Sent to the server as-is by applyVerify and compared with the record's
     * certificate_expire_type in bindData.
     */
    private static final String EXPIRE_TYPE_LONG = "long";
    private static final String EXPIRE_TYPE_SPECIFIED = "specified";

    //输入公司名称最大长度
    private static final int COMPANY_NAME_LENGTH = 100;

    private View mBusinessLicenseClose;
    private ImageView mBusinessLicense;
    /**
     * Local file path of the picked license image. It is the source for retrying an upload and is
     * cleared to an empty string by the close button.
     */
    private String mBusinessLicensePath;
    private UploadImageProgress mBusinessProgress;
    private View mBusinessFailed;
    private ImageView mAuthorization;

    private String mAuthorizationPath;
    private View mAuthorizationFailed;
    private UploadImageProgress mAuthorizationProgress;
    private View mAuthorizationClose;

    private TextView mEmailAddress;

    private EditText mCompanyNameEdit;

    private TextView mExpireText;

    private View mAuthorizationUpload;

    private View mBusinessLicenseUpload;

    /**
     * Written on the UI thread only: in click handlers, onActivityResult, bindData, and the upload
     * callbacks that are posted through runOnUiThread.
     */
    private int mBusinessUploadState = UPLOAD_STATE_NONE;
    private int mAuthorizationUploadState = UPLOAD_STATE_NONE;

    private TextView mSubmit;

    private ImageView mSubmitBg;

    /**
     * mExpireTime is in epoch milliseconds, and 0 means no date has been picked. applyVerify
     * divides it by 1000 because the server works in seconds.
     */
    private String mExpireType = EXPIRE_TYPE_LONG;
    private long mExpireTime = 0;

    private ImageView mLongTimeCheck;

    private ImageView mSpecificTimeCheck;
    private View mExpireContainer;
    private TextView mSendEmail;
    /**
     * Bound to the main looper so mEmailCountDown can update mSendEmail directly. onDestroy
     * removes any pending run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private View mExpireDivider;
    /**
     * Stays null until the first successful fetch. checkSubmitState treats null as not
     * submittable.
     */
    private VerifyCompanyInfo mInfo;
    /**
     * Seconds left before the send button is re-enabled. sendCompanyAuthorization sets it and
     * mEmailCountDown counts it down.
     */
    private int mCount;
    private ScrollView mScrollView;
    // 企业营业执照对象名
    private String mBusinessObjectKey;
    // 网络授权书对象名
    private String mAuthorizationObjectKey;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VerifyCompanyActivity.class));
    }

    /**
     * The caller receives the result that applyVerify sets when a submission succeeds.
     */
    public static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, VerifyCompanyActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound by initView before the fetch starts, because its callback runs
        // bindData, which writes to those views.
        setContentView(R.layout.activity_verify_company_activty);
        setTitle();
        initView();
        getVerifyCompanyInfo();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep reposting itself after the activity is gone.
        mHandler.removeCallbacks(mEmailCountDown);
        super.onDestroy();
    }

    private void bindData() {
        // The editable form is shown when the record is unverified or has no company name. Any
        // other record gets the read-only branch below.
        if (mInfo.isNoVerified() || StringUtils2.isEmpty(mInfo.getCompany())) {
            // With no email on record, the button opens the email editor instead. The returned
            // address is handled under REQUEST_CODE_EDIT_EMAIL in onActivityResult.
            if (StringUtils2.isEmpty(mInfo.getEmail())) {
                mEmailAddress.setText("未设置");
                mSendEmail.setText("去设置");
                mSendEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditUserEmailActivity.startForResult(VerifyCompanyActivity.this, "", REQUEST_CODE_EDIT_EMAIL);
                    }
                });

            } else {
                mEmailAddress.setText(mInfo.getEmail());
                mSendEmail.setText("发送");
                mSendEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCompanyAuthorization();
                    }
                });
            }
            mSubmit.setText("确认提交");
            mSubmitBg.setImageResource(R.drawable.setting_login_btn_bg);
            // The record is unverified but carries an earlier company name, so the earlier
            // submission is restored. Both images count as uploaded with their server keys, so the
            // user can resubmit without uploading again. Picking is disabled until a close button
            // clears an image.
            if (!StringUtils2.isEmpty(mInfo.getCompany())) {
                mBusinessLicense.setVisibility(View.VISIBLE);
                mBusinessLicenseUpload.setClickable(false);
                mBusinessLicenseClose.setVisibility(View.VISIBLE);
                mBusinessUploadState = UPLOAD_STATE_SUCCESS;

                mAuthorization.setVisibility(View.VISIBLE);
                mAuthorizationUpload.setClickable(false);
                mAuthorizationClose.setVisibility(View.VISIBLE);
                mAuthorizationUploadState = UPLOAD_STATE_SUCCESS;

                loadImage(mInfo.getAuthorization(), mAuthorization);
                loadImage(mInfo.getCertificate(), mBusinessLicense);

                // The keys are stored exactly as the record returns them. loadImage runs them
                // through toObjectKey only for display.
                mBusinessObjectKey = mInfo.getCertificate();
                mAuthorizationObjectKey = mInfo.getAuthorization();

                mCompanyNameEdit.setText(mInfo.getCompany());
                if (EXPIRE_TYPE_LONG.equals(mInfo.getCertificate_expire_type())) {
                    mLongTimeCheck.setImageResource(R.drawable.company_verify_checked);
                    mSpecificTimeCheck.setImageResource(R.drawable.company_verify_uncheck);
                    mExpireContainer.setVisibility(View.GONE);
                    mExpireDivider.setVisibility(View.GONE);
                    mExpireType = EXPIRE_TYPE_LONG;
                } else {
                    mLongTimeCheck.setImageResource(R.drawable.company_verify_uncheck);
                    mSpecificTimeCheck.setImageResource(R.drawable.company_verify_checked);
                    mExpireContainer.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    // The record's expiry is in seconds and is multiplied by 1000 for Calendar.
                    // For example, 86400 becomes 86400000 ms.
                    calendar.setTimeInMillis(mInfo.getCertificate_expire_at() * 1000L);
                    // Calendar.MONTH is zero-based, so 1 is added before display: a MONTH of 0 is
                    // shown as month 1.
                    mExpireText.setText(calendar.get(Calendar.YEAR) + "-" + StringUtils2.formatTwoDigits(calendar.get(Calendar.MONTH) + 1) +
                                    "-" + StringUtils2.formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH))
                    );
                    mExpireDivider.setVisibility(View.VISIBLE);
                    mExpireType = EXPIRE_TYPE_SPECIFIED;
                    // Storing the restored date lets checkSubmitState accept the specified type
                    // and lets the date picker preselect this date.
                    mExpireTime = mInfo.getCertificate_expire_at() * 1000L;
                }
            }
            // Runs once after pre-filling, because only user actions trigger the other calls.
            checkSubmitState();
        } else {
            // Read-only branch for an existing submission. It shows the record, makes every input
            // unclickable and disables submit. mExpireType and mExpireTime are not touched here.
            mEmailAddress.setText(mInfo.getEmail());
            mBusinessLicense.setVisibility(View.VISIBLE);
            mAuthorization.setVisibility(View.VISIBLE);
            loadImage(mInfo.getAuthorization(), mAuthorization);
            loadImage(mInfo.getCertificate(), mBusinessLicense);
            // Set as a hint rather than text, so the disabled field stays empty.
            mCompanyNameEdit.setHint(mInfo.getCompany());
            if (EXPIRE_TYPE_LONG.equals(mInfo.getCertificate_expire_type())) {
                mLongTimeCheck.setImageResource(R.drawable.company_verify_checked);
                mSpecificTimeCheck.setImageResource(R.drawable.company_verify_uncheck);
                mExpireContainer.setVisibility(View.GONE);
                mExpireDivider.setVisibility(View.GONE);
            } else {
                mLongTimeCheck.setImageResource(R.drawable.company_verify_uncheck);
                mSpecificTimeCheck.setImageResource(R.drawable.company_verify_checked);
                mExpireContainer.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mInfo.getCertificate_expire_at() * 1000L);
                mExpireText.setText(calendar.get(Calendar.YEAR) + "-" + StringUtils2.formatTwoDigits(calendar.get(Calendar.MONTH) + 1) +
                                "-" + StringUtils2.formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH))
                );
                mExpireDivider.setVisibility(View.VISIBLE);
            }
            mSubmit.setText("企业认证中");
            mSendEmail.setVisibility(View.INVISIBLE);
            mSendEmail.setClickable(false);

            mCompanyNameEdit.setEnabled(false);

            mAuthorization.setClickable(false);
            mAuthorizationUpload.setClickable(false);
            mBusinessLicense.setClickable(false);
            mBusinessLicenseUpload.setClickable(false);
            mLongTimeCheck.setClickable(false);
            mSpecificTimeCheck.setClickable(false);
            mExpireContainer.setClickable(false);

            mSubmit.setClickable(false);
            mSubmitBg.setImageResource(R.drawable.verify_company_cannot_click_bg);
        }
    }

    /**
     * A placeholder is set first. The raw key is then normalized with toObjectKey, turned into a
     * presigned private URL, and delivered to onNext, where Picasso loads it into the view with
     * the same placeholder.
     */
    private void loadImage(final String objectKey, final ImageView view) {
        view.setImageResource(R.drawable.big_default_image);
        rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(rx.Subscriber<? super String> subscriber) {
                String objectKeyTemp = OssManager.getInstance().toObjectKey(objectKey);
                subscriber.onNext(OssManager.getInstance().presignPrivateUrl(objectKeyTemp));
            }
        }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                Picasso.with(VerifyCompanyActivity.this).load(s).placeholder(R.drawable.big_default_image).into(view);
            }
        });

    }

    /**
     * Called after every input change: name edits, expiry toggles, date picks, image picks, close
     * taps, upload success and email changes.
     */
    private void checkSubmitState() {
        // Submit is enabled only when all of these hold: an email is set, each image has either
        // a server object key or a local path, the company name is non-empty, and a "specified"
        // expiry has a date above zero. A local path counts even while its upload is still running
        // or has failed, so verifySubmit re-checks the upload states on click.
        if (mInfo == null || StringUtils2.isEmpty(mInfo.getEmail())
                || ((StringUtils2.isEmpty(mBusinessObjectKey) && StringUtils2.isEmpty(mBusinessLicensePath)))
                || ((StringUtils2.isEmpty(mAuthorizationObjectKey) && StringUtils2.isEmpty(mAuthorizationPath)))
                || TextUtils.isEmpty(mCompanyNameEdit.getText())
                || (EXPIRE_TYPE_SPECIFIED.equals(mExpireType) && mExpireTime <= 0)) {
            // Clickability and background are always switched together, so the button looks
            // disabled whenever taps are ignored.
            mSubmit.setClickable(false);
            mSubmitBg.setImageResource(R.drawable.verify_company_cannot_click_bg);
        } else {
            mSubmit.setClickable(true);
            mSubmitBg.setImageResource(R.drawable.setting_login_btn_bg);
        }

    }

    /**
     * Shows the page loading state. On error the fail page is shown, and its retry listener,
     * registered in initView through initStateView, calls this method again.
     */
    private void getVerifyCompanyInfo() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getVerifyCompanyInfo().subscribe(new LifecycleSubscriber<BaseResult<VerifyCompanyInfo>>(this) {
            @Override
            public void onNext(BaseResult<VerifyCompanyInfo> baseResult) {
                super.onNext(baseResult);
                showPageSuccess();
                // The fetched record replaces mInfo before bindData runs, because bindData and
                // checkSubmitState both read it.
                mInfo = baseResult.getData();
                bindData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showPageFail();
            }
        }
        );

    }

    private void initView() {
        mEmailAddress = (TextView) findViewById(R.id.email_address);
        mSendEmail = (TextView) findViewById(R.id.send_email);
        mAuthorization = (ImageView) findViewById(R.id.authorization_image);

        mCompanyNameEdit = (EditText) findViewById(R.id.company_name_edit);
        // Text changes are capped at COMPANY_NAME_LENGTH, which is 100. super.afterTextChanged
        // runs first, so the limit is applied before checkSubmitState reads the text.
        mCompanyNameEdit.addTextChangedListener(new LengthLimitWatcher(COMPANY_NAME_LENGTH) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkSubmitState();
            }
        });
        mLongTimeCheck = (ImageView) findViewById(R.id.long_time_check);
        mSpecificTimeCheck = (ImageView) findViewById(R.id.specific_time_check);
        mExpireContainer = findViewById(R.id.expire_time_container);
        mExpireText = (TextView) findViewById(R.id.expire_time_text);
        mExpireDivider = findViewById(R.id.expire_time_divider);

        // A tap is ignored when the long type is already selected. Otherwise the date row is
        // hidden. mExpireTime is kept, so switching back to specified restores the earlier date.
        mLongTimeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EXPIRE_TYPE_LONG.equals(mExpireType)) {
                    mLongTimeCheck.setImageResource(R.drawable.company_verify_checked);
                    mSpecificTimeCheck.setImageResource(R.drawable.company_verify_uncheck);
                    mExpireType = EXPIRE_TYPE_LONG;
                    mExpireContainer.setVisibility(View.GONE);
                    mExpireDivider.setVisibility(View.GONE);
                    checkSubmitState();
                }
            }
        });

        mSpecificTimeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EXPIRE_TYPE_SPECIFIED.equals(mExpireType)) {
                    mLongTimeCheck.setImageResource(R.drawable.company_verify_uncheck);
                    mSpecificTimeCheck.setImageResource(R.drawable.company_verify_checked);
                    mExpireType = EXPIRE_TYPE_SPECIFIED;
                    mExpireContainer.setVisibility(View.VISIBLE);
                    mExpireDivider.setVisibility(View.VISIBLE);
                    checkSubmitState();
                }
            }
        });

        // Opens a date picker. Its range starts tomorrow (today plus one day) and ends at a fixed
        // upper bound. Months are passed 1-based, so Calendar's zero-based month gets 1 added.
        mExpireContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cn.qqtheme.framework.picker.DatePicker picker = new cn.qqtheme.framework.picker.DatePicker(VerifyCompanyActivity.this);
                final Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                picker.setRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                picker.setRangeEnd(2100, 12, 31);
                // An existing date is preselected. The same calendar then carries that date's time
                // of day into onDatePicked.
                if (mExpireTime != 0) {
                    calendar.setTimeInMillis(mExpireTime);
                    picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                }

                picker.setOnDatePickListener(new cn.qqtheme.framework.picker.DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The picker's 1-based month is converted back by subtracting 1, so "5"
                        // becomes Calendar month 4. Only the date fields are set; the time of day
                        // is whatever the calendar held when the picker opened.
                        calendar.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
                        Logger.debug("choose_date", "year=" + year + ",month=" + month + ",day=" + day);
                        Logger.debug("choose_date", String.valueOf(calendar.getTimeInMillis()));
                        mExpireTime = calendar.getTimeInMillis();
                        // The picker's strings are shown as given, not padded the way bindData
                        // formats the date.
                        mExpireText.setText(year + "-" + month + "-" + day);
                        checkSubmitState();
                    }
                });
                picker.show();

            }
        });

        mBusinessLicense = (ImageView) findViewById(R.id.business_license_image);
        mBusinessLicenseUpload = findViewById(R.id.business_license_upload);
        mBusinessLicenseUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery filtered to images. The chosen image comes back in
                // onActivityResult under this request code.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_BUSINESS_LICENSE);
            }
        });
        mBusinessLicenseClose = findViewById(R.id.business_license_close);
        mBusinessLicenseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both the key and the path makes checkSubmitState treat the license as
                // missing. Picking is enabled again.
                mBusinessLicenseClose.setVisibility(View.GONE);
                mBusinessLicense.setVisibility(View.GONE);
                mBusinessLicenseUpload.setClickable(true);
                mBusinessObjectKey = "";
                mBusinessLicensePath = "";
                checkSubmitState();
            }
        });
        mBusinessProgress = (UploadImageProgress) findViewById(R.id.business_license_progress);
        // Gives the progress ring a radius of 25 dp, converted to pixels.
        mBusinessProgress.setRadius(StringUtils2.dpToPx(25.0F));
        mBusinessFailed = findViewById(R.id.business_license_failed);
        // Retry re-uploads the local path kept from the last pick, using the same progress, failed
        // and close views.
        mBusinessFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBusinessFailed.setVisibility(View.GONE);
                mBusinessUploadState = UPLOAD_STATE_IN_PROCESS;
                upload(mBusinessLicensePath, mBusinessProgress, mBusinessFailed, mBusinessLicenseClose, true);
            }
        });

        mAuthorizationUpload = findViewById(R.id.authorization_upload);
        mAuthorizationUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_AUTHORIZATION);
            }
        });
        mAuthorizationClose = findViewById(R.id.authorization_close);
        mAuthorizationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the license close handler: both the key and the path are cleared, so the
                // image counts as missing.
                mAuthorizationClose.setVisibility(View.GONE);
                mAuthorization.setVisibility(View.GONE);
                mAuthorizationUpload.setClickable(true);
                mAuthorizationObjectKey = "";
                mAuthorizationPath = "";
                checkSubmitState();
            }
        });
        mAuthorizationProgress = (UploadImageProgress) findViewById(R.id.authorization_progress);
        mAuthorizationProgress.setRadius(StringUtils2.dpToPx(25.0F));
        mAuthorizationFailed = findViewById(R.id.authorization_failed);
        // Retry for the authorization image, with isBusiness false so the callbacks update the
        // authorization fields.
        mAuthorizationFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuthorizationFailed.setVisibility(View.GONE);
                mAuthorizationUploadState = UPLOAD_STATE_IN_PROCESS;
                upload(mAuthorizationPath, mAuthorizationProgress, mAuthorizationFailed, mAuthorizationClose, false);
            }
        });


        mSubmit = (TextView) findViewById(R.id.submit_verify_company);
        // checkSubmitState only decides whether the button is clickable. verifySubmit still blocks
        // a submission while an upload is running or after one has failed.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifySubmit()) applyVerify();
            }
        });
        mSubmitBg = (ImageView) findViewById(R.id.submit_bg_container);
        mScrollView= (ScrollView) findViewById(R.id.scroll_view);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputPaddingListener(mScrollView));
        // The state view's retry tap fetches the record again.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCompanyInfo();
            }
        });

    }

    /**
     * The IN_PROCESS check comes first. So when one image is uploading and the other has failed,
     * the "uploading" toast is shown. Two NONE states pass.
     */
    private boolean verifySubmit() {
        boolean canSubmit = true;
        if (mBusinessUploadState == UPLOAD_STATE_IN_PROCESS || mAuthorizationUploadState == UPLOAD_STATE_IN_PROCESS) {
            canSubmit = false;
            UiUtils.showToast(this, "图片上传中，请稍等");
        } else if (mBusinessUploadState == UPLOAD_STATE_FAILED || mAuthorizationUploadState == UPLOAD_STATE_FAILED) {
            canSubmit = false;
            UiUtils.showToast(this, "图片上传失败");
        }
        return canSubmit;
    }

    /**
     * Shows the loading dialog, then submits the name, both object keys and the expiry type.
     * Seconds are sent only for the specified type, otherwise null. For example, 86400000 ms is
     * sent as 86400.
     */
    private void applyVerify() {
        LoadingManager.getInstance().show(this);

        HttpManager.getInstance().getApiManagerProxy().verifyCompany(
                mCompanyNameEdit.getEditableText().toString(),
                mBusinessObjectKey,
                mAuthorizationObjectKey,
                mExpireType,
                mExpireType.equals(EXPIRE_TYPE_SPECIFIED) ? mExpireTime / 1000 : null
        ).subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(VerifyCompanyActivity.this);
                        Intent data = new Intent();
                        data.putExtra("verify_state", "inProcess");
                        // On success the activity finishes with RESULT_CANCELED and a verify_state
                        // extra of "inProcess" for the caller.
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the loading dialog is dismissed and the form is left unchanged,
                        // so the user can tap submit again.
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(VerifyCompanyActivity.this);
                    }
                }
        );
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("企业认证");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any result that carries a data Intent is routed by its
        // request code.
        if (data != null) {
            if (requestCode == REQUEST_CODE_BUSINESS_LICENSE) {
                Uri uri = data.getData();
                // The old key is cleared, so only the key from the new upload can be submitted.
                // The state is set to IN_PROCESS before the upload starts, so verifySubmit blocks
                // until the upload finishes.
                mBusinessObjectKey = "";
                mBusinessLicensePath = FileNameUtils.getPath(this, uri);
                mBusinessLicense.setVisibility(View.VISIBLE);
                mBusinessLicenseUpload.setClickable(false);
                Picasso.with(this).load(new File(mBusinessLicensePath)).into(mBusinessLicense);
                mBusinessUploadState = UPLOAD_STATE_IN_PROCESS;
                checkSubmitState();
                upload(mBusinessLicensePath, mBusinessProgress, mBusinessFailed, mBusinessLicenseClose, true);
            } else if (requestCode == REQUEST_CODE_AUTHORIZATION) {
                Uri uri = data.getData();
                // The authorization pick follows the same steps as the license pick: show the
                // image, lock picking, mark IN_PROCESS, then upload with isBusiness false.
                mAuthorizationPath = FileNameUtils.getPath(this, uri);
                mAuthorization.setVisibility(View.VISIBLE);
                mAuthorizationUpload.setClickable(false);
                Picasso.with(this).load(new File(mAuthorizationPath)).into(mAuthorization);
                mAuthorizationUploadState = UPLOAD_STATE_IN_PROCESS;
                checkSubmitState();
                upload(mAuthorizationPath, mAuthorizationProgress, mAuthorizationFailed, mAuthorizationClose, false);
            } else if (requestCode == REQUEST_CODE_EDIT_EMAIL) {
                // The returned "EMAIL" extra updates the label, mInfo and UserManager. The button
                // is switched to sending, and checkSubmitState then sees a non-empty email.
                String email = data.getStringExtra("EMAIL");
                mEmailAddress.setText(email);
                mInfo.setEmail(email);
                UserManager.getInstance().setEmail(email);

                mSendEmail.setText("发送");
                mSendEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCompanyAuthorization();
                    }
                });
                checkSubmitState();

            }


        }
    }

    /**
     * The button is disabled during the request. A failure re-enables it. A success starts a
     * 60-second countdown, and mEmailCountDown re-enables the button when it ends.
     */
    private void sendCompanyAuthorization() {
        mSendEmail.setClickable(false);
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().sendCompanyAuthorization()
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        super.onNext(baseResult);
                        UiUtils.showToast(VerifyCompanyActivity.this, "发送成功");
                        LoadingManager.getInstance().dismiss(VerifyCompanyActivity.this);
                        mCount = 60;
                        mHandler.post(mEmailCountDown);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSendEmail.setClickable(true);
                        LoadingManager.getInstance().dismiss(VerifyCompanyActivity.this);
                        UiUtils.showToast(VerifyCompanyActivity.this, "发送失败，请稍后重试");
                    }
                });
    }

    /**
     * Decrements before displaying. The first run, posted right away, shows 59, and each later run
     * follows one second after the previous one. After 0 has been shown, the next run reaches -1,
     * restores the send label and stops reposting, about 60 seconds after the send succeeded.
     */
    private Runnable mEmailCountDown = new Runnable() {
        @Override
        public void run() {
            mCount--;
            if (mCount < 0) {
                mSendEmail.setClickable(true);
                mSendEmail.setText("发送");
            } else {
                mSendEmail.setText("重新发送(" + mCount + "s)");
                mHandler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Builds an object name, decodes the file with a bound of 1440, applies any EXIF rotation and
     * encodes it to JPEG bytes, then uploads. All of this runs on the caller's thread, which is
     * the UI thread for every caller here. Progress, failure and success are each posted to the UI
     * thread, and isBusiness picks the fields to update.
     */
    public void upload(final String path, final UploadImageProgress progress,
                       final View failedView, final View closeView, final boolean isBusiness) {
        progress.setVisibility(View.VISIBLE);
        progress.setSwipeRotation(0);
        // The object name is "authentic/user/", the user id, the current epoch seconds and a
        // generated key, joined by slashes.
        final String fileName = "authentic/user/" + UserManager.getInstance().getUserId() + "/" + System.currentTimeMillis() / 1000
                + "/" + OssManager.getInstance().generateObjectKey();
        Bitmap bitmap = ImageUtil.decodeSampledFile(path, 1440);
        int rotation = ImageUtil.readExifRotation(path);
        if (rotation != 0) bitmap = ImageUtil.rotate(bitmap, rotation);
        byte[] bytes = ImageUtil.toJpegBytes(bitmap);
        // The bitmap is recycled once its JPEG bytes exist, because the upload only uses the
        // bytes.
        bitmap.recycle();
        OssManager.getInstance().uploadBytes(true, bytes, fileName, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fraction sent so far becomes degrees on the ring. For example, 512
                        // of 2048 bytes gives 0.25, which is 90 degrees.
                        float percent = (float) currentSize / (float) totalSize;
                        progress.setSwipeRotation((int) (360 * percent));
                    }
                });
            }

        }, new OssManager.UploadCallback() {
            @Override
            public void onFailure2() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isBusiness) {
                            mBusinessUploadState = UPLOAD_STATE_FAILED;
                        } else {
                            mAuthorizationUploadState = UPLOAD_STATE_FAILED;
                        }
                        failedView.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onSuccess2(final String objectName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        closeView.setVisibility(View.VISIBLE);
                        if (isBusiness) {
                            mBusinessUploadState = UPLOAD_STATE_SUCCESS;
                            mBusinessObjectKey = objectName;
                        } else {
                            mAuthorizationUploadState = UPLOAD_STATE_SUCCESS;
                            mAuthorizationObjectKey = objectName;
                        }
                        checkSubmitState();
                    }
                });
            }

        }, null);

    }
}
