/*
 * Serves three shop tabs: services and comments, both built from the shop id, and a data tab built
 * from the Shop object. Each fragment is created once, when first requested, using the id or shop
 * held at that time. The setters store new values and pass them on to any fragment that already
 * exists.
 */
package com.evrolio.android.ui.adapter.pager;

import com.evrolio.android.network.result.Shop;
import com.evrolio.android.ui.fragment.UserCommentFragment;
import com.evrolio.android.ui.fragment.UserDataFragment;
import com.evrolio.android.ui.fragment.UserServiceFragment;

public class ShopPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private UserServiceFragment infoFragment;
    private UserCommentFragment albumFragment;
    private UserDataFragment introFragment;
    /**
     * -1 is used only until the constructor assigns the real id.
     */
    private int shopId = -1;
    private Shop shop = null;

    public ShopPagerAdapter(android.support.v4.app.FragmentManager fm, int shopId) {
        super(fm);
        this.shopId = shopId;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        if (position == 0) {
            if (infoFragment == null) {
                infoFragment = UserServiceFragment.newInstance(shopId);
            }
            return infoFragment;
        } else if (position == 1) {
            if (albumFragment == null) {
                albumFragment = UserCommentFragment.newInstance(shopId);
            }
            return albumFragment;
        } else {
            if (introFragment == null) {
                // Gets the shop held at this moment, which is null when setShop has not yet been
                // called; a later setShop passes the shop on.
                introFragment = UserDataFragment.newInstance(shop);
            }
            return introFragment;
        }
    }

    public void setShop(Shop shop) {
        this.shop = shop;
        if (introFragment != null) {
            // A data fragment that has not been built yet picks up this shop from the field when
            // getItem creates it.
            introFragment.setShop(shop);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Only the services and comments tabs get the new id; the comments tab also reloads, and the
     * data tab is not changed here.
     */
    public void setShopId(int shopId) {
        this.shopId = shopId;
        if (infoFragment != null) {
            infoFragment.setShopId(shopId);
        }
        if (albumFragment != null) {
            albumFragment.setShopIdAndReload(shopId);
        }
    }
}
