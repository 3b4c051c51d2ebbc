/*
 * Lists featured services for the selected region page by page, with pull-to-refresh and loading
 * more near the end of the list. NewMultiPageManager drives the paging: getRecommendServiceList
 * asks it for data and it calls back sendRequest with a page index. Its subscriber reports the
 * first page's outcome through handleFirstPageSuccess and handleFirstPageFail. The first page
 * replaces mServiceList and later pages are appended to it, and the adapter is given the list each
 * time.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.adapter.HomeServiceAdapter;
import com.evrolio.android.ui.util.ListUtils;

import rx.Subscription;

import java.util.List;

/**
 * 精选服务列表页面
 */

public class RecommendServiceActivity extends BaseTitleActivity implements NewMultiPageManager.MultiPageInvoker {

    private ListView mListView;
    View mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NewMultiPageManager mMultiPageManager;
    HomeServiceAdapter mAdapter;
    /**
     * Holds every page loaded so far. It stays null until the first page arrives, and later pages
     * are appended to this same list.
     */
    List<Service> mServiceList;


    private void getRecommendServiceList(boolean isRefresh) {
        // The second argument is true only when the swipe spinner is not already showing, so a
        // pull-to-refresh passes false while the start-up load passes true.
        mMultiPageManager.getData(isRefresh, !mSwipeRefreshLayout.isRefreshing());
    }

    private void initView() {
        mListView = findViewById(R.id.list_view);
        initStateView(mListView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecommendServiceList(true);
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecommendServiceList(true);
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
        mAdapter = new HomeServiceAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // pause image loading while the list is scrolling
                if (scrollState == 1 || scrollState == 2) {
                    Picasso.with(RecommendServiceActivity.this).pauseTag(RecommendServiceActivity.this);
                } else {
                    Picasso.with(RecommendServiceActivity.this).resumeTag(RecommendServiceActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the list sits at its very top, so a
                // downward drag elsewhere scrolls the list instead of refreshing. A list with no
                // child views also disables it.
                if (mSwipeRefreshLayout != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
                    // enabling or disabling the refresh layout
                    if (firstItemVisible && topOfFirstItemVisible) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                } else if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(false);
                }
                if (mMultiPageManager == null) return;
                // The second argument counts the rows past the last visible one: with 20 items and
                // the last visible at position 17 it is 3. The manager decides from the loaded
                // list and that count whether to fetch the next page.
                if (mMultiPageManager.canRequestLastPage(mServiceList, totalItemCount - view.getLastVisiblePosition())) {
                    getRecommendServiceList(false);
                }
            }
        });
    }

    private void setTitle() {
        setLeftText("精选服务");
        setIcon(1);
        setIconFinishClickListener();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecommendServiceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        mMultiPageManager = new NewMultiPageManager(this);
        setTitle();
        initView();
        getRecommendServiceList(true);
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public Subscription sendRequest(int pageIndex) {
        // Falls back to region id 1 when the user has selected no region.
        int regionId = 1;
        if (UserManager.getInstance().getSelectRegion() != null) {
            regionId = UserManager.getInstance().getSelectRegion().getRegion_id();
        }
        // Requests 20 services per page for the region. The subscriber is told whether this is
        // page 1, which it exposes as isFirstPage.
        return HttpManager.getInstance().getApiManagerProxy().getServiceListV2(regionId, null, null, pageIndex, 20, null, null, 1).subscribe(mMultiPageManager.new MultiPageSubscriber<Service>(this, pageIndex == 1) {
            @Override
            public void onNext(BaseResult<? extends BaseMultiPageResult<Service>> multiResultBaseResult) {
                super.onNext(multiResultBaseResult);
                if (isFirstPage) {
                    mServiceList = multiResultBaseResult.getData().getList();
                    mAdapter.setServices(mServiceList);
                    // Only the first page decides the empty view, so an empty later page leaves it
                    // as it was.
                    if (ListUtils.isEmpty(mServiceList)) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    // Appends into the same list object and hands it to the adapter again.
                    mServiceList.addAll(multiResultBaseResult.getData().getList());
                    mAdapter.setServices(mServiceList);
                }
            }
        });
    }

    @Override
    public void addFooterView() {

    }

    @Override
    public void removeFooterView() {

    }

    @Override
    public void handleFirstPageSuccess() {
        // The swipe spinner is cleared when the first page succeeds or fails. A failed first page
        // shows the fail state instead.
        mSwipeRefreshLayout.setRefreshing(false);
        showPageSuccess();
    }

    @Override
    public void handleFirstPageFail() {
        mSwipeRefreshLayout.setRefreshing(false);
        showPageFail();
    }
}
