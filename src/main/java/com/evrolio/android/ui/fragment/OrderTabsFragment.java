/*
 * Hosts a ViewPager of pages from OrderPagerAdapter under a five-tab header: all, waitPay,
 * inProcess, waitRate and finish at positions 0 to 4. It keeps the highlighted tab, the pager page
 * and the adapter's refresh flag in step. Tab clicks move the pager and call selectTab directly,
 * and swipes reach selectTab through the page-change listener. The initial tab comes from the
 * "state" argument and is applied in onActivityCreated, after onCreateView has built the views.
 * onResume and onHiddenChanged re-apply currentTab.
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
import com.evrolio.android.ui.adapter.pager.OrderPagerAdapter;
import com.evrolio.android.util.Logger;

public class OrderTabsFragment extends BaseLoadingFragment {

    ViewPager viewPager;

    private TextView allTab;

    private View allTabSelected;

    private TextView waitPayTab;

    private View waitPayTabSelected;

    private TextView waitRateTab;

    private View waitRateTabSelected;

    private TextView inProcessTab;

    private View inProcessTabSelected;

    private TextView completeTab;

    private View completeTabSelected;

    private OrderPagerAdapter pagerAdapter;

    /**
     * -1 means no tab has been selected yet; onResume() falls back to tab 1 while it is -1.
     */
    private int currentTab = -1;

    private boolean loaded = false;

    /**
     * The default, a missing key and any unknown value all map to tab 1 in selectInitialTab().
     */
    private String orderState = "waitPay";

    /**
     * The chosen tab gets the first colour and its underline view, and all others get the second
     * colour with their underline hidden. Any value other than 0 to 3, -1 included, takes the last
     * branch and highlights the complete tab.
     */
    private void selectTab(int tab, boolean refresh) {
        if (tab == 0) {
            allTab.setTextColor(0xFF3996F5);
            waitPayTab.setTextColor(0xFF919191);
            waitRateTab.setTextColor(0xFF919191);
            inProcessTab.setTextColor(0xFF919191);
            completeTab.setTextColor(0xFF919191);
            allTabSelected.setVisibility(View.VISIBLE);
            waitPayTabSelected.setVisibility(View.GONE);
            waitRateTabSelected.setVisibility(View.GONE);
            inProcessTabSelected.setVisibility(View.GONE);
            completeTabSelected.setVisibility(View.GONE);
        } else if (tab == 1) {
            allTab.setTextColor(0xFF919191);
            waitPayTab.setTextColor(0xFF3996F5);
            waitRateTab.setTextColor(0xFF919191);
            inProcessTab.setTextColor(0xFF919191);
            completeTab.setTextColor(0xFF919191);
            allTabSelected.setVisibility(View.GONE);
            waitPayTabSelected.setVisibility(View.VISIBLE);
            waitRateTabSelected.setVisibility(View.GONE);
            inProcessTabSelected.setVisibility(View.GONE);
            completeTabSelected.setVisibility(View.GONE);
        }else if (tab == 3) {
            allTab.setTextColor(0xFF919191);
            waitPayTab.setTextColor(0xFF919191);
            waitRateTab.setTextColor(0xFF3996F5);
            inProcessTab.setTextColor(0xFF919191);
            completeTab.setTextColor(0xFF919191);
            allTabSelected.setVisibility(View.GONE);
            waitPayTabSelected.setVisibility(View.GONE);
            waitRateTabSelected.setVisibility(View.VISIBLE);
            inProcessTabSelected.setVisibility(View.GONE);
            completeTabSelected.setVisibility(View.GONE);
        }else if (tab == 2) {
            allTab.setTextColor(0xFF919191);
            waitPayTab.setTextColor(0xFF919191);
            waitRateTab.setTextColor(0xFF919191);
            inProcessTab.setTextColor(0xFF3996F5);
            completeTab.setTextColor(0xFF919191);
            allTabSelected.setVisibility(View.GONE);
            waitPayTabSelected.setVisibility(View.GONE);
            waitRateTabSelected.setVisibility(View.GONE);
            inProcessTabSelected.setVisibility(View.VISIBLE);
            completeTabSelected.setVisibility(View.GONE);
        }else {
            allTab.setTextColor(0xFF919191);
            waitPayTab.setTextColor(0xFF919191);
            waitRateTab.setTextColor(0xFF919191);
            inProcessTab.setTextColor(0xFF919191);
            completeTab.setTextColor(0xFF3996F5);
            allTabSelected.setVisibility(View.GONE);
            waitPayTabSelected.setVisibility(View.GONE);
            waitRateTabSelected.setVisibility(View.GONE);
            inProcessTabSelected.setVisibility(View.GONE);
            completeTabSelected.setVisibility(View.VISIBLE);
        }
        // The raw value is stored and passed on even when it took the fallback branch.
        this.currentTab = tab;
        pagerAdapter.setRefreshing(tab, refresh);
    }

    /**
     * Changing the pager also fires onPageSelected, so selectTab can run twice. The direct call
     * covers a tap on the current page, where no page change fires.
     */
    private void bindTabClick(View tabView, final int tab) {
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(tab);
                selectTab(tab, false);
            }
        });
    }

    /**
     * Example: "finish" selects page 4 and "all" page 0, while null or "waitPay" fall through to
     * page 1.
     */
    private void selectInitialTab() {
        if ("inProcess".equals(orderState)) {
            viewPager.setCurrentItem(2);
            selectTab(2, false);
        } else if ("waitRate".equals(orderState)) {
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

    /**
     * The state is stored under "state", the same key read back in onCreateView(...) and onCreate(...).
     */
    public static OrderTabsFragment newInstance(String orderState) {
        Bundle bundle = new Bundle();
        OrderTabsFragment fragment = new OrderTabsFragment();
        bundle.putString("state", orderState);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.order_view_pager);
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        allTab = (TextView) view.findViewById(R.id.all);
        allTabSelected = view.findViewById(R.id.all_tab_selected);

        waitRateTab = (TextView) view.findViewById(R.id.wait_rate);
        waitRateTabSelected = view.findViewById(R.id.wait_rate_tab_selected);

        waitPayTab = (TextView) view.findViewById(R.id.wait_pay);
        waitPayTabSelected = view.findViewById(R.id.wait_pay_tab_selected);

        inProcessTab = (TextView) view.findViewById(R.id.in_process);
        inProcessTabSelected = view.findViewById(R.id.in_process_tab_selected);

        completeTab = (TextView) view.findViewById(R.id.order_complete);
        completeTabSelected = view.findViewById(R.id.order_complete_tab_selected);

        // Set before the listener is added, so this does not call selectTab.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position, false);
            }
        });
        // With five pages, from position 1 or 2 every page stays alive; from 0, page 4 can be
        // destroyed.
        viewPager.setOffscreenPageLimit(3);

        // The indices are pager positions, and selectTab uses the same numbering.
        bindTabClick(allTab, 0);
        bindTabClick(waitPayTab, 1);
        bindTabClick(inProcessTab, 2);
        bindTabClick(waitRateTab, 3);
        bindTabClick(completeTab, 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_buy_order, container,false);
        initViews(view);
        // onCreate(...) has usually already read the same value.
        if (getArguments() != null) {
            orderState = getArguments().getString("state");
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.debug("home_fragment", "onAttach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            selectTab(currentTab, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderState = getArguments().getString("state");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selectInitialTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && isAdded() && !loaded) {
            if (currentTab != -1) {
                selectTab(currentTab, false);
            } else {
                selectTab(1, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("home_fragment", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug("home_fragment", "onDetach");
    }

}
