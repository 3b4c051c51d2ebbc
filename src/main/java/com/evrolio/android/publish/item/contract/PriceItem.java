/*
 * Adds a numeric price, its editor and a validation step.
 */
package com.evrolio.android.publish.item.contract;

public interface PriceItem extends PublishItem {
    void openPriceEditor();

    boolean validatePrice();

    double getPrice();
}
