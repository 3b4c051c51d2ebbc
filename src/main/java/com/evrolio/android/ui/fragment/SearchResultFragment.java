/*
 * Shows a paged, refreshable list of services matching a keyword and optional industry taken from
 * the host, which must implement IndustryKeywordSource. NewMultiPageManager drives paging:
 * loadData asks it for data, and it calls back sendRequest with a page number. Each response goes
 * to a SearchResultSubscriber, which fills this fragment's package-private services list, adapter
 * and no-result view. Scrolling near the end requests the next page, while pull-to-refresh and
 * sort or filter changes reload from the first page. Favorite-count events from EventBus update
 * the adapter in place.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.adapter.ServiceAdapter;
import com.evrolio.android.ui.fragment.callback.IndustryKeywordSource;
import com.evrolio.android.ui.widget.SortAndFilterServiceBar;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultFragment extends BaseLoadingFragment implements NewMultiPageManager.MultiPageInvoker {
    ListView listView;
    ServiceAdapter adapter;
    private IndustryKeywordSource host;
    View noResultView;
    private SortAndFilterServiceBar sortAndFilterBar;
    private View footerView;
    /**
     * Holds every loaded page; replaced by the first page and appended to by later ones in
     * SearchResultSubscriber.
     */
    List<Service> services;
    private SwipeRefreshLayout swipeRefresh;
    private NewMultiPageManager pageManager;
    private Integer industryId;
    private String keyword;
    /**
     * Sort order and filter are sent with each request and stay null until the sort and filter bar
     * reports a choice.
     */
    private String sortOrder = null;
    private String filter = null;

    private void loadData(boolean isRefresh, boolean showLoading) {
        // An industry id of -1 is turned into null, so such a search is sent with no industry
        // restriction.
        if (industryId != null && industryId == -1) {
            industryId = null;
        }
        pageManager.getData(isRefresh, showLoading);
    }

    private void updatePadding() {
        int paddingBottom;
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // Bottom padding is dpToPx(48) plus dpToPx(40), plus the status bar height from API 21
            // on, applied alike to the no-result, failure and loading views.
            paddingBottom = StringUtils2.dpToPx(48.0f) + StringUtils2.getStatusBarHeight(EvroLio.application) + StringUtils2.dpToPx(40.0f);
        } else {
            paddingBottom = StringUtils2.dpToPx(48.0f) + StringUtils2.dpToPx(40.0f);
        }
        noResultView.setPadding(0, 0, 0, paddingBottom);
        loadFailView.setPadding(0, 0, 0 , paddingBottom);
        loadingView.setPadding(0, 0, 0 , paddingBottom);

    }

    private void initViews(View superView) {
        listView = (ListView) superView.findViewById(R.id.search_result_list);
        adapter = new ServiceAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    Picasso.with(getContext()).pauseTag(getContext());
                } else {
                    Picasso.with(getContext()).resumeTag(getContext());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setupLoadingViews(superView, listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true, true);
            }
        });
        noResultView = superView.findViewById(R.id.search_no_result_layout);
        sortAndFilterBar = (SortAndFilterServiceBar) superView.findViewById(R.id.sort_and_filter_bar);
        sortAndFilterBar.setListener(new SortAndFilterServiceBar.OnSortAndFilterChangedListener() {
            @Override
            public void onSortAndFilterChanged(String sortOrder, String filter) {
                SearchResultFragment.this.sortOrder = sortOrder;
                SearchResultFragment.this.filter = filter;
                // A sort or filter change reloads with isRefresh true and showLoading false.
                loadData(true, false);
            }
        });
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_no_more, listView, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Both null checks matter: scroll callbacks can arrive before the first page sets
                // services, or before onCreateView creates pageManager after initViews.
                if (services != null && pageManager != null) {
                    // The second argument counts the items below the visible window: with 20
                    // services, the first visible at 12 and 6 visible, it is 2.
                    if (pageManager.canRequestLastPage(services, services.size() - firstVisibleItem - visibleItemCount)) {
                        loadData(false, false);
                    }
                }
                // Pull-to-refresh is enabled only while the first row is shown with its top at or
                // below the list's top padding; an empty list has no children and disables it.
                if (swipeRefresh != null &&
                        listView.getChildCount() > 0 &&
                        listView.getFirstVisiblePosition() == 0 &&
                        listView.getChildAt(0).getTop() >= listView.getPaddingTop()) {
                    swipeRefresh.setEnabled(true);
                } else if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(false);
                }

            }
        });
        swipeRefresh = (SwipeRefreshLayout) superView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true, false);
            }
        });
        updatePadding();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.search_result_fragment, container, false);
        initViews(superView);
        // Created after initViews, so listeners attached there must tolerate a null pageManager.
        pageManager = new NewMultiPageManager(this);
        return superView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IndustryKeywordSource or this cast throws. The EventBus
        // registration here is undone in onDetach().
        host = (IndustryKeywordSource) context;
        EventBus.getDefault().register(this);
    }

    public void search() {
        // A new search takes the host's current keyword but drops any industry, then reloads with
        // the loading view.
        keyword = host.getKeyword();
        industryId = null;
        loadData(true, true);
    }

    @Override
    public void addFooterView() {
        // Both footer methods check the count, so the no-more footer is present at most once.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses the host's industry and keyword, read once the activity exists.
        industryId = host.getIndustryId();
        keyword = host.getKeyword();
        loadData(true, true);
    }

    @Override
    public void handleFirstPageFail() {
        // Both first-page outcomes stop the pull-to-refresh spinner before switching the page
        // state.
        swipeRefresh.setRefreshing(false);
        showPageFail();
    }

    @Override
    public void handleFirstPageSuccess() {
        swipeRefresh.setRefreshing(false);
        showPageSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceFavoriteCountChangedEvent e) {
        adapter.updateFavoriteCount(e.mServiceId, e.mCount);
    }

    @Override
    public void removeFooterView() {
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    @Override
    public rx.Subscription sendRequest(int page) {
        // Uses region id 1 when no region is selected and asks for 20 items per page. Page 1 is
        // flagged as the first page so the subscriber replaces the list instead of appending.
        return HttpManager.getInstance().getApiManagerProxy().getServiceListV2(UserManager.getInstance().getSelectRegion() == null ? 1 : UserManager.getInstance().getSelectRegion().getRegion_id(), industryId, keyword, page, 20, sortOrder, filter, null)
                .subscribe(new SearchResultSubscriber(this, pageManager, this, page == 1));
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, matching the registration in onAttach.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
