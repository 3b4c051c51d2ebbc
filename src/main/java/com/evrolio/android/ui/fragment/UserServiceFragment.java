/*
 * Lists a shop's services page by page. A NewMultiPageManager, created in
 * onActivityCreated(Bundle), drives the requests and calls back through the MultiPageInvoker
 * methods: sendRequest, the footer hooks and the first-page hooks. sendRequest asks the API for
 * one page of 20 and subscribes a ServiceListSubscriber, which writes into the package-private
 * fields services, adapter, emptyView and topDivider. Scrolling near the end asks the manager
 * whether another page can be fetched, and the reload button starts again from page 1. shopId
 * comes from the "shop_id" argument, and the first load starts only when it is positive.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.adapter2.ServiceAdapter;

import java.util.List;

public class UserServiceFragment extends BaseLoadingFragment implements NewMultiPageManager.MultiPageInvoker {
    private int shopId;

    private RecyclerView recyclerView;
    ServiceAdapter adapter;
    private LinearLayoutManager layoutManager;
    private NewMultiPageManager multiPageManager;
    List<Service> services;
    View emptyView;
    View topDivider;

    private void loadShopId() {
        if (getArguments() != null) {
            // Only an unset shopId (zero or less) is filled from the arguments, so a value from
            // setShopId survives onCreate(Bundle) and onCreateView; a missing key gives -1, which
            // blocks the first load.
            if (shopId <= 0) {
                shopId = getArguments().getInt("shop_id", -1);
            }
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ServiceAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_view);
        // This uses multiPageManager, which is only created in onActivityCreated(Bundle). Scrolling before then
        // would dereference null.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The gap passed on is totalItemCount minus lastVisibleItem: with 20 items and
                // position 17 last visible, it is 3, and the manager decides whether that is close
                // enough to the end.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                if (multiPageManager.canRequestLastPage(services, totalItemCount - lastVisibleItem)) {
                    loadServices(false);
                }
            }
        });
        topDivider = view.findViewById(R.id.top_divider);
        // Reload from the failure view starts over at the first page.
        setupLoadingViews(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServices(true);
            }
        });
    }

    public static UserServiceFragment newInstance(int shopId) {
        Bundle bundle = new Bundle();
        bundle.putInt("shop_id", shopId);
        UserServiceFragment fragment = new UserServiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadServices(boolean isFirstPage) {
        // true for isFirstPage restarts from page 1; false asks for the next page.
        multiPageManager.getData(isFirstPage, true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadShopId();
        View view = inflater.inflate(R.layout.fragment_user_info_service, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void addFooterView() {
        adapter.setShowFooter(true);
    }

    /**
     * Reloads from the first page at once. It needs multiPageManager, so it must not be called
     * before onActivityCreated(Bundle).
     */
    public void setShopId(int shopId) {
        this.shopId = shopId;
        loadServices(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadShopId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        multiPageManager = new NewMultiPageManager(this);
        // A shopId of zero or less starts no request; setShopId can start one later.
        if (shopId > 0) {
            loadServices(true);
        }
    }

    @Override
    public void handleFirstPageFail() {
        showPageFail();
        // The divider stays visible with the failure view.
        topDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleFirstPageSuccess() {
        showPageSuccess();
        // The divider copies emptyView's visibility, which ServiceListSubscriber sets from whether
        // the first page was empty: visible when empty, gone otherwise.
        topDivider.setVisibility(emptyView.getVisibility());
    }

    @Override
    public void removeFooterView() {
        adapter.setShowFooter(false);
    }

    @Override
    public rx.Subscription sendRequest(int page) {
        // Each page asks for 20 items, and page == 1 tells the subscriber to replace the list
        // rather than append to it.
        return HttpManager.getInstance().getApiManagerProxy().getShopServiceList(shopId, page, 20)
                .subscribe(new ServiceListSubscriber(this, multiPageManager, this, page == 1));
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
        // The divider is shown while the first page loads.
        topDivider.setVisibility(View.VISIBLE);
    }
}
