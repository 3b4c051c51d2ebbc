/*
 * Hosts a verification form for one industry, where each row (company, industry, skill level,
 * skill proof, credential, resume) is backed by its own item object built from the industry id. On
 * create it reads the verified flag and the industry from the launching Intent, builds the items,
 * wires the rows, then either loads the server's verify record or calls onSubmitSuccess on every
 * item to fill the form. Row taps hand off to the items, results come back through
 * onActivityResult, and each change re-checks whether the submit button may be enabled. Submitting
 * sends every item's value in one request, and leaving an unsubmitted form with data offers a
 * save-or-discard dialog.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.verify.view2.VerifiedView;
import com.evrolio.android.verify.certify.CompanyVerifyItem;
import com.evrolio.android.verify.certify.CredentialVerifyItem;
import com.evrolio.android.verify.certify.ResumeVerifyItem;
import com.evrolio.android.verify.certify.SkillProofVerifyItem;
import com.evrolio.android.verify.certify.SkillVerifyItem;
import com.evrolio.android.verify.view.ability.AbilityLevelView;
import com.evrolio.android.verify.view.ability.AbilityNameView;
import com.evrolio.android.verify.view.ability.AbilityTitleView;
import com.evrolio.android.verify.view.ability.ThirdPartVerifyView;
import com.evrolio.android.verify.view.ability.UploadImageView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.dialog.SaveDraftDialog;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class VerifyActivity extends BaseTitleActivity implements VerifiedView {


    /**
     * Consecutive request codes starting at 4097; onActivityResult matches results against them,
     * so a code handled there must stay equal to the one used when the matching screen is started.
     */
    public static final int REQUEST_CODE_NAME = 4097;
    public static final int REQUEST_CODE_POSITION = 4098;
    public static final int REQUEST_CODE_CITY = 4099;
    public static final int REQUEST_CODE_REGION = 4100;
    public static final int REQUEST_CODE_COMPANY = 4101;
    public static final int REQUEST_CODE_INDUSTRY = 4102;
    public static final int REQUEST_CODE_SKILL = 4103;
    public static final int REQUEST_CODE_SKILL_CERTIFY = 4104;
    public static final int REQUEST_CODE_ID_CERTIFY = 4105;
    public static final int REQUEST_CODE_BUSINESS_CARD = 4106;
    public static final int REQUEST_CODE_CREDENTIAL = 4107;
    public static final int REQUEST_CODE_THIRD_PART = 4108;
    public static final int REQUEST_CODE_RESUME = 4109;
    /**
     * Read from the "has_verified" extra, defaulting to false; it picks the server load over the
     * local fill in onCreate and lets onBackPressed skip the draft dialog.
     */
    private boolean mHasVerified = false;


    private View mCompanyContainer, mIndustryContainer, mSkillContainer, mCertifySkill, mCredentialContainer, mResumeContainer;
    private TextView mCompanyText, mIndustryText, mSkillText, mCertifySkillText, mCredentialText, mResumeText;
    private TextView mCompanyTitle, mIndustryTitle, mSkillTitle, mCertifySkillTitle, mCredentialTitle, mResumeTitle;
    private TextView mSubmit;


    /**
     * Taken from the "industry" extra and dereferenced without a null check in initPresenter,
     * initIndustry and applyVerify, so callers must always pass a non-null Industry.
     */
    private Industry mIndustry;

    private AbilityNameView mCompanyPresenter;
    private AbilityLevelView mSkillPresenter;
    private AbilityTitleView mCertifierPresenter;
    private ThirdPartVerifyView mCredentialPresenter;
    private UploadImageView mResumePresenter;

    /**
     * Stays null until getVerifyInfo succeeds, and may still be null if the response carries no
     * data; every reader checks it before using the verify state.
     */
    private AbilityVerifyInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // Must run before the next two calls, because both read mIndustry and creating the items
        // needs its id.
        getIntentData();
        initPresenter();
        initView();
        setTitle();
        // Verified users see the server record; otherwise the form is filled by the items'
        // onSubmitSuccess calls, with no network request.
        if (mHasVerified) {
            getVerifyInfo();
        } else {
            readFromLocal();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        initCompany();
        initIndustry();
        initSkill();
        initCertifySkill();
        initCredential();
        initResume();
        mSubmit = (TextView) findViewById(R.id.verify_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyVerify();
            }
        });
        // Starts disabled; only setSubmitState, run after data is shown or a row result returns,
        // can enable it.
        mSubmit.setClickable(false);
        // Retry handler for the failed-page state shown by getVerifyInfo, so a failed load can be
        // requested again.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyInfo();
            }
        });
    }

    /**
     * Shows the loading overlay, then sends all item values in one request; on success it
     * dismisses the overlay, calls onSubmitFail on every item through clearLocal, and shows the
     * success dialog, while on error it only dismisses the overlay and leaves the form as it was.
     */
    private void applyVerify() {
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .shopApplyVerifyV2(mCompanyPresenter.getAbilityName(), mIndustry.getIndustry_id(), mSkillPresenter.getAbilityLevel(), mSkillPresenter.getLevelIndex(),
                        mCertifierPresenter.getAbilityTitle(), mCredentialPresenter.getThirdPartUrl(), mResumePresenter.getUploadToken())
                .subscribe(new LifecycleSubscriber(this) {
                    public void onResult(BaseResult baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(VerifyActivity.this);
                        clearLocal();
                        createPublishSuccessDialog().show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(VerifyActivity.this);
                    }

                    // The subscriber receives untyped items, so each is cast to BaseResult and
                    // routed to onResult.
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult) o);
                    }
                });
    }

    /**
     * Dismissing this dialog is what ends the activity: it returns result code 0 (the value of
     * Activity.RESULT_CANCELED) with the industry id and a "inProcess" verify_state, then
     * finishes.
     */
    private Dialog createPublishSuccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialod_publish_service_tips);
        UiUtils.setupTransparentDialog(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.putExtra("industry_id", mIndustry.getIndustry_id());
                intent.putExtra("verify_state", "inProcess");
                setResult(0, intent);
                dialog.dismiss();
                finish();
            }
        });
        return dialog;
    }

    private void initCompany() {
        mCompanyText = (TextView) findViewById(R.id.company_text);
        mCompanyTitle = (TextView) findViewById(R.id.verify_company);
        mCompanyContainer = findViewById(R.id.company_container);
        mCompanyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alreadyVerified shows a toast as a side effect, so a tap on a successfully
                // verified record gives feedback instead of opening the item.
                if (!alreadyVerified()) {
                    mCompanyPresenter.submit();
                }
            }
        });
    }

    private void initIndustry() {
        mIndustryText = (TextView) findViewById(R.id.industry_text);
        mIndustryTitle = (TextView) findViewById(R.id.verify_industry);
        mIndustryContainer = findViewById(R.id.industry_container);
        // The industry row gets a name but no click listener, so it stays fixed to the industry
        // passed in.
        mIndustryText.setText(mIndustry.getName());
    }

    private void initSkill() {
        mSkillText = (TextView) findViewById(R.id.skill_text);
        mSkillTitle = (TextView) findViewById(R.id.verify_skill);
        mSkillContainer = findViewById(R.id.verify_skill_container);
        mSkillContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alreadyVerified()) {
                    return;
                }
                // The industry id is passed again here so the level choice applies to the same
                // industry the items were built for.
                mSkillPresenter.setAbilityLevel(mIndustry.getIndustry_id());
            }
        });
    }

    private void initCertifySkill() {
        mCertifySkillText = (TextView) findViewById(R.id.certify_skill_text);
        mCertifySkillTitle = (TextView) findViewById(R.id.verify_skill_certify);
        mCertifySkill = findViewById(R.id.certify_skill_container);
        mCertifySkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCertifierPresenter.submit();
            }
        });

    }

    private void initCredential() {
        mCredentialText = (TextView) findViewById(R.id.credential_text);
        mCredentialTitle = (TextView) findViewById(R.id.verify_credential);
        mCredentialContainer = findViewById(R.id.credential_view);
        mCredentialContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alreadyVerified()) {
                    mCredentialPresenter.submit();
                }
            }
        });
    }

    private void initResume() {
        mResumeText = (TextView) findViewById(R.id.resume_text);
        mResumeTitle = (TextView) findViewById(R.id.verify_resume);
        mResumeContainer = findViewById(R.id.resume_view);
        mResumeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alreadyVerified()) {
                    mResumePresenter.submit();
                }
            }
        });
    }


    private void getIntentData() {
        mHasVerified = getIntent().getBooleanExtra("has_verified", false);
        mIndustry = getIntent().getParcelableExtra("industry");
    }

    /**
     * With forwardResult set, FLAG_ACTIVITY_FORWARD_RESULT makes any result set here go to the
     * activity that started the caller instead of to the caller.
     */
    public static void start(Context context, boolean hasVerified, Industry mIndustry, boolean forwardResult) {
        Intent intent = new Intent(context, VerifyActivity.class);
        intent.putExtra("has_verified", hasVerified);
        intent.putExtra("industry", mIndustry);
        if (forwardResult) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        context.startActivity(intent);
    }

    /**
     * Used when the caller wants the result that createPublishSuccessDialog sets after a
     * successful submit.
     */
    public static void startForResult(Activity activity, boolean hasVerified, Industry mIndustry, int requestCode) {
        Intent intent = new Intent(activity, VerifyActivity.class);
        intent.putExtra("has_verified", hasVerified);
        intent.putExtra("industry", mIndustry);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Each item is built with this activity and the industry id; the rest of the class only talks
     * to them through their interfaces.
     */
    private void initPresenter() {
        mSkillPresenter = new SkillVerifyItem(this, mIndustry.getIndustry_id());
        mCompanyPresenter = new CompanyVerifyItem(this, mIndustry.getIndustry_id());
        mCertifierPresenter = new SkillProofVerifyItem(this, mIndustry.getIndustry_id());
        mCredentialPresenter = new CredentialVerifyItem(this, mIndustry.getIndustry_id());
        mResumePresenter = new ResumeVerifyItem(this, mIndustry.getIndustry_id());
    }

    public void getVerifyInfo() {
        showPageLoading();
        // Sets the page to loading first; success shows the page and binds the data, failure shows
        // the failed state whose retry listener calls this method again.
        HttpManager.getInstance().getApiManagerProxy().getVerifyInfoV2(mIndustry.getIndustry_id())
                .subscribe(new LifecycleSubscriber(this) {
                    public void onResult(BaseResult<AbilityVerifyInfo> infoBaseResult) {
                        super.onNext(infoBaseResult);
                        showPageSuccess();
                        mInfo = infoBaseResult.getData();
                        bindData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showPageFail();
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((BaseResult) o);
                    }
                });
    }

    /**
     * Items are bound before initText because initText reads their values; the state switch runs
     * last so that, for "inProcess" or "success", it overrides the submit button that
     * setSubmitState inside initText may have just enabled.
     */
    private void bindData() {
        mCompanyPresenter.bindInfo(mInfo);
        mSkillPresenter.bindInfo(mInfo);
        mCertifierPresenter.bindInfo(mInfo);
        mCredentialPresenter.bindInfo(mInfo);
        mResumePresenter.bindInfo(mInfo);
        initText();
        switchViewStateByVerifyState();
    }

    /**
     * Only "inProcess" and "success" change the rows; any other state, or a null record, keeps
     * them clickable with their default colours.
     */
    private void switchViewStateByVerifyState() {
        if (mInfo != null) {
            if ("inProcess".equals(mInfo.getVerify_state())) {
                setLineVerifingState(mCompanyContainer, mCompanyTitle, mCompanyText);
                setLineVerifingState(mSkillContainer, mSkillTitle, mSkillText);
                setLineVerifingState(mIndustryContainer, mIndustryTitle, mIndustryText);
                setLineVerifingState(mCertifySkill, mCertifySkillTitle, mCertifySkillText);
                setLineVerifingState(mCredentialContainer, mCredentialTitle, mCredentialText);
                setLineVerifingState(mResumeContainer, mResumeTitle, mResumeText);
                // For a pending record the button is greyed to half opacity and disabled, with the
                // pending text on it.
                mSubmit.setAlpha(0.5f);
                mSubmit.setClickable(false);
                mSubmit.setText("认证中，2~3个工作日");
            } else if ("success".equals(mInfo.getVerify_state())) {
                setLineVerifySuccess(mCompanyContainer, mCompanyTitle, mCompanyText);
                setLineVerifySuccess(mSkillContainer, mSkillTitle, mSkillText);
                setLineVerifySuccess(mIndustryContainer, mIndustryTitle, mIndustryText);
                setLineVerifySuccess(mCertifySkill, mCertifySkillTitle, mCertifySkillText);
                setLineVerifySuccess(mCredentialContainer, mCredentialTitle, mCredentialText);
                setLineVerifySuccess(mResumeContainer, mResumeTitle, mResumeText);
                // A successful record keeps the button at full opacity but still not clickable, so
                // it reads as a status rather than an action.
                mSubmit.setAlpha(1f);
                mSubmit.setClickable(false);
                mSubmit.setText("认证成功");
            }
        }

    }

    /**
     * Returns true only for a loaded record whose state equals "success", and then also shows the
     * already_verified toast, so callers only need to return early.
     */
    private boolean alreadyVerified() {
        if (null != mInfo && "success".equals(mInfo.getVerify_state())) {
            UiUtils.showToast(this, R.string.already_verified);
            return true;
        }
        return false;
    }

    /**
     * Greys a row out with opaque light-grey ARGB colours and disables its container.
     */
    private void setLineVerifingState(View container, TextView tvTitle, TextView content) {
        container.setClickable(false);
        tvTitle.setTextColor(0xffc6c6c6);
        content.setTextColor(0xffd7d7d7);
        content.setHintTextColor(0xffd7d7d7);
    }

    /**
     * Disables the row like the pending state, but keeps the dark text colours of an editable row.
     */
    private void setLineVerifySuccess(View container, TextView tvTitle, TextView content) {
        container.setClickable(false);
        tvTitle.setTextColor(0xff333333);
        content.setTextColor(0xff333333);
        content.setHintTextColor(0xff999999);
    }

    private void setLineNotVerifiedState(View container, TextView tvTitle, TextView content) {
        container.setClickable(true);
        tvTitle.setTextColor(0xff333333);
        content.setTextColor(0xff333333);
        content.setHintTextColor(0xff999999);

    }



    /**
     * Calls onSubmitSuccess on every item, then refreshes the row texts and submit state from
     * whatever values the items now hold.
     */
    private void readFromLocal() {
        mCompanyPresenter.onSubmitSuccess();
        mSkillPresenter.onSubmitSuccess();
        mCertifierPresenter.onSubmitSuccess();
        mCredentialPresenter.onSubmitSuccess();
        mResumePresenter.onSubmitSuccess();
        initText();

    }

    /**
     * Each row text is only replaced when the item has a value, so layout defaults and hints stay
     * in place for empty rows; ends by recomputing the submit button state.
     */
    public void initText() {
        if (!StringUtils2.isEmpty(mCompanyPresenter.getAbilityName())) {
            mCompanyText.setText(mCompanyPresenter.getAbilityName());
        }
        if (mIndustry != null) {
            mIndustryText.setText(mIndustry.getName());
        }
        if (!StringUtils2.isEmpty(mSkillPresenter.getAbilityLevel())) {
            mSkillText.setText(mSkillPresenter.getAbilityLevel());
        }
        if (mCertifierPresenter.isValid()) {
            mCertifySkillText.setText(R.string.already_write);
        }
        if (!ListUtils.isEmpty(mCredentialPresenter.getThirdPartItems())) {
            mCredentialText.setText("已上传");
        }
        if (!ListUtils.isEmpty(mResumePresenter.getUploadImages())) {
            mResumeText.setText("已上传");
        }
        setSubmitState();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent is ignored entirely, so the returned screen's result code does not
        // affect the form.
        if (data != null) {
            if (requestCode == REQUEST_CODE_COMPANY) {
                mCompanyPresenter.parseIntent(data);
                // Unlike initText, the company text is set even when the parsed name is empty.
                mCompanyText.setText(mCompanyPresenter.getAbilityName());
                setSubmitState();
            } else if (requestCode == REQUEST_CODE_SKILL) {
                mSkillPresenter.parseIntent(data);
                mSkillText.setText(mSkillPresenter.getAbilityLevel());
                setSubmitState();
            } else if (requestCode == REQUEST_CODE_SKILL_CERTIFY) {
                mCertifierPresenter.parseIntent(data);
                if (mCertifierPresenter.isValid()) {
                    mCertifySkillText.setText(R.string.already_write);
                }
                setSubmitState();
            } else if (requestCode == REQUEST_CODE_ID_CERTIFY) {
            } else if (requestCode == REQUEST_CODE_CREDENTIAL) {
                mCredentialPresenter.parseIntent(data);
                // The label is set to an empty string when the list is empty, clearing an earlier
                // uploaded label; this branch and the resume branch do not call setSubmitState.
                mCredentialText.setText(ListUtils.isEmpty(mCredentialPresenter.getThirdPartItems()) ? "" : "已上传");
            } else if (requestCode == REQUEST_CODE_RESUME) {
                mResumePresenter.parseIntent(data);
                mResumeText.setText(ListUtils.isEmpty(mResumePresenter.getUploadImages()) ? "" : "已上传");
            }

        }
    }


    /**
     * Full opacity and clickable when verifySubmitContent passes, otherwise half opacity and not
     * clickable.
     */
    private void setSubmitState() {
        if (verifySubmitContent()) {
            mSubmit.setAlpha(1f);
            mSubmit.setClickable(true);
        } else {
            mSubmit.setAlpha(0.5f);
            mSubmit.setClickable(false);
        }
    }

    /**
     * Never allows submit once the record's state is "success". Otherwise it requires a company
     * name, an industry, a skill level and a valid skill-proof item; credential and resume are
     * optional. For example, with mInfo null, a name set, a level set and the proof valid, it
     * returns true; the same values with state "success" return false.
     */
    private boolean verifySubmitContent() {
        if (null == mInfo || !"success".equals(mInfo.getVerify_state())) {
            if (!StringUtils2.isEmpty(mCompanyPresenter.getAbilityName())
                    && null != mIndustry
                    && !StringUtils2.isEmpty(mSkillPresenter.getAbilityLevel())
                    && mCertifierPresenter.isValid()) {
                return true;
            }
        }
        return false;
    }


    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftText("开启自由职业生涯");
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public boolean hasVerified() {
        return mHasVerified;
    }

    @Override
    public void onBackPressed() {
        // Verified users always leave directly, and so does an unverified user whose items are all
        // invalid; only an unverified form holding some data raises the dialog.
        if (hasVerified()) {
            super.onBackPressed();
        } else {
            if (!hasData()) {
                super.onBackPressed();
            } else {
                final SaveDraftDialog saveDraftDialog = new SaveDraftDialog(this);
                saveDraftDialog.setSaveDraftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The save choice calls openPicker on every item through save() before
                        // finishing, while the other choice calls onSubmitFail on every item
                        // through clearLocal; both dismiss the dialog before finish.
                        save();
                        saveDraftDialog.dismiss();
                        finish();
                    }
                });
                saveDraftDialog.setNotSaveDraftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearLocal();
                        saveDraftDialog.dismiss();
                        finish();
                    }
                });
                saveDraftDialog.show();
            }
        }
    }

    /**
     * True when any single item reports isValid, so one filled row is enough to trigger the draft
     * dialog.
     */
    private boolean hasData() {
        return mCompanyPresenter.isValid() || mSkillPresenter.isValid() || mCredentialPresenter.isValid() || mResumePresenter.isValid() || mCertifierPresenter.isValid();
    }

    /**
     * Calls onSubmitFail on all five items; used both after a successful submit and when the user
     * declines to save on back.
     */
    private void clearLocal() {
        mCompanyPresenter.onSubmitFail();
        mSkillPresenter.onSubmitFail();
        mCertifierPresenter.onSubmitFail();
        mCredentialPresenter.onSubmitFail();
        mResumePresenter.onSubmitFail();

    }

    /**
     * Calls openPicker on all five items in a fixed order; it runs only from the save-draft choice
     * in onBackPressed.
     */
    private void save() {
        mCompanyPresenter.openPicker();
        mSkillPresenter.openPicker();
        mCertifierPresenter.openPicker();
        mCredentialPresenter.openPicker();
        mResumePresenter.openPicker();
    }
}
