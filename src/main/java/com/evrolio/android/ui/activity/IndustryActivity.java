/*
 * Lists the services of one industry page by page, with sorting, filtering and pull-to-refresh. As
 * a MultiPageInvoker it hands paging to mMultiPageManager, which calls back into sendRequest for
 * each page and into the first-page, footer and loading methods. onCreate and the retry view call
 * getData(true, true), refresh and sort changes call getData(true, false), and scrolling near the
 * end calls getData(false, false). The activity stays registered on EventBus from onCreate to
 * onDestroy so favourite counts in the list stay current.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.adapter.ServiceAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.SortAndFilterServiceBar;

import rx.Subscription;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndustryActivity extends BaseTitleActivity implements NewMultiPageManager.MultiPageInvoker {

    /**
     * Comes from the intent's parcelable extra, or is built from the industry_id and title extras
     * when that is absent; its id selects the services and its name is the title.
     */
    private Industry mIndustry;
    ListView mListView;
    ServiceAdapter mAdapter;
    private SortAndFilterServiceBar mSortAndFilterServiceBar;

    /**
     * The list object received with the first page; later pages are appended to it in place and it
     * is handed back to the adapter each time.
     */
    List<Service> mServiceList;
    /**
     * Both stay null until the sort and filter bar reports a change, and are sent with every page
     * request.
     */
    private String mChannel = null;
    private String mSort = null;

    private NewMultiPageManager mMultiPageManager;
    private View mNoMoreFooter;

    View mNoResult;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static void start(Context context, Industry ind) {
        Intent intent = new Intent(context, IndustryActivity.class);
        intent.putExtra("industry", ind);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);
        EventBus.getDefault().register(this);
        // Must run before setTitle, which reads the industry name.
        getIntentData();
        mMultiPageManager = new NewMultiPageManager(this);
        setTitle();
        initView();
        mMultiPageManager.getData(true,true);
    }

    private void getIntentData() {
        mIndustry = getIntent().getParcelableExtra("industry");
        // 首页轮播图、模块和广告（OpenTypeRouter）只带行业 id 和标题
        if (mIndustry == null) {
            mIndustry = new Industry();
            // A missing industry_id falls back to 0, and a missing title leaves the name null.
            mIndustry.setIndustry_id(getIntent().getIntExtra("industry_id", 0));
            mIndustry.setName(getIntent().getStringExtra("title"));
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(mIndustry.getName());
        setTitleBarBackground(R.color.white);
        setContentBackgroundColor(0xffffffff);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ServiceAdapter();
        mListView.setAdapter(mAdapter);
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMultiPageManager.getData(true, true);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The second argument counts the services below the visible rows, e.g. 20 services
                // with first visible 12 and 6 visible gives 2; the manager decides from this and
                // the list whether to load more. The null checks cover scroll callbacks that
                // arrive before the first page.
                if (mServiceList != null && mMultiPageManager != null && mMultiPageManager.canRequestLastPage(mServiceList,mServiceList.size() - firstVisibleItem - visibleItemCount)) {
                    mMultiPageManager.getData(false, false);
                }
                // pull-to-refresh only while the list is scrolled to its top
                boolean enable = mSwipeRefreshLayout != null && mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
                // Either branch applies enable, so the refresh layout follows it whenever it
                // exists.
                if (enable) {
                    mSwipeRefreshLayout.setEnabled(enable);
                } else if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(enable);
                }

            }
        });

        mNoResult = findViewById(R.id.no_service);
        mSortAndFilterServiceBar = (SortAndFilterServiceBar) findViewById(R.id.sort_and_filter_bar);
        mSortAndFilterServiceBar.setListener(new SortAndFilterServiceBar.OnSortAndFilterChangedListener() {
            @Override
            public void onSortAndFilterChanged(String sort, String filter) {
                mSort = sort;
                mChannel = filter;
                // A new sort or filter reloads from the first page using the values just stored in
                // mSort and mChannel.
                mMultiPageManager.getData(true, false);
            }
        });
        // Inflated once against the list for layout params but not attached; addFooterView
        // attaches it when the manager asks.
        mNoMoreFooter = LayoutInflater.from(this).inflate(R.layout.list_footer_no_more, mListView, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mMultiPageManager.getData(true, false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceFavoriteCountChangedEvent event) {
        // Delivered on the main thread, so the adapter can be updated directly.
        mAdapter.updateFavoriteCount(event.mServiceId, event.mCount);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public Subscription sendRequest(final int page) {
        // Uses the selected region's id, or 1 when no region is selected, with a page size of 20;
        // the subscriber is told whether this is page 1.
        return HttpManager.getInstance().getApiManagerProxy().getServiceListV2(UserManager.getInstance().getSelectRegion() == null ? 1 : UserManager.getInstance().getSelectRegion().getRegion_id(), mIndustry.getIndustry_id(),  null, page, 20, mSort, mChannel,null).subscribe(mMultiPageManager.new MultiPageSubscriber<Service>(this,page == 1) {
            @Override
            public void onNext(BaseResult<? extends BaseMultiPageResult<Service>> baseResult) {
                super.onNext(baseResult);
                // The first page replaces the list, scrolls back to the top and shows the
                // no-result view only when the page is empty.
                if (isFirstPage) {
                    mServiceList = baseResult.getData().getList();
                    mAdapter.setServices(mServiceList);
                    mListView.setSelection(0);
                    if (ListUtils.isEmpty(baseResult.getData().getList())) {
                        mNoResult.setVisibility(View.VISIBLE);
                    } else {
                        mNoResult.setVisibility(View.GONE);
                    }
                } else {
                    // Later pages append to the list from the first page and rebind the adapter
                    // with it.
                    mServiceList.addAll(baseResult.getData().getList());
                    mAdapter.setServices(mServiceList);
                }
            }
        });
    }

    @Override
    public void handleFirstPageSuccess() {
        // Both first-page outcomes stop the refresh spinner, so a pull-to-refresh never stays
        // spinning.
        mSwipeRefreshLayout.setRefreshing(false);
        showPageSuccess();
    }

    @Override
    public void handleFirstPageFail() {
        showPageFail();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void addFooterView() {
        // In this class only mNoMoreFooter is ever added as a footer, so a count of zero means it
        // is absent and it is added at most once.
        if (mListView.getFooterViewsCount() == 0){
            mListView.addFooterView(mNoMoreFooter);
        }
    }

    @Override
    public void removeFooterView() {
        if (mListView.getFooterViewsCount() > 0){
            mListView.removeFooterView(mNoMoreFooter);
        }
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }
}
