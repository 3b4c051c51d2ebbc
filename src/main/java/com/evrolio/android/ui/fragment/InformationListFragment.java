/*
 * Shows a paged, pull-to-refresh list of information items for the id given in its arguments.
 * NewMultiPageManager drives the paging and calls back into this fragment through
 * MultiPageInvoker. sendRequest asks for one page of 20 items, and an InformationPageSubscriber
 * writes the result into the package-private fields informations, adapter, emptyView and
 * pendingMoveToTop. A list handed in through setInformations before onActivityCreated is shown
 * without a first request. setKeyword moves the item with a given uuid to the front, either at
 * once when data is present or, through pendingMoveToTop, when the first page arrives.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.ui.adapter2.InformationAdapter;
import com.evrolio.android.ui.decoration.CommentDividerDecoration;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class InformationListFragment extends BaseLoadingFragment implements NewMultiPageManager.MultiPageInvoker {
    /**
     * Shared with InformationPageSubscriber, which replaces it on a first page and appends to it
     * on later pages; it is handed to the adapter again after each change.
     */
    List<FenjieInformation> informations;
    private int informationId;
    private NewMultiPageManager pageManager;
    private RecyclerView recyclerView;
    InformationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;

    View emptyView;

    private String targetUuid;
    /**
     * Set by setKeyword and cleared once the move has been applied, either here or by the
     * subscriber after the first page.
     */
    boolean pendingMoveToTop = false;

    /**
     * Moves the first item whose uuid equals targetUuid to index 0, in place, so callers must pass
     * the list to the adapter afterwards. A hit already at index 0, or no hit (index stays -1),
     * leaves the order unchanged. Example: with [A, B, C] and C as the target, index is 2 and the
     * list becomes [C, A, B].
     */
    final void moveTargetToTop() {
        int index = -1;
        for (int i = 0; i < informations.size(); i++) {
            if (informations.get(i).getUuid().equals(targetUuid)) {
                index = i;
                break;
            }
        }
        if (index > 0) {
            FenjieInformation hit = informations.get(index);
            informations.remove(hit);
            informations.add(0, hit);
        }
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CommentDividerDecoration());
        adapter = new InformationAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = layoutManager.findLastVisibleItemPosition();
                // pageManager is only assigned after initViews returns, so scroll callbacks that
                // come before that are ignored.
                if (pageManager != null) {
                    // Passes how many rows lie after the last visible one; for example, 20 items
                    // with position 17 visible gives 3. When the manager agrees, the next page is
                    // requested.
                    if (pageManager.canRequestLastPage(informations, layoutManager.getItemCount() - position)) {
                        requestData(false);
                    }
                }
            }
        });
        emptyView = rootView.findViewById(R.id.empty_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });

        // The retry action of the base class's loading views reloads from the first page.
        setupLoadingViews(rootView, recyclerView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(true);
            }
        });
    }

    public static InformationListFragment newInstance(int informationId) {
        InformationListFragment fragment = new InformationListFragment();
        Bundle args = new Bundle();
        args.putInt("information_key", informationId);
        // The key must match the one read back in onCreate(Bundle).
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The second argument is true only when the swipe-refresh spinner is not already showing.
     */
    private void requestData(boolean isFirstPage) {
        pageManager.getData(isFirstPage, !refreshLayout.isRefreshing());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_information, container, false);
        initViews(rootView);
        // Created after the views. requestData and the scroll listener depend on it, and
        // onActivityCreated may call requestData right away.
        pageManager = new NewMultiPageManager(this);
        return rootView;
    }

    /**
     * Stores the reference. Call it before onActivityCreated to skip the initial request.
     */
    public void setInformations(List<FenjieInformation> informations) {
        this.informations = informations;
    }

    @Override
    public void addFooterView() {
        adapter.setFooterVisible(true);
    }

    public void setKeyword(String uuid) {
        this.targetUuid = uuid;
        this.pendingMoveToTop = true;
        // With no data yet, the flag stays set and the subscriber applies the move once the first
        // page is in.
        if (!ListUtils.isEmpty(informations)) {
            moveTargetToTop();
            adapter.setInformations(informations);
            pendingMoveToTop = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays 0 when no arguments were set.
            informationId = getArguments().getInt("information_key");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!ListUtils.isEmpty(informations)) {
            //将之前传过来的列表数据，设置给adapter
            adapter.setInformations(informations);
        } else {
            // Without a supplied list, the first page is fetched.
            requestData(true);
        }
    }

    /**
     * Both outcomes of a first-page load stop the pull-to-refresh spinner.
     */
    @Override
    public void handleFirstPageFail() {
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
        adapter.setFooterVisible(false);
    }

    /**
     * Fetches 20 items per page for informationId. The fragment is passed twice: as the list owner
     * the subscriber writes into, and as the loading host.
     */
    @Override
    public rx.Subscription sendRequest(int currentPage) {
        //最后一个参数,表示是否是第一页,第一页获取数据后,不需要追加到列表中,只有第二页以后的数据需要追加到列表中,因此单独做处理
        return HttpManager.getInstance().getApiManagerProxy().getInformationList(informationId, currentPage, 20)
                .subscribe(new InformationPageSubscriber(this, pageManager, this, currentPage == 1));
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }
}
