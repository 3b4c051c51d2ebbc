/*
 * Shows the user's settlement records: an unsettled and a settled total above a list of records,
 * fetched with the user's token. A request runs on create, on each pull-to-refresh, and on each
 * retry tap from the failure state. A successful response is kept in mRecordResult and bindData
 * renders it; a failure stops the spinner and shows the failure page. Pull-to-refresh is on only
 * while the content is scrolled to the top, so a downward swipe mid-scroll moves the content
 * instead of starting a reload.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.AwardRecordResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.AwardRecordAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.NestedScrollLinearLayout;
import com.evrolio.android.util.StringUtils2;

/**
 * 结算记录页面
 */
public class ClosedAwardRecordActivity extends BaseTitleActivity {
    private TextView mUnsettledAmount;
    private TextView mSettledAmount;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AwardRecordAdapter mAdapter;
    private NestedScrollLinearLayout mLinearLayout;

    /**
     * Last successful response; bindData reads only this field, so it must be set before bindData
     * runs.
     */
    private AwardRecordResult mRecordResult;
    /**
     * Shown only when a successful response has no records; hidden on failure so it does not cover
     * the failure state.
     */
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closing_award_record);
        setTitle();
        initView();
        // Runs after initView, because the request reads the refresh layout and its callbacks
        // write into the views found there.
        getAwardRecordList();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ClosedAwardRecordActivity.class);
        context.startActivity(intent);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("结算记录");
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new AwardRecordAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mUnsettledAmount = (TextView) findViewById(R.id.unsettled_amount);
        mSettledAmount = (TextView) findViewById(R.id.settled_amount);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAwardRecordList();
            }
        });

        mLinearLayout = (NestedScrollLinearLayout) findViewById(R.id.linear_layout);
        mLinearLayout.setOnScrollListener(new NestedScrollLinearLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
                if (y != 0) {
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        });
        // Sets the retry action for the failure state so a tap starts the same request again.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAwardRecordList();
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
    }

    private void getAwardRecordList() {
        // A pull-to-refresh already shows its own spinner, so the full-page loading state is used
        // only for the first load and for retries.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            showPageLoading();
        }
        String token = UserManager.getInstance().getUserToken();
        HttpManager.getInstance().getApiManagerProxy().getAwardRecordList(token).subscribe(new LifecycleSubscriber<BaseResult<AwardRecordResult>>(this) {
            @Override
            public void onNext(BaseResult<AwardRecordResult> result) {
                // The base subscriber gets the result first; after that the page leaves its
                // loading state and the spinner stops before the data is drawn.
                super.onNext(result);
                showPageSuccess();
                mSwipeRefreshLayout.setRefreshing(false);
                mRecordResult = result.getData();
                bindData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Stops the pull spinner too, in case the failed request came from a refresh.
                mSwipeRefreshLayout.setRefreshing(false);
                mEmptyView.setVisibility(View.GONE);
                showPageFail();
            }
        });
    }

    private void bindData() {
        // Both amounts go through formatAmount. The unsettled one is shown as an upper bound,
        // marked by the "最高" prefix.
        mUnsettledAmount.setText("最高" + StringUtils2.formatAmount(mRecordResult.getStats().getUnsettled_amount()) + "元");
        mSettledAmount.setText(StringUtils2.formatAmount(mRecordResult.getStats().getSettled_amount()) + "元");
        if (ListUtils.isEmpty(mRecordResult.getList())) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // The adapter gets the list even when it is empty, so records from an earlier load are
        // replaced.
        mAdapter.setRecords(mRecordResult.getList());
    }
}
