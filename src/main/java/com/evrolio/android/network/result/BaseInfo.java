package com.evrolio.android.network.result;

/**
 * Carries a single value, index_icon_background, which stays null until set.
 */
public class BaseInfo {

    private String index_icon_background;

    public String getIndex_icon_background() {
        return index_icon_background;
    }

    public void setIndex_icon_background(String index_icon_background) {
        this.index_icon_background = index_icon_background;
    }
}
