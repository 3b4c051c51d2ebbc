/*
 * Lets the user withdraw a deposit balance to an Alipay account; the amount arrives in the
 * launching intent. On create it fetches the withdrawal methods, puts them into Alipay and WeChat
 * slots by checking isAlipay on the first entry, and selects Alipay. Submit is enabled only when
 * the Alipay entry has an account. Tapping it asks the server to check the withdrawal and, on
 * success, opens ConfirmVerifyDialog. Binding an account goes through PaymentAccountActivity,
 * whose result refreshes the Alipay entry from WithdrawCardCache.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.WithdrawCard;
import com.evrolio.android.network.result.WithdrawPayment;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.storage.WithdrawCardCache;
import com.evrolio.android.ui.dialog.ConfirmVerifyDialog;
import com.evrolio.android.ui.dialog.WithdrawPaymentDialog;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class DepositSendBackActivity extends BaseTitleActivity {
    /**
     * Request code passed by goSetAlipayAccount and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_BIND_ALIPAY = 0x1000;
    private static final String INTENT_KEY_AMOUNT = "AMOUNT";

    private View mPaymentContainer;
    private ImageView mPaymentIcon;
    private TextView mPaymentName;
    private TextView mPaymentAccount;
    private TextView mWithdrawAmountEdit;
    private TextView mSubmit;
    /**
     * Defaults to 0 when the intent carries no amount.
     */
    private double mAmount;
    private WithdrawPayment mSelectedPayment;
    private WithdrawPayment mAliPayment;
    private WithdrawPayment mWeixinPayment;

    public static void start(Context context, double amount) {
        Intent intent = new Intent(context, DepositSendBackActivity.class);
        intent.putExtra(INTENT_KEY_AMOUNT, amount);
        context.startActivity(intent);
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("\u4f59\u989d\u63d0\u73b0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_send_back);
        setTitle();
        getIntentData();
        initView();
        getDepositSendBackPayment();
    }

    private void getIntentData() {
        mAmount = getIntent().getDoubleExtra(INTENT_KEY_AMOUNT, 0);
    }

    /**
     * Enables submit only for a selected entry whose code is "alipay" and whose account is
     * non-empty. The background switch matches the recharge screen: half-transparent when
     * disabled, transparent when enabled.
     */
    private void checkSubmitState() {
        if (mSelectedPayment != null && "alipay".equals(mSelectedPayment.getCode()) && !StringUtils2.isEmpty(mSelectedPayment.getAccount())) {
            mSubmit.setClickable(true);
            mSubmit.setBackgroundColor(0x00FFFFFF);
        } else {
            mSubmit.setClickable(false);
            mSubmit.setBackgroundColor(0x80FFFFFF);
        }
    }

    private void initView() {
        mPaymentContainer = this.findViewById(R.id.payment_container);
        mPaymentIcon = (ImageView) this.findViewById(R.id.payment_icon);
        mPaymentName = (TextView) this.findViewById(R.id.payment_name);
        mPaymentAccount = (TextView) this.findViewById(R.id.payment_account);
        mWithdrawAmountEdit = (TextView) this.findViewById(R.id.recharge_amount);
        // Shows the amount truncated to an int, so 99.8 displays as 99, while the full double is
        // what ConfirmVerifyDialog receives.
        mWithdrawAmountEdit.setText(String.valueOf((int) mAmount));
        mSubmit = (TextView) this.findViewById(R.id.submit_send_back);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSendBack();
            }
        });
        // Runs before any payment has loaded, so submit starts disabled.
        checkSubmitState();
        mPaymentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawPaymentDialog paymentDialog = new WithdrawPaymentDialog(DepositSendBackActivity.this);
                paymentDialog.setPayments(mAliPayment, mWeixinPayment);
                paymentDialog.show();
            }
        });
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDepositSendBackPayment();
            }
        });
    }

    /**
     * Reads mSelectedPayment, which is set once the payment list has loaded; submit can only
     * become clickable after that. Server approval leads to applyWithdraw, while an error only
     * dismisses the loading indicator.
     */
    public void checkSendBack() {
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .checkDepositSendBack(mSelectedPayment.getCode())
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(DepositSendBackActivity.this);
                        applyWithdraw();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(DepositSendBackActivity.this);
                    }
                });
    }

    public void applyWithdraw(){
        new ConfirmVerifyDialog(this, mAmount, mSelectedPayment, 3).show();
    }

    public void getDepositSendBackPayment() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy()
                .getDepositSendBackPayment()
                .subscribe(new LifecycleSubscriber<BaseResult<List<WithdrawPayment>>>(this) {
                    @Override
                    public void onNext(BaseResult<List<WithdrawPayment>> listBaseResult) {
                        super.onNext(listBaseResult);
                        showPageSuccess();
                        // Takes the list to hold the two methods in either order. If the first
                        // entry reports isAlipay, it fills the Alipay slot and the second fills
                        // the WeChat slot; otherwise the order is reversed. Alipay is then
                        // selected by default.
                        if(listBaseResult.getData().get(0).isAlipay()){
                            mAliPayment = listBaseResult.getData().get(0);
                                    mWeixinPayment = listBaseResult.getData().get(1);
                        }else {
                            mAliPayment = listBaseResult.getData().get(1);
                            mWeixinPayment = listBaseResult.getData().get(0);
                        }
                        mSelectedPayment = mAliPayment;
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
     * The first block sets clickability from account, name and amount, but the checkSubmitState
     * call at the end sets it again. The final state therefore depends only on the code and the
     * account. Name and account text are updated only for Alipay.
     */
    public void bindData() {
        if (StringUtils2.isEmpty(mSelectedPayment.getAccount()) || StringUtils2.isEmpty(mSelectedPayment.getName())) {
            mSubmit.setClickable(false);
        } else {
            if (mAmount <= 0) {
                mSubmit.setClickable(false);
            } else {
                mSubmit.setClickable(true);
            }
        }
        WithdrawPayment payment = mSelectedPayment;
        Picasso.with(this).load(payment.getLogo()).into(mPaymentIcon);
        if (payment.isAlipay()) {
            mPaymentName.setText(payment.getName());
            mPaymentAccount.setText(payment.getAccount());
        }
        checkSubmitState();
    }

    /**
     * Acts only on the bind-account request code when the result data sets
     * has_bind_withdraw_account. It copies the account and real name from WithdrawCardCache into
     * the Alipay entry, then rebinds, which can enable submit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == REQUEST_CODE_BIND_ALIPAY && data.getBooleanExtra("has_bind_withdraw_account", false)) {
            WithdrawCard withdrawCard = WithdrawCardCache.getInstance().getWithdrawCard();
                if(mAliPayment != null){
                    mAliPayment.setAccount(withdrawCard.getAccount());
                    mAliPayment.setName(withdrawCard.getTruename());
                }
                bindData();

        }
    }

    /**
     * Opens the account screen for a result under REQUEST_CODE_BIND_ALIPAY, passing whether the
     * Alipay entry already has a non-empty account.
     */
    public void goSetAlipayAccount() {
        PaymentAccountActivity.startForResult(this, mAliPayment != null && !StringUtils2.isEmpty(mAliPayment.getAccount()), REQUEST_CODE_BIND_ALIPAY);
    }
}
