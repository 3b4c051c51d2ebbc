/*
 * Lists withdrawal records in a vertical RecyclerView with sticky time headers, fed by a
 * WithdrawRecordPresenter held under the PasswordView type. The presenter is started with
 * setEnabled(true) in onCreate and again on the state view's retry. bindData, showNoMore,
 * showEmptyView and the page-state overrides are the callbacks it receives through this view. On
 * every scroll, the position of the last laid-out child is checked with isValidCode, and a true
 * result calls setEnabled(false).
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.result.WithdrawRecord;
import com.evrolio.android.ui.adapter2.BillListAdapter;
import com.evrolio.android.ui.decoration.StickyTimeHeaderDecoration;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.wallet.view.WithdrawRecordView;
import com.evrolio.android.withdraw.presenter.WithdrawRecordPresenter;
import com.evrolio.android.withdraw.ui.PasswordView;

import java.util.List;

/**
 * 提现记录
 */
public class WithdrawRecordActivity extends BaseTitleActivity implements WithdrawRecordView {

    private PasswordView mPresenter;
    private RecyclerView mRecyclerView;
    private BillListAdapter mAdapter;
    private View mEmptyView;

    private void initPresenter() {
        mPresenter = new WithdrawRecordPresenter(this);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new BillListAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        // The decoration is built on the adapter, the same one the RecyclerView shows.
        StickyTimeHeaderDecoration stickyTimeHeaderDecoration = new StickyTimeHeaderDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyTimeHeaderDecoration);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last child currently laid out is turned into its layout position. For
                // example, with positions 10 to 17 on screen, 17 is passed to isValidCode.
                View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int lastViewPosition = recyclerView.getChildLayoutPosition(view);
                if (mPresenter.isValidCode(lastViewPosition)) {
                    mPresenter.setEnabled(false);
                }
            }
        });
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.setEnabled(true);
            }
        });
        mEmptyView = findViewById(R.id.empty_view);

    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.withdraw_record);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void bindData(List<WithdrawRecord> records) {
        // Replaces the adapter's records with the given list rather than adding to them.
        mAdapter.setWithdrawRecords(records);
    }

    public void addData(List<WithdrawRecord> records) {

    }

    @Override
    public void showNoMore(boolean isShow) {
        // isShow is passed straight through as the footer's visibility.
        mAdapter.setFooterVisible(isShow);
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        initPresenter();
        setTitle();
        initView();
        // The first load runs after initView, so the adapter and empty view exist for the
        // callbacks.
        mPresenter.setEnabled(true);
    }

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

}
