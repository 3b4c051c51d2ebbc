/*
 * Holds two ints, published_num and maximum_num. The class never compares them, so published_num
 * can exceed maximum_num if the values are set that way.
 */
package com.evrolio.android.network.result;

public class MyShopInfo {
    private int maximum_num;
    private int published_num;

    public int getMaximum_num() {
        return maximum_num;
    }

    public int getPublished_num() {
        return published_num;
    }

    public void setMaximum_num(int maximum_num) {
        this.maximum_num = maximum_num;
    }

    public void setPublished_num(int published_num) {
        this.published_num = published_num;
    }
}
