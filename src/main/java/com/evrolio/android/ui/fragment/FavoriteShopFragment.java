/*
 * Lists the user's favorite shops in pages of 20, fetched through HttpManager and paced by a
 * NewMultiPageManager that calls back sendRequest and the first-page handlers. Page one replaces
 * the shared favorites list, later pages append, and the adapter is handed the list after each
 * change. ShopFavoriteChangeEvent posts, received on the main thread while attached, remove a shop
 * at once and remember it in selectedItem. A later add for that same shop puts it back at the top
 * without a request, while an add for any other unlisted shop marks a reload for the next
 * onResume.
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
import com.evrolio.android.event.favorite.ShopFavoriteChangeEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteItem;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.adapter.FavoriteShopAdapter;
import com.evrolio.android.ui.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteShopFragment extends BaseLoadingFragment implements NewMultiPageManager.MultiPageInvoker {
    private ListView listView;
    FavoriteShopAdapter adapter;
    /**
     * Null until the first page arrives or an event creates an empty list; onResume treats null as
     * nothing loaded yet.
     */
    List<FavoriteItem> favorites;
    View noOrderView;
    /**
     * Last item removed by an event; an add event for the same shop reinserts it instead of
     * reloading.
     */
    private FavoriteItem selectedItem;
    /**
     * 是否需要刷新数据
     */
    private boolean needRefresh = false;

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.favorite_service_list);
        setupLoadingViews(view, listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Here the fragment itself is the tag whose image requests are paused during
                    // drag or fling and resumed once scrolling stops.
                    com.squareup.picasso.Picasso.with(getContext()).pauseTag(FavoriteShopFragment.this);
                } else {
                    com.squareup.picasso.Picasso.with(getContext()).resumeTag(FavoriteShopFragment.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row sits fully at the top of the
                // list.
                if (refreshLayout != null && listView.getChildCount() > 0 &&
                        listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0).getTop() >= listView.getPaddingTop()) {
                    refreshLayout.setEnabled(true);
                } else if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
                // The count passed is rows past the last visible one, for example 20 rows with
                // position 18 last visible gives 2; pageManager is null until onCreateView
                // finishes.
                if (pageManager != null && pageManager.canRequestLastPage(favorites, totalItemCount - view.getLastVisiblePosition())) {
                    loadData(false);
                }
            }
        });
        adapter = new FavoriteShopAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item for the tapped position is ignored; otherwise the shop's id opens
                // UserInfoActivity.
                FavoriteItem currentItem = (FavoriteItem) adapter.getItem(position);
                if (currentItem == null) {
                    return;
                }
                UserInfoActivity.start(getActivity(), currentItem.getShop().getShop_id());
            }
        });
        // footer不显示分隔线
        listView.setFooterDividersEnabled(false);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_no_more, listView, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        noOrderView = view.findViewById(R.id.no_order);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.favorite_shop_fragment, container, false);
        initView(view);
        // Built after initView, so the scroll listener's null check matters; loadData and
        // sendRequest rely on it.
        pageManager = new NewMultiPageManager(this);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registered once per attach; the matching unregister in onDetach() runs before super.onDetach().
        EventBus.getDefault().register(this);
    }

    @Override
    public void addFooterView() {

    }

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, once refreshLayout and pageManager exist.
        loadData(true);
    }

    private NewMultiPageManager pageManager;
    private View footerView;


    private void loadData(boolean firstPage) {
        // firstPage is handed straight to getData, and the second argument is false while the
        // swipe spinner is showing.
        pageManager.getData(firstPage, !refreshLayout.isRefreshing());
    }

    @Override
    public void handleFirstPageFail() {
        // On failure the fail state is shown before the spinner stops; on success the spinner
        // stops first.
        showPageFail();
        refreshLayout.setRefreshing(false);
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
        // A reload runs only once a list exists, and the flag is reset either way.
        if (favorites != null && needRefresh) {
            loadData(true);
        }
        needRefresh = false;
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShopFavoriteChangeEvent event) {
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Only a negative count removes; any other count, zero included, takes the add branch.
        if (event.count < 0) {
            // 移除收藏
            Iterator<FavoriteItem> iterator = favorites.iterator();
            while (iterator.hasNext()) {
                FavoriteItem item = iterator.next();
                if (item.getShop().getShop_id() == event.shopId) {
                    selectedItem = item;
                    iterator.remove();
                    adapter.setItems(favorites);
                    break;
                }
            }
        } else {
            // 增加收藏
            Iterator<FavoriteItem> iterator = favorites.iterator();
            boolean contains = false;
            while (iterator.hasNext()) {
                FavoriteItem item = iterator.next();
                if (item.getShop().getShop_id() == event.shopId) {
                    contains = true;
                    break;
                }
            }
            // For a shop not in the list: if it is the one last removed, it goes back at position
            // 0 and selectedItem is cleared. Removing shop 7 then adding 7 restores it with no
            // request, while a second add after a further removal of some other shop sets
            // needRefresh.
            if (!contains) {
                if (selectedItem != null && selectedItem.getShop().getShop_id() == event.shopId) {
                    // 把点掉的收藏添加到最顶部
                    favorites.add(0, selectedItem);
                    adapter.setItems(favorites);
                    selectedItem = null;
                } else {
                    // 重新加载数据
                    needRefresh = true;
                }
            }
        }
        // The empty view follows the list after every event.
        if (ListUtils.isEmpty(favorites)) {
            noOrderView.setVisibility(View.VISIBLE);
        } else {
            noOrderView.setVisibility(View.GONE);
        }
    }

    @Override
    public rx.Subscription sendRequest(int page) {
        // Asks for 20 items per page, with page == 1 as the subscriber's first-page flag;
        // requireNonNull throws if pageManager was never built.
        return HttpManager.getInstance().getApiManagerProxy().getFavoriteShop(page, 20).subscribe(Objects.requireNonNull(pageManager).new FragmentMultiPageSubscriber<FavoriteItem>(this, page == 1) {
            @Override
            public void onNext(BaseResult<? extends BaseMultiPageResult<FavoriteItem>> value) {
                super.onNext(value);
                // A first page replaces favorites with the response list and alone updates the
                // empty view; later pages append to that same list.
                if (isFirstPage) {
                    favorites = value.getData().getList();
                    adapter.setItems(favorites);
                    if (favorites.size() == 0) {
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
        // Unregistering happens before super.onDetach(), so no event reaches this fragment once teardown
        // continues.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
