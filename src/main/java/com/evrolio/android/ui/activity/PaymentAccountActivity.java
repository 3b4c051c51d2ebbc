/*
 * Lets the user enter or replace the Alipay withdraw account and real name. When the caller says
 * an account is already bound, the existing card is read from WithdrawCardCache, or fetched and
 * then cached, and shown as field hints. Leaving a field empty keeps the stored value. The title
 * bar's finish button validates the form, submits the account with type "alipay" and the user
 * token, writes the result into the cache, and returns a "has_bind_withdraw_account" extra before
 * finishing.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.WithdrawCard;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.storage.WithdrawCardCache;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class PaymentAccountActivity extends BaseTitleActivity {

    private static final int MAX_ACCOUNT_LENGTH = 50;
    private static final int MAX_REAL_NAME_LENGTH = 50;

    private EditText mAccountEdit;

    private TextView mAccountText;
    private TextView mConfirmAccountText;
    private EditText mRealNameEdit;
    private boolean mHasBind;
    private WithdrawCard mWithdrawCard;


    /**
     * Shows the stored values as hints, not text, so an untouched field stays empty and
     * verifyInput and bindWithdrawAccount fall back to the card. The name hint is set only when
     * the account is also present.
     */
    private void bindData() {
        if (mWithdrawCard != null && !StringUtils2.isEmpty(mWithdrawCard.getAccount())) {
            mAccountEdit.setHint(mWithdrawCard.getAccount());
            if (!StringUtils2.isEmpty(mWithdrawCard.getTruename())) {
                mRealNameEdit.setHint(mWithdrawCard.getTruename());
            }
        }
    }

    /**
     * Shows the loading overlay and sends the bind request. The overlay is dismissed both on error
     * and on success.
     */
    private void bindWithdrawAccount() {
        if (verifyInput()) {
            LoadingManager.getInstance().show(this);
            // verifyInput has already passed, so an empty field here means mWithdrawCard exists
            // with a non-empty value. For example, an empty account field with a card account of
            // "a" submits "a".
            final String bindAccount = StringUtils2.isEmpty(mAccountEdit.getEditableText().toString()) ?
                    mWithdrawCard.getAccount() : mAccountEdit.getEditableText().toString();
            final String bindTrueName = StringUtils2.isEmpty(mRealNameEdit.getEditableText().toString()) ?
                    mWithdrawCard.getTruename() : mRealNameEdit.getEditableText().toString();
            HttpManager.getInstance().getApiManagerProxy().bindWithdrawAccount(bindAccount, bindTrueName, "alipay",
                    UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult>(this) {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingManager.getInstance().dismiss(PaymentAccountActivity.this);
                }

                @Override
                public void onNext(BaseResult baseResult) {
                    handleBindResult(baseResult);
                }

                private void handleBindResult(BaseResult baseResult) {
                    super.onNext(baseResult);
                    // Creates a cache entry if none exists and stores the submitted values, so the
                    // next getWithdrawAccount call reads the cache instead of the network.
                    if (WithdrawCardCache.getInstance().getWithdrawCard() == null) {
                        WithdrawCardCache.getInstance().setWithdrawCard(new WithdrawCard());
                    }
                    WithdrawCardCache.getInstance().getWithdrawCard().setAccount(bindAccount);
                    WithdrawCardCache.getInstance().getWithdrawCard().setTruename(bindTrueName);
                    LoadingManager.getInstance().dismiss(PaymentAccountActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("has_bind_withdraw_account", true);
                    // Callers must read the "has_bind_withdraw_account" extra rather than test
                    // for RESULT_OK.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        }
    }

    private void getIntentData() {
        mHasBind = getIntent().getBooleanExtra("has_bind_withdraw_account", false);
    }

    /**
     * Reads the card from the cache first, and only asks the server when the cache is empty.
     */
    private void getWithdrawAccount() {
        if (WithdrawCardCache.getInstance().getWithdrawCard() != null) {
            mWithdrawCard = WithdrawCardCache.getInstance().getWithdrawCard();
            bindData();
        } else {
            HttpManager.getInstance().getApiManagerProxy().getWithdrawAccount(UserManager.getInstance()
                    .getUserToken(), "alipay").subscribe(new LifecycleSubscriber<BaseResult<WithdrawCard>>(this) {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(BaseResult<WithdrawCard> result) {
                    handleWithdrawResult(result);
                }

                private void handleWithdrawResult(BaseResult<WithdrawCard> result) {
                    super.onNext(result);
                    // The server's data, which may be null, becomes both the shown card and the
                    // cache entry. bindData tolerates null, and a null cache entry leads to
                    // another fetch next time.
                    mWithdrawCard = result.getData();
                    bindData();
                    WithdrawCardCache.getInstance().setWithdrawCard(mWithdrawCard);
                }
            });
        }
    }

    /**
     * Caps both fields at 50 characters through LengthLimitWatcher.
     */
    private void initView() {
        mAccountText = (TextView) findViewById(R.id.payment_account_text);
        mAccountEdit = (EditText) findViewById(R.id.payment_account_edit);
        UiUtils.appendMaskSuffix(mAccountText, 2);
        mConfirmAccountText = (TextView) findViewById(R.id.confirm_payment_account_text);
        mRealNameEdit = (EditText) findViewById(R.id.payment_real_name);
        mAccountEdit.addTextChangedListener(LengthLimitWatcher.create(MAX_ACCOUNT_LENGTH));
        mRealNameEdit.addTextChangedListener(LengthLimitWatcher.create(MAX_REAL_NAME_LENGTH));
        UiUtils.bindImeActionFocus(mAccountEdit, mRealNameEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_account);
        setTitle();
        getIntentData();
        initView();
        // Existing account data is loaded only when the caller reports a bound account, so a
        // first-time bind starts with an empty form and no card.
        if (mHasBind) {
            getWithdrawAccount();
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("填写支付宝");
        setRightVisibility(true);
        setRightText(R.string.finish_string);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindWithdrawAccount();
            }
        });
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray);
    }

    /**
     * Starts this screen for a result. hasBind controls whether the existing account is loaded as
     * hints.
     */
    public static void startForResult(Activity activity, boolean hasBind, int requestCode) {
        Intent intent = new Intent(activity, PaymentAccountActivity.class);
        intent.putExtra("has_bind_withdraw_account", hasBind);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A field passes if it has text or a stored card value to fall back on. The account is checked
     * first, and only the first failure shows a toast. For example, with both fields empty and no
     * card, only the account toast appears.
     */
    private boolean verifyInput() {
        boolean isVerify = false;
        String account = mAccountEdit.getEditableText().toString();
        String realName = mRealNameEdit.getEditableText().toString();
        if (StringUtils2.isEmpty(account) && (mWithdrawCard == null || StringUtils2.isEmpty(mWithdrawCard
                .getAccount()))) {
            UiUtils.showToast(PaymentAccountActivity.this, R.string.please_input_alipay_account);
        } else if (StringUtils2.isEmpty(realName) && (mWithdrawCard == null || StringUtils2.isEmpty(mWithdrawCard
                .getTruename()))) {
            UiUtils.showToast(PaymentAccountActivity.this, "请填写真实姓名");

        } else {
            isVerify = true;
        }
        return isVerify;
    }
}
