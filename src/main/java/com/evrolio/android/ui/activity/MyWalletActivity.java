/*
 * Shows a wallet screen with a formatted balance and entries for withdrawal, withdrawal records
 * and bills. Every action is handed to a WithdrawEntryPresenter, created with this activity as its
 * AccountDetailView. onCreate builds the title and views, then asks the presenter to load the
 * account detail. Results come back through bindData and the page-state methods, which forward to
 * the base class's state view. That state view's retry click loads the detail again.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.wallet.view.AccountDetailView;
import com.evrolio.android.withdraw.presenter.WithdrawEntryPresenter;
import com.evrolio.android.withdraw.ui.LoadingView;
import com.evrolio.android.network.result.AccountDetail;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

/**
 * 我的钱包
 */

public class MyWalletActivity extends BaseTitleActivity implements AccountDetailView {
    private TextView mAmount;
    private View mWithdrawDeposit;
    private View mWithdrawRecord;
    private View mMyBill;
    /**
     * Declared as LoadingView but holds the WithdrawEntryPresenter, so only methods of the
     * LoadingView type can be called through it.
     */
    private LoadingView mPresenter;

    /**
     * With isClear, FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing wallet screen
     * in the task instead of stacking another copy on top.
     */
    public static void start(Context context, boolean isClear) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        if (isClear) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initPresenter();
        setTitle();
        initView();
        // The load runs last so that mAmount and the state view already exist when the presenter
        // reports back.
        mPresenter.loadAccountDetail();
    }

    private void initPresenter() {
        mPresenter = new WithdrawEntryPresenter(this);
    }

    private void initView() {
        mAmount = (TextView) findViewById(R.id.my_amount);
        mWithdrawDeposit = findViewById(R.id.withdraw_deposit);
        mWithdrawDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A withdrawal is started only when the presenter allows it; otherwise the click
                // does nothing here.
                if (mPresenter.canWithdraw()) {
                    mPresenter.withdrawDeposit();
                }
            }
        });
        mWithdrawRecord = findViewById(R.id.withdraw_record);
        mWithdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showWithdrawRecord();
            }
        });
        mMyBill = findViewById(R.id.my_bill);
        mMyBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showMyBill();
            }
        });
        // Retry handler for the base class's page-state view; it repeats the same load as
        // onCreate.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadAccountDetail();
            }
        });
    }

    /**
     * 标题栏
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.my_wallet);
        setTitleBarBackground(R.color.white);
        // Opaque ARGB colour literal for the content area behind the wallet entries.
        setContentBackgroundColor(0xFFF7F4F8);
    }


    @Override
    public BaseActivity getBaseActivity() {
        // Gives the presenter the hosting activity to work against.
        return MyWalletActivity.this;
    }

    @Override
    public void bindData(AccountDetail accountDetail) {
        // accountDetail must be non-null; its amount is shown through StringUtils2.formatAmount.
        mAmount.setText(StringUtils2.formatAmount(accountDetail.getAmount()));
    }

    /**
     * These three overrides meet AccountDetailView by passing straight to BaseTitleActivity's
     * page-state handling.
     */
    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }
}
