/*
 * Contract for a screen that holds, picks, clears and reports a chosen Region.
 */
package com.evrolio.android.verify.view;

import com.evrolio.android.network.result.Region;

public interface RegionView {
    void setRegion(Region region);

    boolean isRegionSelected();

    void showRegionPicker();

    void clearRegion();

    Region getRegion();
}
