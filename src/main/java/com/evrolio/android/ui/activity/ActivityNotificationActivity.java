/*
 * Shows a paged list of activity notifications, driven by NotificationActivityPresenter, which
 * calls back through the ActivityNotificationView methods. loadData(true) is called on first load,
 * on pull-to-refresh and on the state view's retry, while loadData(false) is called when scrolling
 * nears the end. The callbacks switch between the empty view, the footer and the bound list, and
 * stop the swipe spinner once a page succeeds or fails.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.mvp.notification.ActivityNotificationView;
import com.evrolio.android.network.result.ActivityNotificationResult;
import com.evrolio.android.notification.presenter.NotificationActivityPresenter;
import com.evrolio.android.notification.view.NotificationActivityContract;
import com.evrolio.android.ui.adapter2.NotificationAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

import java.util.List;

public class ActivityNotificationActivity extends BaseTitleActivity implements ActivityNotificationView {
    private RecyclerView mRecyclerView;
    private NotificationAdapter mAdapter;
    /**
     * Created in onCreate before any listener that uses it can fire.
     */
    private NotificationActivityContract mPresenter;
    private LinearLayoutManager mLayoutManager;
    private View mNoContent;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private void initPresenter() {
        mPresenter = new NotificationActivityPresenter(this);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new NotificationAdapter();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Holds the index of the last visible item, so the argument below is the number of
                // items from it to the end; for example, 20 items with index 17 last visible
                // passes 3.
                int firstVisibleViewPos = mLayoutManager.findLastVisibleItemPosition();
                // This runs on every scroll callback, not only when scrolling stops. The
                // presenter's canRequestPage decides whether the remaining distance warrants
                // loading more. Scrolling uses false here, while refresh and retry pass true.
                if (mPresenter.canRequestPage(mLayoutManager.getItemCount() - firstVisibleViewPos)) {
                    mPresenter.loadData(false);
                }
            }
        });
        mNoContent = findViewById(R.id.no_order_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadData(true);
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("活动推广");
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle();
        initPresenter();
        // The retry button on the failed-page state reloads from the start, the same as a
        // pull-to-refresh.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadData(true);
            }
        });
        initView();
        // Called last, so every view the presenter may call back into already exists.
        mPresenter.loadData(true);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showEmptyFooter() {
        // The footer shows below the loaded items, while the empty view at mNoContent covers the
        // case with no items at all.
        mAdapter.setFooterShown(true);
    }

    @Override
    public void hideEmptyFooter() {
        mAdapter.setFooterShown(false);
    }

    @Override
    public void showEmptyView() {
        mNoContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        mNoContent.setVisibility(View.GONE);
    }

    @Override
    public void bindData(List<ActivityNotificationResult> activityNotificationList) {
        // The adapter receives the list as the presenter passes it; paging into this list is left
        // to the presenter.
        mAdapter.setNotifications(activityNotificationList);
    }

    @Override
    public void showPageFail() {
        // The spinner is stopped on failure as well as on success, so it never stays spinning
        // after a pull-to-refresh ends.
        super.showPageFail();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showPageLoading() {
        // During a pull-to-refresh the swipe spinner is already the loading sign, so the full-page
        // loading state is skipped.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            super.showPageLoading();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityNotificationActivity.class);
        context.startActivity(intent);
    }
}
