/*
 * Lists the user's services for one state taken from its arguments, with pull-to-refresh and
 * load-more paging. MyServicesPresenter does the loading. It calls back through ServiceListView to
 * fill the adapter, switch between the loading, failure and content views, toggle the list footer
 * and the no-service view, and drive the global LoadingManager indicator. The setup order matters:
 * onCreate reads state, onCreateView builds the presenter with it and then the views, and
 * onActivityCreated registers with EventBus and loads the first page. EventBus events update
 * favorite counts, and a shelf event reloads the list when the keyword matches.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.event.service.ServiceOffShelfEvent;
import com.evrolio.android.event.service.ServiceUpShelfEvent;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.imagepick.view.ServiceCreateContract;
import com.evrolio.android.imagepick.presenter.MyServicesPresenter;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.adapter.MyServiceAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.LoadingStateSwitcher;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.mvp.home.ServiceListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyServiceFragment extends BaseLoadingFragment implements ServiceListView {

    private MyServiceAdapter serviceAdapter;
    private ListView listView;
    //正在进行请求的话,显示菊花
    private LoadingProgressView loadingView3;
    //失败界面
    private View loadFailView3;
    //重新加载
    private View reloadButton3;
    //页面状态辅助类,用于控制哪个界面显示,哪个界面隐藏
    private LoadingStateSwitcher pageStateManager;
    //没有更多数据了
    private View footerView;

    //还没有服务
    private View noServiceView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Read from the arguments in onCreate, then passed to the presenter as its keyword and to the
     * adapter.
     */
    private String state;

    private ServiceCreateContract presenter;

    /**
     * state comes from the arguments read in onCreate and must be set before this. If it is null, the
     * keyword is null and neither shelf event ever reloads.
     */
    private void initPresenter(){
        this.presenter = new MyServicesPresenter(this);
        presenter.setKeyword(state);
    }


    /**
     * The bottom padding keeps the no-service, failure and loading views clear of content below
     * the list. It is 72dp plus 40dp on Lollipop and later, and 48dp plus 40dp earlier, with each
     * part converted to pixels separately; the Lollipop case totals 112dp.
     */
    private void updateListPaddings() {
        int paddingBottom;
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            paddingBottom = StringUtils2.dpToPx(72.0F) + StringUtils2.dpToPx(40.0F);
        } else {
            paddingBottom = StringUtils2.dpToPx(48.0F) + StringUtils2.dpToPx(40.0F);
        }
        noServiceView.setPadding(0,0,0,paddingBottom);
        loadFailView3.setPadding(0,0,0,paddingBottom);
        loadingView3.setPadding(0,0,0,paddingBottom);
    }


    public static MyServiceFragment newInstance(String state){
        MyServiceFragment fragment = new MyServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view){
        listView = (ListView) view.findViewById(R.id.list_view);
        serviceAdapter = new MyServiceAdapter(listView, state, this);
        listView.setAdapter(serviceAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts the rows below the visible range; for example, 30 total with first
                // visible 20 and 8 visible gives 2. The presenter decides whether that is close
                // enough to fetch the next page.
                if(presenter.canLoadMore(totalItemCount - (firstVisibleItem + visibleItemCount))){
                    presenter.loadServices(false,false);
                }
                //处理下拉刷新，如果listview已经到了顶部，要开启下拉刷新
                if (refreshLayout != null) {
                    // Pull-to-refresh is enabled only when the first row is fully in view at the
                    // top, padding included. Elsewhere, a downward drag scrolls the list instead
                    // of refreshing it.
                    if (listView.getChildCount() > 0
                            && listView.getFirstVisiblePosition() == 0
                            && listView.getChildAt(0).getTop() >= listView.getPaddingTop()) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        });
        loadingView3 = (LoadingProgressView) view.findViewById(R.id.loading_view);
        loadFailView3 = view.findViewById(R.id.load_fail);
        loadFailView3.setOnClickListener(new EmptyClickListener());
        reloadButton3 = loadFailView3.findViewById(R.id.reload_data);
        reloadButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads from the first page.
                presenter.loadServices(true,false);
            }
        });
        //初始化页面状态辅助类
        pageStateManager = new LoadingStateSwitcher(loadingView3, loadFailView3, null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Service service = (Service) serviceAdapter.getItem(i);
                // A null item opens nothing.
                if (service != null) {
                    ServiceDetailActivity.start(getActivity(), service.getService_id(), false);
                }
            }
        });

        // Inflated with the list as parent for layout params but not attached. refreshServices and
        // loadMore add and remove it.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_no_more, listView, false);
        noServiceView = view.findViewById(R.id.no_service);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadServices(true,false);
            }
        });

        updateListPaddings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_service, container, false);
        // The presenter must exist before initViews, because the listeners set up there call it.
        initPresenter();
        initViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // For this request code, an edited Service returned in the "service" extra is handed
            // to the presenter.
            case 4097:
                Service service = (Service) data.getParcelableExtra("service");
                if (service != null) {
                    presenter.updateService(service);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void bindServices(List<Service> services) {
        serviceAdapter.setServices(services);
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (serviceAdapter.isLoading())
            LoadingManager.getInstance().setLoadingVisible(getActivity(), isVisibleToUser);
    }

    @Override
    public BaseLoadingFragment getLoadingHost() {
        return this;
    }

    @Override
    public void refreshServices() {
        listView.addFooterView(footerView);
    }

    /**
     * True exactly while a footer is attached, which here means footerView: refreshServices adds
     * it and loadMore removes it.
     */
    @Override
    public boolean hasMoreData() {
        return listView.getFooterViewsCount() != 0;
    }

    @Override
    public void loadMore() {
        listView.removeFooterView(footerView);
    }

    /**
     * showNoMore and hideRefresh show and hide the no-service view.
     */
    @Override
    public void showNoMore() {
        noServiceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRefresh() {
        noServiceView.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            state = getArguments().getString("state");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDetach(). A view made again before then finds this
        // fragment registered already, and EventBus throws on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This initial load is the only call that passes true as the second argument; retry,
        // pull-to-refresh, scrolling and shelf events pass false.
        presenter.loadServices(true,true);
    }

    /**
     * Drives the pull-to-refresh spinner.
     */
    @Override
    public void setFavoriteEnabled(boolean enabled) {
        refreshLayout.setRefreshing(enabled);
    }

    @Override
    public void onResume() {
        // Hides the global indicator while this fragment is in front, even if loading is still
        // under way; onPause shows it again.
        super.onResume();
        //如果是加载中
        if (serviceAdapter.isLoading())
            LoadingManager.getInstance().setLoadingVisible(getActivity(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceFavoriteCountChangedEvent event) {
        if (presenter != null){
            // Forwards the new favorite count for the given service to the presenter.
            presenter.updateFavoriteNum(event.mCount,event.mServiceId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceOffShelfEvent event) {
        // Only the fragment whose keyword is "offshelf" reloads from the first page; the on-shelf
        // handler below does the same for "onshelf".
        if ("offshelf".equals(presenter.getKeyword())){
            presenter.loadServices(true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceUpShelfEvent event) {
        if ("onshelf".equals(presenter.getKeyword())){
            presenter.loadServices(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the global loading indicator again, after onResume() hid it, if loading is still under
        // way.
        if (serviceAdapter.isLoading())
            LoadingManager.getInstance().setLoadingVisible(getActivity(), true);
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(getActivity());
    }

    @Override
    public void showPageFail() {
        pageStateManager.showState(loadFailView3);
    }

    @Override
    public void showPageLoading() {
        // While the swipe spinner shows, the full-page loading view is skipped, so only one
        // indicator appears.
        if (!refreshLayout.isRefreshing()) {
            pageStateManager.showState(loadingView3);
        }
    }

    @Override
    public void showPageSuccess() {
        pageStateManager.showState(null);
    }


    @Override
    public void onDetach() {
        // Unregistered before super.onDetach() so no event is delivered during teardown.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
