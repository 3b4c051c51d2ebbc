/*
 * Pairs a count with a shop id; the constructor takes count first, then shopId.
 */
package com.evrolio.android.event.favorite;

public class ShopFavoriteChangeEvent {
    public int count;
    public int shopId;

    public ShopFavoriteChangeEvent(int count, int shopId) {
        this.count = count;
        this.shopId = shopId;
    }
}
