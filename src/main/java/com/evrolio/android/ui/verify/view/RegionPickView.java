/*
 * View operations for a region picker: set and read the region, show a located region, and show or
 * dismiss loading.
 */
package com.evrolio.android.ui.verify.view;

import com.evrolio.android.network.result.Region;

public interface RegionPickView {
    void setRegion(Region region);
    boolean hasRegion();
    void showRegionLoading();
    void showLocatedRegion(Region region);
    void dismissRegionLoading();
    Region getRegion();

}
