package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Region;

/**
 * Holds a picked Region; isAllRegion reports whether none is picked.
 */
public interface RegionSelectContract {
    void setSelectedRegion(Region region);

    void loadRegions();

    boolean isAllRegion();

    Region getParentCity();
}
