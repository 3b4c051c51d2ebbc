/*
 * Supplies two tabs of the user's own services, built lazily and kept in fields: position 0 lists
 * on-shelf items and every other position lists off-shelf ones.
 */
package com.evrolio.android.ui.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrolio.android.ui.fragment.MyServiceFragment;

public class ShelfPagerAdapter extends FragmentPagerAdapter {
    private MyServiceFragment onShelfFragment;
    private MyServiceFragment offShelfFragment;

    public ShelfPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when its manager holds no fragment for it.
        // These fields fill on first display and are returned again on any later call.
        if (position == 0) {
            if (onShelfFragment == null) {
                onShelfFragment = MyServiceFragment.newInstance("onshelf");
            }
            return onShelfFragment;
        } else {
            if (offShelfFragment == null) {
                offShelfFragment = MyServiceFragment.newInstance("offshelf");
            }
            return offShelfFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
