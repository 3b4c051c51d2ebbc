/*
 * Lists bill journal entries in a RecyclerView with sticky time headers, driven by
 * BillListPresenter through the BillListView callbacks. The activity calls setEnabled(true) on
 * create and on retry. While scrolling it passes the last laid-out position to isValidCode and
 * calls setEnabled(false) when that returns true. The presenter pushes lists, footer visibility
 * and the empty, loading, fail and success states back into the views.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.ui.adapter2.BillListAdapter;
import com.evrolio.android.ui.decoration.StickyTimeHeaderDecoration;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.wallet.view.BillListView;
import com.evrolio.android.withdraw.presenter.BillListPresenter;
import com.evrolio.android.withdraw.ui.VerifyView;

import java.util.List;

/**
 * 账单界面。
 */
public class MyBillActivity extends BaseTitleActivity implements BillListView {
    /**
     * Declared as VerifyView but holds the BillListPresenter built in initPresenter.
     */
    private VerifyView mPresenter;
    private RecyclerView mRecyclerView;
    private BillListAdapter mAdapter;
    private View mEmptyView;

    private void initPresenter() {
        mPresenter = new BillListPresenter(this);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new BillListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The decoration is given the same adapter the list uses.
        StickyTimeHeaderDecoration headerDecoration = new StickyTimeHeaderDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headerDecoration);
        mRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Takes the last child currently laid out and turns it into its adapter
                        // layout position.
                        View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                        int lastPosition = recyclerView.getChildLayoutPosition(view);
                        // 根据最后一个可见条目的位置决定是否继续加载
                        if (mPresenter.isValidCode(lastPosition)) {
                            mPresenter.setEnabled(false);
                        }
                    }
                });
        // The retry click on the state view calls setEnabled(true) again, as onCreate does.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.setEnabled(true);
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
    }


    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    public void hidEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyBillActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        // The presenter must exist before initView, whose listeners use it, and setEnabled(true)
        // comes last so every view is ready for its callbacks.
        initPresenter();
        setTitle();
        initView();
        mPresenter.setEnabled(true);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.deal_bill);
    }

    @Override
    public void showEmptyVIew() {
        mEmptyView.setVisibility(View.VISIBLE);

    }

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

    @Override
    public void setMyBills(List<BillJournal> list) {
        mAdapter.setJournals(list);
    }

    @Override
    public void setNoMore(boolean flag) {
        // Footer visibility simply follows the flag the presenter passes in.
        mAdapter.setFooterVisible(flag);

    }
}
