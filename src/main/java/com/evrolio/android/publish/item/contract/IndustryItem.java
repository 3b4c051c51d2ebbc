/*
 * Adds an industry chosen through a picker, with a presence check.
 */
package com.evrolio.android.publish.item.contract;

import com.evrolio.android.network.result.Industry;

public interface IndustryItem extends PublishItem {
    void openIndustryPicker();

    Industry getIndustry();

    boolean hasIndustry();
}
