/*
 * Supplies two favourites tabs: position 0 shows favourite services and every other position
 * favourite shops.
 */
package com.evrolio.android.ui.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrolio.android.ui.fragment.FavoriteServiceFragment;
import com.evrolio.android.ui.fragment.FavoriteShopFragment;

public class TwoTabPagerAdapter extends FragmentPagerAdapter {
    private FavoriteServiceFragment firstFragment;
    private FavoriteShopFragment secondFragment;

    public TwoTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment is created on first request and then returned from its field.
        // FragmentPagerAdapter itself asks for a position only when its manager has no fragment
        // there.
        if (position == 0) {
            if (firstFragment == null) {
                firstFragment = new FavoriteServiceFragment();
            }
            return firstFragment;
        } else {
            if (secondFragment == null) {
                secondFragment = new FavoriteShopFragment();
            }
            return secondFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
