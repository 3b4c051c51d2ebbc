/*
 * Adds a region chosen through a picker, exposed as the object, its name and its id.
 */
package com.evrolio.android.publish.item.contract;

import com.evrolio.android.network.result.Region;

public interface RegionItem extends PublishItem {
    void openRegionPicker();

    Region getRegion();

    String getRegionName();

    Integer getRegionId();

    boolean hasRegion();
}
