/*
 * Adds read access and a validity check for the detail text.
 */
package com.evrolio.android.publish.item.contract;

public interface DetailItem extends PublishItem {
    String getDetail();

    boolean isDetailValid();
}
