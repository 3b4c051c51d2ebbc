/*
 * Shows the outcome of a withdrawal: the payment name, the amount with a suffix, and an arrival
 * message, all read from the intent built by start. The submit button, the back key and the title
 * icon all send the user to a page chosen by page_from: the wallet, the deposit page, or invite
 * friend.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.result.WithdrawPayment;

/**
 * 提现详情页面
 */
public class WithdrawDetailActivity extends BaseTitleActivity {

    private double mAmount;
    private String mArrivalInfo;
    private WithdrawPayment mPayment;
    private TextView mPredict;
    private TextView mPaymentText;
    private TextView mWithdrawAmountText;
    private TextView mSubmit;
    /**
     * Defaults to 1, the same value as PAGE_FROM_MY_WALLET, so a launch without page_from returns
     * to the wallet.
     */
    private int mPageFrom = 1;

    private void getIntentData() {
        mPayment = getIntent().getParcelableExtra("payment");
        // A missing amount extra reads as 0.0 and is shown as formatDecimal(0.0).
        mAmount = getIntent().getDoubleExtra("amount", 0.);
        mArrivalInfo = getIntent().getStringExtra("arrival_info");
        mPageFrom = getIntent().getIntExtra("page_from", 1);
    }

    private void initView() {
        mPredict = (TextView) findViewById(R.id.predict_time);
        mPredict.setText(mArrivalInfo);
        mPaymentText = (TextView) findViewById(R.id.payment);
        mWithdrawAmountText = (TextView) findViewById(R.id.withdraw_amount);
        mSubmit = (TextView) findViewById(R.id.submit_text);
        // mPayment is read here, so getIntentData must run first; onCreate keeps that order.
        mPaymentText.setText(mPayment.getName());
        mWithdrawAmountText.setText(StringUtils2.formatDecimal(mAmount) + "\u5143");
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAGE_FROM_INVITE_FRIEND and any unknown value fall through to the last branch.
                if (mPageFrom == WithdrawDepositActivity.PAGE_FROM_MY_WALLET) {
                    MyWalletActivity.start(WithdrawDetailActivity.this, true);
                } else if (mPageFrom == WithdrawDepositActivity.PAGE_FROM_DEPOSIT_SEND_BACK) {
                    DepositActivity.startClearTop(WithdrawDetailActivity.this);
                } else {
                    InviteFriendActivity.start(WithdrawDetailActivity.this, true, false);
                }
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the title icon through onBackPressed so both exits share one navigation
                // rule.
                WithdrawDetailActivity.this.onBackPressed();
            }
        });
        setLeftText("\u63d0\u73b0\u8be6\u60c5");
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray);
    }

    public static void start(Context context, WithdrawPayment payment, double amount, String arrival,  int
            pageFrom) {
        Intent intent = new Intent(context, WithdrawDetailActivity.class);
        intent.putExtra("payment", payment);
        intent.putExtra("amount", amount);
        intent.putExtra("arrival_info", arrival);
        intent.putExtra("page_from", pageFrom);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (mPageFrom == WithdrawDepositActivity.PAGE_FROM_MY_WALLET) {
            MyWalletActivity.start(this, true);
        } else if (mPageFrom == WithdrawDepositActivity.PAGE_FROM_DEPOSIT_SEND_BACK) {
            DepositActivity.startClearTop(WithdrawDetailActivity.this);
        } else {
            InviteFriendActivity.start(this, true, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);
        setTitle();
        getIntentData();
        initView();
    }

}
