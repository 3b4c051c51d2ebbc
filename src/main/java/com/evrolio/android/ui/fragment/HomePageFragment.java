/*
 * Drives the home tab: a title bar with the chosen city and a search box above a pull-to-refresh
 * list drawn by HomeAdapter. HomePresenter fetches the data and calls back through the HomeView
 * methods. Those methods feed the adapter section by section and switch between the loading, fail
 * and success states. The city shown, and regionId, come from UserManager; a city pick, or a login
 * that changes the stored city, rebinds the title and refreshes everything. EventBus registration
 * spans onAttach to onDetach, so events can arrive before the views exist.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.imagepick.presenter.HomePresenter;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.HomeView;
import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.network.result.HomeAd;
import com.evrolio.android.network.result.HomeModuleItem;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.activity.NewChooseCityActivity;
import com.evrolio.android.ui.activity.SearchActivity;
import com.evrolio.android.ui.adapter2.HomeAdapter;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 首页标签：城市、搜索框，下面是 HomeAdapter 的列表（轮播图、行业、头条、模块和广告、最新服务）。
 * 数据由 HomePresenter 加载：首次带版本检查，最新服务每页 20 条，滑到底部加载下一页，下拉刷新。
 */
public class HomePageFragment extends BaseLoadingFragment implements HomeView {
    /**
     * 首页选城市的来源值，与 EditCityActivity 的 from == 3 相同
     */
    private static final int FROM_HOME = 3;
    /**
     * Only a result with this request code and RESULT_CODE_CITY_CHOSEN triggers a reload; any
     * other result leaves the list as it is.
     */
    private static final int REQUEST_CODE_CHOOSE_CITY = 4097;
    /**
     * NewChooseCityActivity 选好城市后的结果码
     */
    private static final int RESULT_CODE_CITY_CHOSEN = 278;

    private View titleBar;
    private TextView cityText;
    private TextView searchText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HomeAdapter adapter;

    private HomePresenter presenter;
    /**
     * 首页接口下发的搜索热词，作为搜索框提示，并带给搜索页
     */
    private String hotWord;
    /**
     * 当前列表所属的城市，登录后城市变了才重新加载
     */
    private int regionId;
    /**
     * Set by bindServices and only read as a sign that the list has services; appended pages do
     * not update it.
     */
    private List<Service> services;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view, so the listeners and lifecycle calls below can use it.
        presenter = new HomePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_page, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.home_title_bar);
        // On Lollipop and later the title bar gets padding for the status bar.
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            UiUtils.applyStatusBarPadding(titleBar);
        }
        cityText = (TextView) root.findViewById(R.id.home_city);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region region = UserManager.getInstance().getSelectRegion();
                // Passes the current region id and name with FROM_HOME; the outcome is handled in
                // onActivityResult.
                NewChooseCityActivity.startForResult(HomePageFragment.this, region.getRegion_id(), region.getName(), FROM_HOME, REQUEST_CODE_CHOOSE_CITY);
            }
        });
        searchText = (TextView) root.findViewById(R.id.home_search);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hotWord is still null until showTip runs, and it is passed on as it is.
                SearchActivity.start(v.getContext(), hotWord);
            }
        });
        // bindCity also records regionId, the baseline that the login handler compares against.
        bindCity();

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeAdapter(this);
        // 列表没有外层包装，收藏数变化时直接刷新这个 adapter 的行
        adapter.setWrappedAdapter(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 最后一个可见行之后剩下不足 5 行时请求下一页
                presenter.checkLoadMore(layoutManager.findLastVisibleItemPosition(), layoutManager.getItemCount());
            }
        });

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks the presenter to reload; showPageSuccess or showPageFail later stops
                // the spinner.
                presenter.refresh();
            }
        });

        setupLoadingViews(root, refreshLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只重新请求还没有成功的那一半
                showPageLoading();
                presenter.loadDataIfNeeded();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The full-page loading view shows until the presenter reports the outcome through
        // showPageSuccess or showPageFail.
        showPageLoading();
        // 第一次进入带版本信息请求首页数据（OSS 配置、新版本提示、行业背景图）
        presenter.loadHomeInfoWithVersion();
        presenter.loadServiceList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_CITY && resultCode == RESULT_CODE_CITY_CHOSEN) {
            // 选中的城市已由 NewChooseCityActivity 存进 UserManager
            reloadForCity();
        }
    }

    private void bindCity() {
        Region region = UserManager.getInstance().getSelectRegion();
        regionId = region.getRegion_id();
        cityText.setText(region.getName());
    }

    private void reloadForCity() {
        bindCity();
        // The spinner is turned on by hand because this refresh was not started by a pull.
        refreshLayout.setRefreshing(true);
        presenter.refresh();
    }

    /**
     * cityText is null until onCreateView runs, so a login before that is skipped; an unchanged
     * region id also skips the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent event) {
        // 登录后用服务器上保存的城市，城市变了就重新加载首页
        if (cityText != null && UserManager.getInstance().getSelectRegion().getRegion_id() != regionId) {
            reloadForCity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceFavoriteCountChangedEvent event) {
        // Before the first service page arrives there are no rows to update, so the event is
        // dropped.
        if (services != null) {
            adapter.updateFavoriteCount(event.mServiceId, event.mCount);
        }
    }

    @Override
    public void bindServices(List<Service> data) {
        services = data;
        adapter.setServices(data);
    }

    /**
     * 第二页以后的服务，追加到列表后面
     */
    @Override
    public void bindHotServices(List<Service> result) {
        adapter.appendServices(result);
        adapter.notifyDataSetChanged();
    }

    /**
     * presenter 在最后一页时打开、还有下一页时关闭，对应列表底部的"没有更多"
     */
    @Override
    public void setLoadMoreEnabled(boolean enable) {
        adapter.setFooterVisible(enable);
    }

    @Override
    public void bindBanners(List<BannerImage> result) {
        adapter.setBanners(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindIndustries(List<Industry> result) {
        adapter.setIndustries(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindInformations(List<FenjieInformation> result) {
        adapter.setInformations(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindHomeModules(List<HomeModuleItem> result, HomeAd ads) {
        adapter.setModulesAndAd(result, ads);
        adapter.notifyDataSetChanged();
    }

    /**
     * 搜索热词：显示为搜索框的提示
     */
    @Override
    public void showTip(String result) {
        // The word is kept even when empty and passed to the search page, but an empty word leaves
        // the previous hint in place.
        hotWord = result;
        if (!StringUtils2.isEmpty(result)) {
            searchText.setHint(result);
        }
    }

    @Override
    public void showToast(int messageResId) {
        UiUtils.showToast(getContext(), messageResId);
    }

    @Override
    public BaseLoadingFragment getLoadingHost() {
        // Lets the presenter reach this fragment's loading views.
        return this;
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageFail() {
        // Both end states stop the pull spinner, whether the load came from a pull, a city change
        // or the first load.
        refreshLayout.setRefreshing(false);
        super.showPageFail();
    }

    @Override
    public void showPageSuccess() {
        refreshLayout.setRefreshing(false);
        super.showPageSuccess();
    }
}
