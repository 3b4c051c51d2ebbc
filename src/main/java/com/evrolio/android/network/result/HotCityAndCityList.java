/*
 * Holds two lists of Region objects, hot_list and region_list. Each is set and read as a whole
 * through its own accessor pair, and neither list is created here, so both stay null until set.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class HotCityAndCityList {
    private List<Region> hot_list;
    private List<Region> region_list;

    public List<Region> getHot_list() {
        return hot_list;
    }

    public List<Region> getRegion_list() {
        return region_list;
    }

    public void setHot_list(List<Region> hot_list) {
        this.hot_list = hot_list;
    }

    public void setRegion_list(List<Region> region_list) {
        this.region_list = region_list;
    }
}
