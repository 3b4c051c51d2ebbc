/*
 * Shows one paged list of sold orders filtered by a state string, switching between loading,
 * failure, empty, not-logged-in and list views over the same layout. onCreate reads the state,
 * onCreateView builds the views and then the MultiPageManager. Loads go through loadData, which
 * runs from onActivityCreated when markNeedLoad was called first, and also from refresh, either
 * pull-to-refresh, the reload button, scrolling near the end, and EventBus events that match this
 * state. The MultiPageInvoker methods (sendRequest, showPageLoading, the first-page handlers) are
 * the hooks for the page manager. OrderListSubscriber writes each response into orders and the
 * adapter. The fragment is registered on EventBus from onAttach until onDetach.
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
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.order.ChangePriceEvent;
import com.evrolio.android.event.order.OrderConfirmFinishEvent;
import com.evrolio.android.event.order.OrderReceiveEvent;
import com.evrolio.android.event.order.ShutdownOrderEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.ui.activity.CanceledOrderActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.adapter.OrderListAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.Logger;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment2 extends BaseLoadingFragment implements MultiPageManager.MultiPageInvoker {

    private ListView orderList;

    private SwipeRefreshLayout swipeRefresh;

    private LoadingProgressView loadingView4;

    private View loadFailView4;

    private View reloadButton4;

    SwipeRefreshLayout emptyRefresh;

    private View notLoginView;

    private View goLoginButton;

    OrderListAdapter orderAdapter;

    /**
     * Loaded orders; the first page replaces the list and later pages are appended by
     * OrderListSubscriber. It stays null until the first response, and initViews checks it to
     * refill a recreated view without a new request.
     */
    List<Order> orders;

    /**
     * Sent to the server and compared in initViews, showState and the event handlers. onCreate
     * overwrites the default whenever arguments exist, even with a null value.
     */
    private String orderState = "waitPay";

    private View noMoreFooter;

    /**
     * Set only by markNeedLoad and read only in onActivityCreated, so it must be set before that
     * point to trigger the first load.
     */
    private boolean needLoad;

    /**
     * Created in onCreateView after initViews, which is why the scroll listener checks it for
     * null.
     */
    private MultiPageManager pageManager;

    /**
     * Set when a login event starts a reload; OrderListSubscriber turns the next request error
     * into an IgnoreException once and clears the flag.
     */
    boolean loginChanged = false;

    /**
     * Gives all four overlay views the same 40dp bottom padding, converted to pixels.
     */
    private void adjustBottomPadding() {
        int bottom = StringUtils2.dpToPx(40.0F);
        emptyRefresh.setPadding(0, 0, 0, bottom);
        loadFailView4.setPadding(0, 0, 0, bottom);
        notLoginView.setPadding(0, 0, 0, bottom);
        loadingView4.setPadding(0, 0, 0, bottom);
    }

    /**
     * The state is stored under "state", the key onCreate reads back.
     */
    public static OrderListFragment2 newInstance(String orderState) {
        OrderListFragment2 inst = new OrderListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("state", orderState);
        inst.setArguments(bundle);
        return inst;
    }

    /**
     * Added only for states other than cancel. The addFooterView and removeFooterView hooks here
     * do nothing, so once added it stays for the life of the list.
     */
    View footerView;

    private void initViews(View rootView) {
        orderList = (ListView) rootView.findViewById(R.id.order_list);
        orderAdapter = new OrderListAdapter(this);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_footer, orderList, false);
        if (!"cancel".equals(orderState)) {
            orderList.addFooterView(footerView);
        }
        // Only the finished tab gets this header; the item click listener below opens
        // CanceledOrderActivity for header positions.
        if ("finish".equals(orderState)) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.sold_order_canceled_text, orderList, false);
            orderList.addHeaderView(headerView);
        }
        // Headers and footers are added before setAdapter, which older ListView versions require.
        orderList.setAdapter(orderAdapter);
        emptyRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.no_order);
        emptyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        loadingView4 = (LoadingProgressView) rootView.findViewById(R.id.loading_view);
        loadFailView4 = rootView.findViewById(R.id.load_fail);
        loadFailView4.setOnClickListener(new EmptyClickListener());
        reloadButton4 = loadFailView4.findViewById(R.id.reload_data);
        reloadButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });
        // On a recreated view with orders already loaded, the adapter is refilled and either the
        // empty view or the list is shown.
        if (orders != null) {
            orderAdapter.setOrders(orders);
            if (ListUtils.isEmpty(orders)) {
                showState(emptyRefresh);
            } else {
                showState(null);
            }
        }
        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Image requests tagged with this fragment are paused while the list is flung or
                // dragged, and resumed when it comes to rest.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING || i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    com.squareup.picasso.Picasso.with(getContext()).pauseTag(OrderListFragment2.this);
                } else {
                    com.squareup.picasso.Picasso.with(getContext()).resumeTag(OrderListFragment2.this);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (pageManager != null) {
                    // i2 is the total row count, header and footer included, so the distance
                    // counts rows after the last visible one; e.g. 22 rows with row 19 last
                    // visible gives 3. The manager decides from this and the order list whether to
                    // fetch the next page.
                    if (pageManager.canRequestLastPage(orders, i2 - absListView.getLastVisiblePosition())) {
                        loadData(false);
                    }
                }
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions below the header count are header rows, which exist only in the
                // finished tab; order rows do nothing on click.
                if (orderList.getHeaderViewsCount() > i) {
                    CanceledOrderActivity.start(getActivity());
                }
            }
        });
        noMoreFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_no_more, orderList, false);
        notLoginView = rootView.findViewById(R.id.not_logined);
        goLoginButton = notLoginView.findViewById(R.id.go_login);
        goLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After login succeeds, the LoginEvent handler hides this overlay and reloads.
                NewLoginActivity.start(getActivity(), false, -1);
            }
        });
        adjustBottomPadding();
    }

    /**
     * Hides the loading, failure and empty views except the one passed, starting or stopping the
     * loading animation to match. Null hides all three so the list shows, and any other view
     * changes nothing. The not-logged-in overlay is handled elsewhere.
     */
    void showState(View stateView) {
        if (stateView == loadingView4) {
            loadingView4.start();
            loadingView4.setVisibility(View.VISIBLE);
            loadFailView4.setVisibility(View.GONE);
            emptyRefresh.setVisibility(View.GONE);
        } else if (stateView == loadFailView4) {
            loadingView4.stop();
            loadingView4.setVisibility(View.GONE);
            loadFailView4.setVisibility(View.VISIBLE);
            emptyRefresh.setVisibility(View.GONE);
        } else if (stateView == emptyRefresh) {
            loadingView4.stop();
            loadingView4.setVisibility(View.GONE);
            loadFailView4.setVisibility(View.GONE);
            // In the finish state the empty view is only kept from being shown; its current
            // visibility is left as it is.
            if (!"finish".equals(orderState)) {
                emptyRefresh.setVisibility(View.VISIBLE);
            }
        } else if (stateView == null) {
            loadingView4.stop();
            loadingView4.setVisibility(View.GONE);
            loadFailView4.setVisibility(View.GONE);
            emptyRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * The second argument is false while either swipe layout is already spinning. When logged out,
     * no request is made and only the not-logged-in overlay is shown.
     */
    private void loadData(boolean forceRefresh) {
        if (UserManager.getInstance().isLoggedIn()) {
            pageManager.getData(forceRefresh, !swipeRefresh.isRefreshing() && !emptyRefresh.isRefreshing());
        } else {
            notLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_processing, container, false);
        initViews(rootView);
        // Because this is created after initViews, loads may only begin after onCreateView, as
        // they do from onActivityCreated.
        pageManager = new MultiPageManager(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach, so events reach this fragment only while it is
        // attached.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public void markNeedLoad() {
        Logger.debug("sold_order", "setNeedLoad,order_state:" + orderState);
        needLoad = true;
    }

    /**
     * Does nothing; the footer chosen in initViews stays in place.
     */
    @Override
    public void addFooterView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so initViews already sees the state when it decides on the
        // header and footer.
        if (getArguments() != null) {
            orderState = getArguments().getString("state");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug("sold_order", "onActivityCreated,order_state:" + orderState);
        if (needLoad) {
            loadData(true);
        }
    }

    /**
     * Both spinners are stopped because either one may have started the request.
     */
    @Override
    public void handleFirstPageFail() {
        showState(loadFailView4);
        swipeRefresh.setRefreshing(false);
        emptyRefresh.setRefreshing(false);
    }

    @Override
    public void handleFirstPageSuccess() {
        swipeRefresh.setRefreshing(false);
        emptyRefresh.setRefreshing(false);
        showState(null);
    }


    /**
     * With showProcess the list jumps to the top and the swipe spinner starts first. loadData then
     * sees it refreshing and passes false as its second argument.
     */
    public void refresh(boolean showProcess) {
        Logger.debug("sold_order", "refresh,order_state:" + orderState);
        if (showProcess) {
            orderList.setSelection(0);
            swipeRefresh.setRefreshing(true);
            loadData(true);
        } else {
            loadData(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * loginChanged is set before the reload so that an error from this request is ignored once by
     * the subscriber.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent event) {
        if (event.mHasLogin) {
            loginChanged = true;
            loadData(true);
            notLoginView.setVisibility(View.GONE);
        } else {
            notLoginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each order event reloads only the tabs whose contents it can change: a price change affects
     * waitPay, a finished confirmation affects inProcess, receipt affects inProcess and
     * waitReceive, and shutdown affects waitPay and finish.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChangePriceEvent event) {
        if ("waitPay".equals(orderState)) {
            loadData(true);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(OrderConfirmFinishEvent event) {
        if ("inProcess".equals(orderState)) {
            loadData(true);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(OrderReceiveEvent event) {
        if ("inProcess".equals(orderState) || "waitReceive".equals(orderState)) {
            loadData(true);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShutdownOrderEvent event) {
        if ("waitPay".equals(orderState) || "finish".equals(orderState)) {
            loadData(true);
        }
    }

    @Override
    public void removeFooterView() {
    }

    /**
     * Asks for 20 orders per page for the current state using the user's token. The page == 1 flag
     * tells the subscriber to replace the list rather than append to it.
     */
    @Override
    public rx.Subscription sendRequest(int page) {
        return HttpManager.getInstance().getApiManagerProxy()
                .getSoldList("service", page, 20, orderState, UserManager.getInstance().getUserToken())
                .subscribe(new OrderListSubscriber(this, pageManager, this, (page == 1)));
    }

    /**
     * Routes the page manager's loading request to the fragment's own loading view.
     */
    @Override
    public void showPageLoading() {
        showState(loadingView4);
    }

    @Override
    public void onDetach() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
