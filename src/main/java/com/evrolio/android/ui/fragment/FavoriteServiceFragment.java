/*
 * Lists the user's favorite services in pages of 20, fetched through HttpManager and paced by a
 * NewMultiPageManager that calls back sendRequest and the first-page handlers. Page one replaces
 * the shared favorites list and later pages append to it; the adapter is handed that list after
 * each change. The first load in onActivityCreated, swipe-to-refresh, the retry view and scrolling
 * near the end all go through loadData. ServiceFavoriteCountChangedEvent posts, received on the
 * main thread while attached, drop a removed service at once or mark an unknown added one for a
 * reload in the next onResume.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteItem;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.adapter.FavoriteServiceAdapter;
import com.evrolio.android.ui.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 常用服务列表Fragment
 */
public class FavoriteServiceFragment extends BaseLoadingFragment implements NewMultiPageManager.MultiPageInvoker {
    private ListView listView;
    FavoriteServiceAdapter adapter;
    /**
     * Null until the first page arrives or an event creates an empty list; onResume treats null as
     * nothing loaded yet.
     */
    List<FavoriteItem> favorites = null;
    View noOrderView;
    private FavoriteItem selectedItem;
    /**
     * 是否需要重新加载数据的标记 true：是
     */
    private boolean needRefresh = false;

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.favorite_service_list);
        adapter = new FavoriteServiceAdapter();
        listView.setAdapter(adapter);
        // Retry on the failure view makes the same loadData(true) call as the first load and the
        // swipe refresh.
        setupLoadingViews(view, listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image requests tagged with the context are paused while the list is dragged or
                // flung and resumed once it stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    com.squareup.picasso.Picasso.with(getContext()).pauseTag(FavoriteServiceFragment.this.getContext());
                } else {
                    com.squareup.picasso.Picasso.with(getContext()).resumeTag(FavoriteServiceFragment.this.getContext());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 保证下拉刷新的手势不受ListView强行干扰,只要第一个元素不是在ListView的最顶端，都不能进行下拉刷新
                if (refreshLayout != null && listView.getChildCount() > 0 &&
                        listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0).getTop() >= listView.getPaddingTop()) {
                    refreshLayout.setEnabled(true);
                } else if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
                // The second argument counts rows past the last visible one: with 20 rows and
                // position 17 last visible it is 3, and the manager decides from that whether
                // loadData(false) runs. pageManager is null until onCreateView finishes.
                if (pageManager!=null && pageManager.canRequestLastPage(favorites, totalItemCount - view.getLastVisiblePosition())) {
                    loadData(false);
                }
            }
        });
        noOrderView = view.findViewById(R.id.no_order);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count are ignored, so only service rows open
                // ServiceDetailActivity for their service id.
                if (position < adapter.getCount()) {
                    FavoriteItem item = (FavoriteItem) adapter.getItem(position);
                    ServiceDetailActivity.start(getActivity(), item.getService().getService_id(), false);
                }
            }
        });
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_no_more, listView, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.favorite_service_fragment, container, false);
        initView(view);
        // Built after initView, which is why the scroll listener checks it for null; loadData and
        // sendRequest need it set.
        pageManager = new NewMultiPageManager(this);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registered once per attach and unregistered in onDetach(); EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void addFooterView() {

    }

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has set up refreshLayout and pageManager.
        loadData(true);
    }

    private NewMultiPageManager pageManager;
    private View footerView;


    private void loadData(boolean showLoadingView) {
        // The second argument is the negation of the spinner state: false during a
        // pull-to-refresh, true otherwise.
        pageManager.getData(showLoadingView, !refreshLayout.isRefreshing());
    }

    @Override
    public void handleFirstPageFail() {
        // The spinner is stopped before the page state changes, on both failure and success of the
        // first page.
        refreshLayout.setRefreshing(false);
        showPageFail();
    }

    @Override
    public void handleFirstPageSuccess() {
        refreshLayout.setRefreshing(false);
        showPageSuccess();
    }

    @Override
    public void removeFooterView() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // A reload runs only once a list exists; needRefresh is cleared either way, so a refresh
        // marked before any load is dropped.
        if (favorites != null && needRefresh) {
            loadData(true);
            needRefresh = false;
        }
        needRefresh = false;
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceFavoriteCountChangedEvent event) {
        // An event can arrive before the first page. The empty list makes a removal a no-op, but
        // it also makes favorites non-null, so a pending needRefresh reloads in onResume() even if no
        // page was loaded.
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // A negative count removes the first item whose service id matches and refreshes the
        // adapter; a positive count only sets needRefresh when the id is not listed; zero changes
        // nothing but the empty view.
        if (event.mCount < 0) {
            // 移除收藏
            Iterator<FavoriteItem> iterator = favorites.iterator();
            while (iterator.hasNext()) {
                FavoriteItem item = iterator.next();
                if (item.getService().getService_id() == event.mServiceId) {
                    selectedItem = item;
                    iterator.remove();
                    adapter.setItems(favorites);
                    break;
                }
            }
        } else if (event.mCount > 0) {
            // 增加收藏
            Iterator<FavoriteItem> iterator = favorites.iterator();
            boolean contains = false;
            while (iterator.hasNext()) {
                FavoriteItem item = iterator.next();
                if (item.getService().getService_id() == event.mServiceId) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                // 重新加载数据
                needRefresh = true;
            }
        }
        // The empty view follows the list after every event, including a list just created empty
        // above.
        if (ListUtils.isEmpty(favorites)) {
            noOrderView.setVisibility(View.VISIBLE);
        } else {
            noOrderView.setVisibility(View.GONE);
        }
    }

    @Override
    public rx.Subscription sendRequest(int page) {
        // Asks for 20 items per page; page == 1 becomes the subscriber's first-page flag, and
        // requireNonNull throws if pageManager was never built.
        return HttpManager.getInstance().getApiManagerProxy().getFavoriteService(page, 20).subscribe(Objects.requireNonNull(pageManager).new FragmentMultiPageSubscriber<FavoriteItem>(this, page == 1) {
            @Override
            public void onNext(BaseResult<? extends BaseMultiPageResult<FavoriteItem>> value) {
                super.onNext(value);
                // A first page replaces favorites with the response list and is the only case that
                // updates the empty view; later pages append to that list and hand it to the
                // adapter again.
                if (isFirstPage) {
                    favorites = value.getData().getList();
                    adapter.setItems(favorites);

                    if (ListUtils.isEmpty(favorites)) {
                        noOrderView.setVisibility(View.VISIBLE);
                    } else {
                        noOrderView.setVisibility(View.GONE);
                    }
                } else {
                    favorites.addAll(value.getData().getList());
                    adapter.setItems(favorites);
                }

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register in onAttach, so events stop once the fragment is detached.
        EventBus.getDefault().unregister(this);
    }

}
