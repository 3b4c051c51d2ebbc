/*
 * Hosts five order tabs in a ViewPager backed by OrderPagerAdapter2, keeping the tab text colors,
 * indicator bars and pager page in step. selectTab is where tabs are restyled, selectedIndex is
 * recorded and the adapter is told which page to load. It is reached from tab clicks, page swipes,
 * the starting state applied in onActivityCreated, onResume and onHiddenChanged. Tab indexes are 0
 * all, 1 waitPay, 2 waitReceive, 3 inProcess and 4 finish, and the starting tab comes from the
 * "state" argument.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.pager.OrderPagerAdapter2;

public class OrderTabFragment extends BaseLoadingFragment {

    ViewPager viewPager;

    private OrderPagerAdapter2 tabAdapter;

    private TextView allTab;

    private View allIndicator;

    private TextView waitPayTab;

    private View waitPayIndicator;

    private TextView waitReceiveTab;

    private View waitReceiveIndicator;

    private TextView inProcessTab;

    private View inProcessIndicator;

    private TextView completeTab;

    private View completeIndicator;

    private String orderState;

    /**
     * Stays -1 until the first selectTab call; onResume falls back to tab 1 in that case.
     */
    private int selectedIndex = -1;

    /**
     * Never assigned in this class, so the onResume guard depends only on the hidden and added
     * checks.
     */
    private boolean initialized = false;

    /**
     * Indexes 0 to 3 highlight their own tab, and every other value, including 4 and -1, falls to
     * the completed tab. The chosen tab gets one color and its indicator, the rest get the other
     * color with indicators hidden. The same index is then passed to tabAdapter.setLoading with
     * forceReload.
     */
    private void selectTab(int index, boolean forceReload) {
        if (index == 0) {
            allTab.setTextColor(-13003019);
            waitPayTab.setTextColor(-7237231);
            waitReceiveTab.setTextColor(-7237231);
            inProcessTab.setTextColor(-7237231);
            completeTab.setTextColor(-7237231);
            allIndicator.setVisibility(View.VISIBLE);
            waitPayIndicator.setVisibility(View.GONE);
            waitReceiveIndicator.setVisibility(View.GONE);
            inProcessIndicator.setVisibility(View.GONE);
            completeIndicator.setVisibility(View.GONE);
        } else if (index == 1) {
            allTab.setTextColor(-7237231);
            waitPayTab.setTextColor(-13003019);
            waitReceiveTab.setTextColor(-7237231);
            inProcessTab.setTextColor(-7237231);
            completeTab.setTextColor(-7237231);
            allIndicator.setVisibility(View.GONE);
            waitPayIndicator.setVisibility(View.VISIBLE);
            waitReceiveIndicator.setVisibility(View.GONE);
            inProcessIndicator.setVisibility(View.GONE);
            completeIndicator.setVisibility(View.GONE);

        } else if (index == 2) {
            allTab.setTextColor(-7237231);
            waitPayTab.setTextColor(-7237231);
            waitReceiveTab.setTextColor(-13003019);
            inProcessTab.setTextColor(-7237231);
            completeTab.setTextColor(-7237231);

            allIndicator.setVisibility(View.GONE);
            waitPayIndicator.setVisibility(View.GONE);
            waitReceiveIndicator.setVisibility(View.VISIBLE);
            inProcessIndicator.setVisibility(View.GONE);
            completeIndicator.setVisibility(View.GONE);

        } else if (index == 3) {
            allTab.setTextColor(-7237231);
            waitPayTab.setTextColor(-7237231);
            waitReceiveTab.setTextColor(-7237231);
            inProcessTab.setTextColor(-13003019);
            completeTab.setTextColor(-7237231);

            allIndicator.setVisibility(View.GONE);
            waitPayIndicator.setVisibility(View.GONE);
            waitReceiveIndicator.setVisibility(View.GONE);
            inProcessIndicator.setVisibility(View.VISIBLE);
            completeIndicator.setVisibility(View.GONE);

        } else {
            allTab.setTextColor(-7237231);
            waitPayTab.setTextColor(-7237231);
            waitReceiveTab.setTextColor(-7237231);
            inProcessTab.setTextColor(-7237231);
            completeTab.setTextColor(-13003019);

            allIndicator.setVisibility(View.GONE);
            waitPayIndicator.setVisibility(View.GONE);
            waitReceiveIndicator.setVisibility(View.GONE);
            inProcessIndicator.setVisibility(View.GONE);
            completeIndicator.setVisibility(View.VISIBLE);
        }
        selectedIndex = index;
        tabAdapter.setLoading(index, forceReload);
    }

    /**
     * ViewPager also fires onPageSelected when setCurrentItem changes the page, so one click can
     * run selectTab twice with the same index.
     */
    private void bindTabClick(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(position);
                selectTab(position, false);
            }
        });
    }

    /**
     * Any state not listed, including waitPay and null, lands on tab 1.
     */
    private void selectTabByState() {
        if ("waitReceive".equals(orderState)) {
            viewPager.setCurrentItem(2);
            selectTab(2, false);
        } else if ("inProcess".equals(orderState)) {
            viewPager.setCurrentItem(3);
            selectTab(3, false);
        } else if ("finish".equals(orderState)) {
            viewPager.setCurrentItem(4);
            selectTab(4, false);
        } else if ("all".equals(orderState)) {
            viewPager.setCurrentItem(0);
            selectTab(0, false);
        } else {
            viewPager.setCurrentItem(1);
            selectTab(1, false);
        }
    }

    public static OrderTabFragment newInstance(String orderState) {
        Bundle args = new Bundle();
        OrderTabFragment fragment = new OrderTabFragment();
        args.putString("state",orderState);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.order_view_pager);
        // Pages are built with the child fragment manager, so the tab fragments belong to this
        // fragment.
        tabAdapter = new OrderPagerAdapter2(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        allTab = (TextView) v.findViewById(R.id.all);
        allIndicator = v.findViewById(R.id.all_tab_selected);
        waitPayTab = (TextView) v.findViewById(R.id.wait_pay);
        waitPayIndicator = v.findViewById(R.id.wait_pay_tab_selected);
        waitReceiveTab = (TextView) v.findViewById(R.id.wait_receive);
        waitReceiveIndicator = v.findViewById(R.id.wait_receive_tab_selected);
        inProcessTab = (TextView) v.findViewById(R.id.in_process);
        inProcessIndicator = v.findViewById(R.id.in_process_tab_selected);
        completeTab = (TextView) v.findViewById(R.id.order_complete);
        completeIndicator = v.findViewById(R.id.order_complete_tab_selected);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position, false);
            }
        });
        // The page listener is already attached and the tab views are found above, so moving off
        // page 0 here can run selectTab(1, false) at once.
        viewPager.setCurrentItem(1);
        // Keeps pages up to three positions from the current one alive; e.g. from page 1 that is
        // all of pages 0 to 4.
        viewPager.setOffscreenPageLimit(3);
        bindTabClick(allTab, 0);
        bindTabClick(waitPayTab, 1);
        bindTabClick(waitReceiveTab, 2);
        bindTabClick(inProcessTab, 3);
        bindTabClick(completeTab, 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sold_order, container, false);
        initViews(rootView);
        setHasOptionsMenu(true);
        // The same argument is read in onCreate; reading it again here does not change the result.
        if (getArguments() != null){
            orderState = getArguments().getString("state");
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            selectTab(selectedIndex, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            orderState = getArguments().getString("state");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied here, after onCreateView has built the pager and onCreate has read the state.
        selectTabByState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a shown, attached fragment restyles its tabs on resume.
        if (!isHidden() && isAdded() && !initialized) {
            if (selectedIndex != -1) {
                selectTab(selectedIndex, false);
            } else {
                selectTab(1, false);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
