/*
 * Shows paged search results for shops, using the keyword and industry id from the hosting
 * activity, which must implement IndustryKeywordSource. onAttach keeps the host, onCreateView
 * builds the list and the NewMultiPageManager, and onActivityCreated reads the host's values and
 * asks for the first page; reloadWithKeyword repeats this with a fresh keyword. The manager calls
 * sendRequest and the first-page handlers, SearchUserSubscriber stores results in shops and the
 * adapter, and the footer hooks add or remove a no-more-results row.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.adapter.ShopSearchAdapter;
import com.evrolio.android.ui.fragment.callback.IndustryKeywordSource;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class SearchUserFragment extends BaseLoadingFragment implements NewMultiPageManager.MultiPageInvoker {

    /**
     * A value of -1 is turned into null by requestData.
     */
    private Integer industryId = null;

    private String keyword = null;

    ListView searchResultList;

    ShopSearchAdapter shopAdapter;

    List<Shop> shops;

    private NewMultiPageManager pageManager;

    private View footerView;

    View noResultLayout;

    private IndustryKeywordSource searchHost;

    /**
     * On Lollipop and later the navigation bar height is added to 48dp. It runs last in initViews,
     * after noResultLayout and the inherited loading views have been set up.
     */
    private void adjustBottomPadding() {
        int bottom = 0;
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            bottom = StringUtils2.dpToPx(48.0F) + StringUtils2.getNavBarHeight(EvroLio.application);
        } else {
            bottom = StringUtils2.dpToPx(48.0F);
        }
        noResultLayout.setPadding(0, 0, 0, bottom);
        loadFailView.setPadding(0, 0, 0, bottom);
        loadingView.setPadding(0, 0, 0, bottom);
    }

    private void initViews(View rootView) {
        searchResultList = (ListView) rootView.findViewById(R.id.search_result_list);
        shopAdapter = new ShopSearchAdapter();
        searchResultList.setAdapter(shopAdapter);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_no_more, searchResultList, false);
        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING || i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Image requests tagged with the context are paused while the list moves and
                    // resumed when it stops.
                    com.squareup.picasso.Picasso.with(getContext()).pauseTag(getContext());
                } else {
                    com.squareup.picasso.Picasso.with(getContext()).resumeTag(getContext());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (pageManager != null && shops != null) {
                    // The remaining count is shops minus first visible minus visible rows; e.g. 40
                    // shops, first visible 30 and 8 visible gives 2. The manager decides from this
                    // whether to fetch the next page.
                    if (pageManager.canRequestLastPage(shops, shops.size() - i - i1)) {
                        requestData(false);
                    }
                }
                // Pull-to-refresh is allowed only with the first row fully at the top, so a
                // downward drag inside the list scrolls it instead. With no child rows, refresh
                // stays disabled.
                if (swipeRefresh != null && searchResultList.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = searchResultList.getFirstVisiblePosition() == 0 && (searchResultList.getChildAt(0)).getTop() >= searchResultList.getPaddingTop();
                    // enabling or disabling the refresh layout
                    swipeRefresh.setEnabled(firstItemVisible);
                } else if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        // The retry click on the shared loading views reloads from the first page with the loading
        // view shown.
        setupLoadingViews(rootView, searchResultList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData(true);
            }
        });
        noResultLayout = rootView.findViewById(R.id.search_no_result_layout);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // No header is added, so the click position indexes the adapter directly; a null
                // item opens nothing.
                Shop shop = (Shop) shopAdapter.getItem(i);
                if (shop != null) {
                    UserInfoActivity.start(getActivity(), shop.getShop_id());
                }
            }
        });
        searchResultList.setFooterDividersEnabled(false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        adjustBottomPadding();
    }

    private void requestData(boolean showLoading) {
        // The -1 check only runs after the null check because an Integer null cannot be unboxed
        // for the comparison.
        if (industryId != null && industryId == -1) {
            industryId = null;
        }
        // The second flag is false while the swipe spinner is already showing.
        pageManager.getData(showLoading, !swipeRefresh.isRefreshing());
    }

    /**
     * Set in initViews; the scroll listener still null-checks it.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_result_user_fragment, container, false);
        initViews(rootView);
        pageManager = new NewMultiPageManager(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IndustryKeywordSource, or this cast throws ClassCastException.
        searchHost = (IndustryKeywordSource) context;
    }

    /**
     * Clears the industry filter and reloads from page one with the host's current keyword.
     */
    public void reloadWithKeyword() {
        keyword = searchHost.getKeyword();
        industryId = null;
        requestData(true);
    }

    @Override
    public void addFooterView() {
        // The footer count check keeps the no-more row from being added twice.
        if (searchResultList.getFooterViewsCount() == 0) {
            searchResultList.addFooterView(footerView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        industryId = searchHost.getIndustryId();
        keyword = searchHost.getKeyword();
        // The first request waits until the host activity has been created, so its keyword is
        // available.
        requestData(true);
    }

    @Override
    public void handleFirstPageFail() {
        swipeRefresh.setRefreshing(false);
        showPageFail();
    }

    @Override
    public void handleFirstPageSuccess() {
        swipeRefresh.setRefreshing(false);
        showPageSuccess();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void removeFooterView() {
        if (searchResultList.getFooterViewsCount() > 0) {
            searchResultList.removeFooterView(footerView);
        }
    }

    /**
     * Only the keyword and page are sent, 20 per page. page == 1 tells the subscriber to replace
     * the results rather than append them.
     */
    @Override
    public rx.Subscription sendRequest(int page) {
        return HttpManager.getInstance().getApiManagerProxy()
                .searchUserV2(keyword, page, 20)
                .subscribe(new SearchUserSubscriber(this, pageManager, this, page == 1));
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }
}
