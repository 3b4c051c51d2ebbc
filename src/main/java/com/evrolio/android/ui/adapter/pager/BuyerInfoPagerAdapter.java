/*
 * Shows two tabs for one buyer: position 0 is a stats page and every other position is an orders
 * list. Buyer data can arrive after the fragments exist. setBuyerInfo therefore pushes it into the
 * stats fragment if that fragment is already built, and getItem builds the stats fragment with
 * nulls if no data has come yet. If the user id is unknown at construction, it is taken from the
 * first BuyerInfo and the orders fragment reloads with it.
 */
package com.evrolio.android.ui.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.result.BuyerInfo;
import com.evrolio.android.ui.fragment.BuyerOrdersFragment;
import com.evrolio.android.ui.fragment.BuyerStatsFragment;

public class BuyerInfoPagerAdapter extends FragmentPagerAdapter {
    private BuyerStatsFragment statsFragment;
    private BuyerOrdersFragment ordersFragment;
    private BuyerInfo buyerInfo;
    /**
     * A value of zero or less means no id was given; setBuyerInfo then fills it in from the data.
     */
    private int userId;

    public BuyerInfoPagerAdapter(FragmentManager fm, int userId) {
        super(fm);
        this.userId = userId;
    }

    public void setBuyerInfo(BuyerInfo buyerInfo) {
        this.buyerInfo = buyerInfo;
        if (statsFragment != null) {
            // The last argument is true when the buyer shown is the logged-in user.
            statsFragment.setStats(buyerInfo.getStats(), buyerInfo.getUser().getVerify(), buyerInfo.getUser().getUser_id() == UserManager.getInstance().getUserId());
        }
        // This runs only while no id is known. Once a positive id is stored, later calls leave the
        // id and the orders list alone.
        if (userId <= 0) {
            userId = buyerInfo.getUser().getUser_id();
            if (ordersFragment != null) {
                ordersFragment.setUserIdAndReload(userId);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (statsFragment == null) {
                // Without buyer data the fragment is built with null stats and verify values and a
                // false own-profile flag. setBuyerInfo fills in the real values later.
                statsFragment = BuyerStatsFragment.newInstance
                        (buyerInfo == null ? null : buyerInfo.getStats(), buyerInfo == null ? null : buyerInfo.getUser().getVerify(),
                                buyerInfo == null ? false : buyerInfo.getUser().getUser_id() == UserManager.getInstance().getUserId());
            }
            return statsFragment;
        } else {
            if (ordersFragment == null) {
                // Uses whatever id is known now. If it is still unset, setBuyerInfo reloads this
                // fragment once the id arrives.
                ordersFragment = BuyerOrdersFragment.newInstance(userId);
            }

            return ordersFragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the manager reattaches existing fragments without calling getItem(int),
        // so the fields are taken from whatever fragment is returned here.
        Object fragment = super.instantiateItem(container, position);
        if (position == 0) {
            statsFragment = (BuyerStatsFragment) fragment;
        } else {
            ordersFragment = (BuyerOrdersFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
