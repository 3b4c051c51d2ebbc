/*
 * Shows one order state's list of the logged-in user's bought orders, fetched page by page. It
 * implements MultiPageManager.MultiPageInvoker and passes itself to that manager, which
 * sendRequest, showPageLoading, handleFirstPageSuccess and handleFirstPageFail serve. Every load
 * in this class goes through loadOrders, whether it comes from swipe refreshes, the reload button,
 * scrolling near the end, refreshOrders, requestRefresh or EventBus order events filtered by
 * orderState. Page results land in the subscriber built in sendRequest, which replaces or extends
 * the shared orders list and hands it to OrderAdapter. showState switches between the loading,
 * failure and empty views. Create instances through newInstance so onCreate builds pageManager,
 * and note that event delivery runs from onAttach to onDetach.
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

import com.evrolio.android.R;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.order.CheckoutOrderEvent;
import com.evrolio.android.event.order.ConfirmReceiveGoodsEvent;
import com.evrolio.android.event.order.PayEvent;
import com.evrolio.android.event.order.RatedEvent;
import com.evrolio.android.event.order.ShutdownOrderEvent;
import com.evrolio.android.event.order.refund.ApplyRefundEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.adapter.OrderAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BaseLoadingFragment implements MultiPageManager.MultiPageInvoker {

    private ListView orderListView;

    /**
     * Created in initViews(...); onNext(...) in sendRequest allows it to be null.
     */
    OrderAdapter orderAdapter;

    /**
     * A first page replaces this reference with the result's list, and later pages append to it in
     * place. The scroll listener also reads it, and initViews(...) binds it to each new adapter.
     */
    List<Order> orders = new ArrayList<>();

    /**
     * Also the outer instance of the page subscriber built in sendRequest(...).
     */
    private MultiPageManager pageManager;

    /**
     * Full-page spinner, shown through showState(...).
     */
    private LoadingProgressView loadingView2;

    private View loadingFooter;

    private View loadFailView2;

    private View reloadButton2;

    /**
     * Empty-state view, which is also pull-to-refresh so an empty list can be reloaded.
     */
    SwipeRefreshLayout noOrderRefreshLayout;

    private View notLoginView;

    private View goLoginButton;

    private View noMoreFooter;

    /**
     * Replaced by the "state" argument in onCreate(...). It is sent as the state filter of
     * getBoughtList and compared by the onMessage handlers to decide which events reload this
     * list.
     */
    private String orderState = "waitPay";

    private SwipeRefreshLayout refreshLayout;

    /**
     * Read only in onActivityCreated(...). If it is set, the first page loads there. Otherwise nothing loads until
     * a refresh, an event or a scroll.
     */
    private boolean refreshRequested = false;

    /**
     * Set by a logged-in LoginEvent and cleared by the next first-page result. An error there is
     * reported as IgnoreException.
     */
    boolean suppressLoginError = false;

    /**
     * Must run after initViews(...) has found the three views it pads.
     */
    private void applyFooterPadding() {
        int bottom;
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            bottom = StringUtils2.dpToPx(40.0F);
        } else {
            bottom = StringUtils2.dpToPx(40.0F);
        }
        noOrderRefreshLayout.setPadding(0, 0, 0, bottom);
        loadFailView2.setPadding(0, 0, 0, bottom);
        notLoginView.setPadding(0, 0, 0, bottom);
    }

    /**
     * onCreate(...) creates pageManager only when this bundle is present. An instance built without it
     * has no pageManager, and loadOrders would then throw.
     */
    public static OrderListFragment newInstance(String orderState) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("state", orderState);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Finds and wires all views. It must run before anything that touches them, including
     * loadOrders, which reads notLoginView and both refresh layouts.
     */
    private void initViews(View view) {
        orderListView = (ListView) view.findViewById(R.id.order_list);
        orderAdapter = new OrderAdapter(this);
        loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_footer, orderListView, false);
        // The footer is added before setAdapter(...), the order that older ListView versions
        // require for footers.
        orderListView.addFooterView(loadingFooter);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused for this fragment while the list is moving
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    com.squareup.picasso.Picasso.with(getContext()).pauseTag(OrderListFragment.this);
                } else {
                    com.squareup.picasso.Picasso.with(getContext()).resumeTag(OrderListFragment.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pageManager is null until onCreate(...) has run with a bundle, so scrolling before that
                // loads nothing.
                if (pageManager != null) {
                    // Example: with 20 orders plus the footer, totalItemCount is 21; a last
                    // visible position of 18 leaves 3, and canRequestLastPage decides from that
                    // and orders whether to fetch.
                    int remainItemCount = totalItemCount -
                            view.getLastVisiblePosition();
                    if (pageManager.canRequestLastPage(orders, remainItemCount)) {
                        // False means the next page, not a reload.
                        loadOrders(false);
                    }
                }
            }
        });

        noOrderRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.no_order);
        noOrderRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(true);
            }
        });
        loadingView2 = (LoadingProgressView) view.findViewById(R.id.loading_view);
        loadFailView2 = view.findViewById(R.id.load_fail);
        loadFailView2.setOnClickListener(new EmptyClickListener());
        reloadButton2 = loadFailView2.findViewById(R.id.reload_data);
        reloadButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders(true);
            }
        });
        // On a re-created view, orders still holds the last data, so the new adapter is filled and
        // the empty or content state is restored without a request.
        if (orders != null) {
            orderAdapter.setOrders(orders);
            if (ListUtils.isEmpty(orders)) {
                showState(noOrderRefreshLayout);
            } else {
                showState(null);
            }
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(true);
            }
        });
        noMoreFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_no_more, orderListView, false);
        notLoginView = view.findViewById(R.id.not_logined);
        goLoginButton = notLoginView.findViewById(R.id.go_login);
        goLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewLoginActivity.start(getContext(), false, -1);
            }
        });
        // Needs noOrderRefreshLayout, loadFailView2 and notLoginView found above.
        applyFooterPadding();
    }


    /**
     * Pass one of the three state views or null for none; any other view changes nothing. The
     * spinner is stopped whenever it is hidden, and the list and notLoginView are left alone.
     */
    private void showState(View currentState) {
        if (currentState == loadingView2) {
            loadingView2.start();
            loadingView2.setVisibility(View.VISIBLE);
            loadFailView2.setVisibility(View.GONE);
            noOrderRefreshLayout.setVisibility(View.GONE);
        } else if (currentState == loadFailView2) {
            loadingView2.stop();
            loadingView2.setVisibility(View.GONE);
            loadFailView2.setVisibility(View.VISIBLE);
            noOrderRefreshLayout.setVisibility(View.GONE);
        } else if (currentState == noOrderRefreshLayout) {
            loadingView2.stop();
            loadingView2.setVisibility(View.GONE);
            loadFailView2.setVisibility(View.GONE);
            noOrderRefreshLayout.setVisibility(View.VISIBLE);
        } else if (currentState == null) {
            loadingView2.stop();
            loadingView2.setVisibility(View.GONE);
            loadFailView2.setVisibility(View.GONE);
            noOrderRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When not logged in, this shows the login prompt, stops the swipe spinners and sends no request.
     */
    private void loadOrders(boolean isFirstPage) {
        if (!UserManager.getInstance().isLoggedIn()) {
            // Only a logged-in LoginEvent hides this prompt again.
            notLoginView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            noOrderRefreshLayout.setRefreshing(false);
            return;
        }
        // The page loading view is only shown when no pull-to-refresh is in progress
        pageManager.getData(isFirstPage, !refreshLayout.isRefreshing() && !noOrderRefreshLayout.isRefreshing());
    }


    /**
     * Each new view gets a new adapter and new listeners through initViews(...).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_processing, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach(). EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    /**
     * Takes effect only if it is called before onActivityCreated(...). The flag is never cleared,
     * so each later onActivityCreated(...) on this instance loads again.
     */
    public void requestRefresh() {
        this.refreshRequested = true;
    }

    @Override
    public void addFooterView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderState = getArguments().getString("state");
            // pageManager gets this fragment as its invoker.
            pageManager = new MultiPageManager(this);
        }
    }

    /**
     * onCreateView(...) has already run here, so loadOrders can use the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (refreshRequested) {
            loadOrders(true);
        }
    }

    /**
     * Asks for one page of this orderState with the fixed argument 20 and returns the Rx
     * subscription. Page 1 is passed to the subscriber as the first page.
     */
    @Override
    public rx.Subscription sendRequest(int page) {
        // The token is read on every request, so a login change applies to the next page.
        return HttpManager.getInstance().getApiManagerProxy().getBoughtList("service", page, 20, orderState, UserManager.getInstance().getUserToken())
                .subscribe(pageManager.new FragmentMultiPageSubscriber<Order>(this, page == 1) {
                    @Override
                    public void onError(Throwable e) {
                        // The first reload after logging in reports no error
                        if (suppressLoginError) {
                            // The flag is cleared before delegating, so only one error is masked.
                            suppressLoginError = false;
                            super.onError(new IgnoreException());
                        } else {
                            super.onError(e);
                        }
                    }

                    @Override
                    public void onNext(BaseResult<List<Order>> orderResult) {
                        super.onNext(orderResult);
                        // A first page swaps in a new list, and orderAdapter is then given that
                        // list below.
                        if (isFirstPage) {
                            suppressLoginError = false;
                            orders = orderResult.getData();
                            // A non-empty first page changes no view state here.
                            if (ListUtils.isEmpty(orders)) {
                                showState(noOrderRefreshLayout);
                            }
                        } else {
                            orders.addAll(orderResult.getData());
                        }
                        // With no view yet, the data stays in orders and is bound later by
                        // initViews(...).
                        if (orderAdapter != null) {
                            orderAdapter.setOrders(orders);
                        }
                    }
                });
    }

    @Override
    public void removeFooterView() {

    }

    @Override
    public void handleFirstPageFail() {
        showState(loadFailView2);
        refreshLayout.setRefreshing(false);
        noOrderRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showPageLoading() {
        showState(loadingView2);
    }

    @Override
    public void handleFirstPageSuccess() {
        refreshLayout.setRefreshing(false);
        noOrderRefreshLayout.setRefreshing(false);
        showState(null);
    }

    /**
     * With showLoading, the list jumps to the top and the refreshLayout spinner turns on before
     * loading. Because that spinner is then refreshing, loadOrders passes false, so pageManager
     * gets no page-loading request.
     */
    public void refreshOrders(boolean showLoading) {
        Logger.debug("order_refresh", "state=" + orderState);
        if (showLoading) {
            orderListView.setSelection(0);
            refreshLayout.setRefreshing(true);
            loadOrders(true);
        } else {
            loadOrders(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent event) {
        if (event.mHasLogin) {
            suppressLoginError = true;
            loadOrders(true);
            notLoginView.setVisibility(View.GONE);
        } else {
            notLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CheckoutOrderEvent event) {
        if ("waitPay".equals(orderState)) {
            loadOrders(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfirmReceiveGoodsEvent event) {
        if ("inProcess".equals(orderState)
                || "waitRate".equals(orderState)) {
            loadOrders(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PayEvent event) {
        if ("waitPay".equals(orderState)
                || "inProcess".equals(orderState)) {
            loadOrders(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RatedEvent event) {
        if ("finish".equals(orderState)
                || "waitRate".equals(orderState)) {
            loadOrders(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShutdownOrderEvent event) {
        if ("inProcess".equals(orderState)
                && event.mIsBuyer) {
            loadOrders(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ApplyRefundEvent event) {
        loadOrders(true);
    }

    @Override
    public void onDetach() {
        // Paired with register in onAttach(...).
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

}
