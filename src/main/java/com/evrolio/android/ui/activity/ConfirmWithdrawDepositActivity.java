/*
 * Lets the user enter an amount to withdraw to an Alipay or WeChat account and hands it to a
 * presenter to submit. onCreate builds the presenter and feeds it the launching intent first,
 * because setTitle and initView read the payment and amount back from it. The withdraw card
 * (account and real name) comes from a shared cache, or from the network when the cache is empty.
 * bindData then unlocks the amount field only when both account and name are filled in. The
 * account row opens PaymentAccountActivity for a result, and a successful bind reloads the card
 * from the cache.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.WithdrawCard;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.storage.WithdrawCardCache;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.wallet.view.ToastView;
import com.evrolio.android.withdraw.presenter.WithdrawAmountPresenter;
import com.evrolio.android.withdraw.ui.PaymentView;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;

/**
 * 确认提现
 */

public class ConfirmWithdrawDepositActivity extends BaseTitleActivity implements ToastView {
    /**
     * Matches the result of PaymentAccountActivity in onActivityResult.
     */
    private static final int REQUEST_CODE_BIND_ALIPAY = 4096;
    private TextView mAvailableAmountText;
    private EditText mWithdrawText;
    private TextView mSubmit;
    private PaymentView mPresenter;

    /*
     * 付款帐号和真实姓名信息
     */
    private ImageView mPaymentIcon;
    private TextView mConfirmPayment;
    private TextView mPaymentAccount;
    private View mWithdrawAllContainer;
    private TextView mStateText;
    private View mAlipayContainer;
    /**
     * Stays null until getWithdrawCard or onActivityResult sets it; bindData dereferences it, so
     * it may only run after one of those has assigned a card.
     */
    private WithdrawCard mCard;
    private TextView mWithdrawTips;


    /**
     * The intent passed to the presenter's handleIntent in onCreate carries these three extras.
     */
    public static void start(Context context, double amount, Payment payment, int pagerFrom) {
        Intent intent = new Intent(context, ConfirmWithdrawDepositActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("payment", payment);
        intent.putExtra("page_from", pagerFrom);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, and a missing flag counts as not bound. The new card
        // is read from WithdrawCardCache, not from the returned intent.
        if (data != null) {
            if (requestCode == REQUEST_CODE_BIND_ALIPAY) {
                boolean hasBind = data.getBooleanExtra("has_bind_withdraw_account", false);
                if (hasBind) {
                    mCard = WithdrawCardCache.getInstance().getWithdrawCard();
                    bindData();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_withdraw_deposit);
        // Order matters: setTitle and initView call getPayment() and getAmount(), so the presenter
        // must have handled the intent first. getWithdrawCard needs mSubmit and the other views,
        // so it runs last.
        initPresenter();
        mPresenter.handleIntent(getIntent());
        setTitle();
        initView();
        getWithdrawCard();
    }

    private void setTitle() {
        setIcon(1);
        setTitleBarBackground(R.color.white);
        setIconClickListener(new FinishActivityClickListener());
        // Only the code "alipay" picks the Alipay title; any other code, including null, falls
        // through to WeChat.
        if ("alipay".equals(mPresenter.getPayment().getCode())) {
            setLeftText("提现至支付宝");
        } else {
            setLeftText("提现至微信钱包");
        }
        setContentBackgroundColor(0xfff3f3f3);
    }

    private void initPresenter() {
        mPresenter = new WithdrawAmountPresenter(this);
    }

    private void initView() {
        mPaymentIcon = (ImageView) findViewById(R.id.payment_icon);
        mConfirmPayment = (TextView) findViewById(R.id.confirm_payment_account);
        mPaymentAccount = (TextView) findViewById(R.id.payment_account);
        if ("alipay".equals(mPresenter.getPayment().getCode())) {
            // 如果是支付宝
            mConfirmPayment.setText(R.string.confirm_alipay_account);
            mPaymentIcon.setImageResource(R.drawable.verify_alipay_icon);
        } else {
            mConfirmPayment.setText(R.string.confirm_weixin_account);
            mPaymentIcon.setImageResource(R.drawable.verify_we_chat_icon);
        }
        mAvailableAmountText = (TextView) findViewById(R.id.available_amount);
        mWithdrawText = (EditText) findViewById(R.id.withdraw_amount);
        // Starts disabled; bindData enables it once both account and real name are known.
        mWithdrawText.setEnabled(false);
        mAvailableAmountText.setText(String.format(getResources().getString(R.string.available_withdraw_amount), mPresenter.getAmount()));
        mWithdrawText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so the user can clear the field.
                if (!StringUtils2.isEmpty(s.toString())) {
                    // Typed amounts above the payment's maximum are replaced by that maximum as
                    // formatted by StringUtils2.formatDecimal. If the maximum is 5000 and 6000 is
                    // typed, the field is reset to the maximum.
                    StringUtils2.formatAmountInput(s);
                    // Text that does not parse is left as typed here; the submit click reports it.
                    try {
                        double amount = Double.valueOf(s.toString());
                        if (amount > mPresenter.getPayment().getWithdraw_maximum_amount()) {
                            // replace() fires afterTextChanged again, but the new text equals the
                            // maximum and is not greater than it, so the second pass stops.
                            s.replace(0, s.length(), StringUtils2.formatDecimal(mPresenter.getPayment().getWithdraw_maximum_amount()));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        mSubmit = (TextView) findViewById(R.id.submit_withdraw);
        mSubmit.setText(mPresenter.getPayment().getWithdraw_button_info());
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text throws NumberFormatException and shows a toast
                    // instead of submitting. submit() runs only if the presenter reports a
                    // selected payment.
                    double amount = Double.valueOf(mWithdrawText.getEditableText().toString());
                    mPresenter.setAmount(amount);
                    if (mPresenter.isPaymentSelected()) {
                        mPresenter.submit();
                    }
                } catch (NumberFormatException e) {
                    Logger.debug("fatal", e.toString());
                    UiUtils.showToast(EvroLio.application, "请输入有效金额");
                }
            }
        });
        mWithdrawAllContainer = findViewById(R.id.withdraw_all_container);
        // The failure page's retry fetches the card again through the same cache-or-network path.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWithdrawCard();
            }
        });
        mStateText = (TextView) findViewById(R.id.state_tips);
        mAlipayContainer = findViewById(R.id.alipay_container);
        mAlipayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 修改支付宝和微信
                PaymentAccountActivity.startForResult(ConfirmWithdrawDepositActivity.this, mCard != null && !StringUtils2.isEmpty(mCard.getAccount()), REQUEST_CODE_BIND_ALIPAY);
            }
        });
        mWithdrawTips = (TextView) findViewById(R.id.withdraw_tips);
        mWithdrawTips.setText(mPresenter.getPayment().getWithdraw_description());
    }

    /**
     * A cached card is bound at once without a request. Otherwise submit stays unclickable until
     * the response arrives.
     */
    private void getWithdrawCard() {
        if (WithdrawCardCache.getInstance().getWithdrawCard() != null) {
            mCard = WithdrawCardCache.getInstance().getWithdrawCard();
            bindData();
        } else {
            mSubmit.setClickable(false);
            HttpManager.getInstance().getApiManagerProxy()
                    .getWithdrawAccount(UserManager.getInstance().getUserToken(), "alipay")
                    .subscribe(new LifecycleSubscriber<BaseResult<WithdrawCard>>(this) {
                        @Override
                        public void onNext(BaseResult<WithdrawCard> baseResult) {
                            super.onNext(baseResult);
                            mCard = baseResult.getData();
                            // Cached so later openings and onActivityResult skip the request.
                            WithdrawCardCache.getInstance().setWithdrawCard(mCard);
                            mSubmit.setClickable(true);
                            bindData();
                            showPageSuccess();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // An ApiException with code 100051 is handled like an empty card:
                            // blank account and name make bindData show the "fill in account"
                            // prompt. The page still counts as loaded, and nothing is cached.
                            if ((e instanceof ApiException) && ((ApiException) e).getErrorCode() == 100051) {
                                mCard = new WithdrawCard();
                                mCard.setAccount("");
                                mCard.setTruename("");
                                bindData();
                                showPageSuccess();
                            } else {
                                // Any other failure shows the failure page, whose click listener
                                // given to initStateView fetches again when asked.
                                showPageFail();
                            }
                        }
                    });
        }
    }

    private void bindData() {
        // Both fields non-empty unlocks input and hides the prompt. Otherwise a missing account is
        // reported before a missing name; for example, an account with an empty name shows
        // "未填写真实姓名".
        if (!StringUtils2.isEmpty(mCard.getAccount()) && !StringUtils2.isEmpty(mCard.getTruename())) {
            mPaymentAccount.setText(mCard.getAccount());
            mWithdrawText.setEnabled(true);
            mStateText.setVisibility(View.GONE);
            mSubmit.setClickable(true);
        } else {
            mWithdrawText.setEnabled(false);
            mStateText.setVisibility(View.VISIBLE);
            if (StringUtils2.isEmpty(mCard.getAccount())) {
                mPaymentAccount.setText("未填写");
                mStateText.setText("请先填写支付宝账号");
            } else {
                mPaymentAccount.setText("未填写真实姓名");
                mStateText.setText("请先填写支付宝姓名");
            }
        }
    }

    /**
     * Toast callbacks used by the presenter, which was constructed with this activity as its view.
     */
    @Override
    public void showToast(int resId) {
        UiUtils.showToast(this, resId);
    }

    @Override
    public void showToast(String msg) {
        UiUtils.showToast(this, msg);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return ConfirmWithdrawDepositActivity.this;
    }
}
