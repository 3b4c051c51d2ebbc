/*
 * Shows the withdrawal form: the chosen payout account with its logo, an amount field, a tips line
 * with the balance and minimum amount, and a submit button. The presenter is created first in
 * onCreate with this activity as its view. It reads the launch intent and is reset to load the
 * data. bindData, the page-state overrides and the toast methods are the view callbacks it
 * receives. Typing an amount and bindData both keep the submit button's clickable state and
 * background in step with two conditions: an amount is entered, and the default payment has both
 * an account and a name. Binding an account goes out through goSetAlipayAccount and comes back in
 * onActivityResult, which stores the cached card and rebinds.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.storage.WithdrawCardCache;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.wallet.view.AccountInfoView;
import com.evrolio.android.network.result.WithdrawCard;
import com.evrolio.android.network.result.WithdrawPayment;
import com.evrolio.android.ui.dialog.WithdrawPaymentDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.withdraw.presenter.WithdrawPagePresenter;
import com.evrolio.android.withdraw.ui.WithdrawDetailView;

/**
 * 提现页面
 */
public class WithdrawDepositActivity extends BaseTitleActivity implements AccountInfoView {

    /**
     * Request code for PaymentAccountActivity in goSetAlipayAccount; onActivityResult acts only on
     * results that carry this code.
     */
    private static final int REQUEST_CODE_BIND_ALIPAY = 4096;
    /**
     * Kept distinct from 4096 so results of the two requests can be told apart.
     */
    public static final int REQUEST_CODE_VERIFY_PAYMENT = 4097;

    /**
     * Values for the page_from extra. WithdrawDetailActivity checks for the wallet and
     * deposit-send-back values and treats every other value like the invite-friend one.
     */
    public static final int PAGE_FROM_MY_WALLET = 1;  // 从我的钱包页面跳转进入提现页面
    public static final int PAGE_FROM_INVITE_FRIEND = 2;
    public static final int PAGE_FROM_DEPOSIT_SEND_BACK = 3;

    /**
     * Declared as WithdrawDetailView but holds the WithdrawPagePresenter built in initPresenter.
     * Every listener in initView reads it, so it must be set before initView runs.
     */
    private WithdrawDetailView mPresenter;

    private View mPaymentContainer;
    private ImageView mPaymentIcon;
    private TextView mPaymentName;
    private TextView mPaymentAccount;
    private EditText mWithdrawAmountEdit;
    private TextView mSubmit;
    private ImageView mSubmitBg;
    private TextView mWithdrawTips;




    private void initPresenter() {
        mPresenter = new WithdrawPagePresenter(this);
    }

    private void initView() {
        mPaymentContainer = findViewById(R.id.payment_container);
        mPaymentIcon = (ImageView) findViewById(R.id.payment_icon);
        mPaymentName = (TextView) findViewById(R.id.payment_name);
        mPaymentAccount = (TextView) findViewById(R.id.payment_account);
        mWithdrawAmountEdit = (EditText) findViewById(R.id.withdraw_amount);
        mWithdrawTips = (TextView) findViewById(R.id.withdraw_tips);
        mSubmit = (TextView) findViewById(R.id.submit_withdraw);
        mSubmitBg = (ImageView) findViewById(R.id.submit_withdraw_bg);


        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty or non-numeric field throws NumberFormatException here, and the
                    // catch turns it into a toast. The amount is stored in the presenter before
                    // the card check, so it is kept even when nothing is submitted.
                    double amount = Double.valueOf(mWithdrawAmountEdit.getEditableText().toString());
                    mPresenter.setAmount(amount);
                    // submit runs only when the presenter reports a selected card.
                    if (mPresenter.isCardSelected()) {
                        mPresenter.submit();
                    }
                } catch (NumberFormatException e) {
                    Logger.debug("fatal", e.toString());
                    UiUtils.showToast(EvroLio.application, "\u8bf7\u8f93\u5165\u6709\u6548\u91d1\u989d");
                }
            }
        });

        mPaymentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets both the payment data and the current selection from the
                // presenter, so it can show which choice is active.
                WithdrawPaymentDialog dialog = new WithdrawPaymentDialog(WithdrawDepositActivity.this);
                dialog.setPayments(mPresenter.getWithdrawPayment(),mPresenter.getSelectedPayment());
                dialog.show();
            }
        });

        mWithdrawAmountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //判读输入的金额是否为空
                if (StringUtils2.isEmpty(s.toString())) {
                    // No amount entered: submit is disabled and gets the inactive background.
                    mSubmit.setClickable(false);
                    mSubmitBg.setImageResource(R.drawable.verify_company_cannot_click_bg);
                } else {//判读默认支付方式是否已选择
                    // With an amount, submit is enabled only if the default payment has both a
                    // non-empty account and a non-empty name. This mirrors the check in bindData,
                    // so the two must change together.
                    if(StringUtils2.isEmpty(mPresenter.getDefaultPayment().getAccount()) || StringUtils2.isEmpty(mPresenter.getDefaultPayment().getName())){
                        mSubmit.setClickable(false);
                        mSubmitBg.setImageResource(R.drawable.verify_company_cannot_click_bg);
                    }else{
                        mSubmit.setClickable(true);
                        mSubmitBg.setImageResource(R.drawable.setting_login_btn_bg);
                    }
                }

                //格式化输入的字符串
                if(!StringUtils2.isEmpty(s.toString())){
                    // Reformats the editable in place before the numeric comparison below.
                    StringUtils2.formatAmountInput(s);
                    //当提现金额大于最大提现金额时，设置值为最大提现金额
                    try{
                        // Caps the amount at the default payment's maximum. With a maximum of 500
                        // and an input of 800, the text is replaced by formatDecimal(500). The
                        // replace fires afterTextChanged again, but the value then equals the
                        // maximum rather than exceeding it, so no further replace happens. Any
                        // exception, such as a parse failure, leaves the text unchanged.
                        if(Double.valueOf(s.toString()) > mPresenter.getDefaultPayment().getWithdraw_maximum_amount()){
                            s.replace(0,s.length(),StringUtils2.formatDecimal(mPresenter.getDefaultPayment().getWithdraw_maximum_amount()));
                        }
                    }catch (Exception e) {
                    }
                }
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setTitleBarBackground(R.color.white);
        setLeftText("\u4f59\u989d\u63d0\u73b0");
        setIconClickListener(new FinishActivityClickListener());
    }

    /**
     * Launch entry point. The amount and page_from are put on the intent that onCreate hands to
     * the presenter's handleIntent.
     */
    public static void start(Context context, double amount, int pageFrom) {
        Intent intent = new Intent(context, WithdrawDepositActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("page_from", pageFrom);
        context.startActivity(intent);
    }

    @Override
    public void bindData() {
        //判断默认支付方式和提现的金额是否输入
        if (!StringUtils2.isEmpty(mPresenter.getDefaultPayment().getAccount()) && !StringUtils2.isEmpty(mPresenter.getDefaultPayment().getName())) {
            if (StringUtils2.isEmpty(mWithdrawAmountEdit.getEditableText().toString())) {
                mSubmit.setClickable(false);
                mSubmitBg.setImageResource(R.drawable.verify_company_cannot_click_bg);
            } else {
                mSubmit.setClickable(true);
                mSubmitBg.setImageResource(R.drawable.setting_login_btn_bg);
            }
        } else {
            mSubmit.setClickable(false);
            mSubmitBg.setImageResource(R.drawable.verify_company_cannot_click_bg);
        }

        // The logo is loaded by Picasso from payment.getLogo(). The name and account labels are
        // filled only for an Alipay payment, so for any other payment they keep their previous
        // text.
        WithdrawPayment payment = mPresenter.getDefaultPayment();
        //显示提现方式和图标
        Picasso.with(this).load(payment.getLogo()).into(mPaymentIcon);

        if (payment.isAlipay()) {
            mPaymentName.setText(payment.getName());
            mPaymentAccount.setText(payment.getAccount());
        }
        //显示提现金额和备注

        //可提现金额
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The label has five characters before the amount part, so the span from index 5 to the
        // current end colors everything after them with 0xFF2EAAFB.
        sb.append("\u53ef\u63d0\u73b0\u91d1\u989d\uffe5" + StringUtils2.formatAmount(mPresenter.getBalance()));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFF2EAAFB);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at the end outside the span, so the
        // minimum-amount sentence added next stays in the default color.
        sb.setSpan(redSpan, 5, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //最小提现金额
        sb.append("\uff0c\u5355\u7b14\u63d0\u73b0\u91d1\u989d\u4e0d\u5f97\u5c0f\u4e8e\uffe5" + StringUtils2.formatAmount(payment.getWithdraw_minimum_amount()));
        mWithdrawTips.setText(sb);


    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    public void goSetAlipayAccount() {
        // The boolean tells PaymentAccountActivity whether an account exists. It is true only when
        // the withdraw payment is non-null and its account is non-empty.
        PaymentAccountActivity.startForResult(this, mPresenter.getWithdrawPayment() != null && !StringUtils2.isEmpty(mPresenter.getWithdrawPayment().getAccount()), REQUEST_CODE_BIND_ALIPAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or with another request code are ignored. Only a true
        // has_bind_withdraw_account flag makes the page read the card from WithdrawCardCache, give
        // it to the presenter and rebind.
        if (data != null && requestCode == REQUEST_CODE_BIND_ALIPAY) {
            boolean hasBindAlipayAccount = data.getBooleanExtra("has_bind_withdraw_account", false);
            if (hasBindAlipayAccount) {
                WithdrawCard card = WithdrawCardCache.getInstance().getWithdrawCard();
                mPresenter.setCard(card);
                bindData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        // The presenter must exist before handleIntent and before initView's listeners use it.
        // handleIntent runs before the first reset.
        initPresenter();
        setTitle();
        mPresenter.handleIntent(getIntent());
        initView();
        // The state view's retry click and the first load both go through reset.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.reset();
            }
        });
        mPresenter.reset();
    }

    /**
     * These page-state overrides only forward to BaseTitleActivity, providing them as the view
     * interface's methods.
     */
    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    public void showToast(String msg) {
        UiUtils.showToast(this, msg);
    }

    @Override
    public void showToast(int msgId) {
        UiUtils.showToast(this, msgId);
    }


}
