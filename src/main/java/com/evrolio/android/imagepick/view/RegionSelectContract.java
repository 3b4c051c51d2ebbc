package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Region;

/**
 * Holds a picked Region; hasRegion reports whether one exists.
 */
public interface RegionSelectContract {
    void setRegion(Region region);

    void showRegionLoading();

    boolean hasRegion();

    Region getRegion();
}
