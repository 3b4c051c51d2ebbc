/*
 * Drives five order tabs, each an OrderListFragment with a fixed status string: position 0 is all
 * orders, 1 awaiting payment, 2 in process, 3 awaiting rating and 4 finished. The fragments are
 * kept in fields so setRefreshing can reach them, and instantiateItem also refreshes those fields
 * from fragments the manager restores. A refresh asked for a tab whose fragment does not exist yet
 * is remembered in pendingPage. It becomes a requestRefresh call when getItem creates that
 * fragment.
 */
package com.evrolio.android.ui.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evrolio.android.ui.fragment.OrderListFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {
    OrderListFragment waitPayFragment;
    OrderListFragment allOrdersFragment;
    OrderListFragment inProcessFragment;
    OrderListFragment waitRateFragment;
    OrderListFragment finishFragment;
    /**
     * -1 means no refresh is waiting. Only one page is held, so a second call to setRefreshing for
     * another unbuilt tab replaces the first.
     */
    public int pendingPage = -1;
    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Every position not handled below, including 1, shows the orders awaiting payment.
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (allOrdersFragment == null) {
                allOrdersFragment = OrderListFragment.newInstance("all");
                // Only a newly created fragment checks the pending page; an existing one is
                // refreshed directly by setRefreshing.
                if(pendingPage == position)
                    allOrdersFragment.requestRefresh();
            }
            return allOrdersFragment;
        }
        if (position == 2) {
            if (inProcessFragment == null){
                inProcessFragment = OrderListFragment.newInstance("inProcess");
                if(pendingPage == position)
                    inProcessFragment.requestRefresh();
            }
            return inProcessFragment;
        }

        if (position == 3) {
            if (waitRateFragment == null){
                waitRateFragment = OrderListFragment.newInstance("waitRate");
                if(pendingPage == position)
                    waitRateFragment.requestRefresh();
            }
            return waitRateFragment;
        }

        if (position == 4) {
            if (finishFragment == null){
                finishFragment = OrderListFragment.newInstance("finish");
                if(pendingPage == position)
                    finishFragment.requestRefresh();
            }
            return finishFragment;
        }

        if (waitPayFragment == null){
            waitPayFragment = OrderListFragment.newInstance("waitPay");
            if(pendingPage == position)
                waitPayFragment.requestRefresh();
        }
        return waitPayFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the manager reattaches existing fragments without calling getItem(int),
        // so the fields are taken from whatever fragment is returned here.
        OrderListFragment fragment = (OrderListFragment) super.instantiateItem(container, position);
        // Mirrors getItem's mapping, so position 1 and any other unlisted position go to
        // waitPayFragment.
        if (position == 0) {
            allOrdersFragment = fragment;
        } else if (position == 2) {
            inProcessFragment = fragment;
        } else if (position == 3) {
            waitRateFragment = fragment;
        } else if (position == 4) {
            finishFragment = fragment;
        } else {
            waitPayFragment = fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }

    /**
     * Refreshes the tab at page directly when its fragment exists, and otherwise records the page.
     * For example, setRefreshing(3, true) before the awaiting-rating tab is built sets pendingPage
     * to 3, and getItem(3) later calls requestRefresh on the new fragment. The opacity flag is not
     * kept in that deferred case.
     */
    public void setRefreshing(int page, boolean opacity) {
        if (page == 0) {
            if (allOrdersFragment != null) {
                allOrdersFragment.refreshOrders(opacity);
            } else {
                pendingPage = page;
            }
        } else if (page == 2) {
            if (inProcessFragment != null) {
                inProcessFragment.refreshOrders(opacity);
            } else {
                pendingPage = page;
            }
        } else if (page == 3) {
            if (waitRateFragment != null) {
                waitRateFragment.refreshOrders(opacity);
            } else {
                pendingPage = page;
            }
        } else if (page == 4) {
            if (finishFragment != null) {
                finishFragment.refreshOrders(opacity);
            } else {
                pendingPage = page;
            }
        } else {
            if (waitPayFragment != null){
                waitPayFragment.refreshOrders(opacity);
            } else{
                pendingPage = page;
            }
        }
    }
}
