/*
 * Holds the service price, set from the price editor's result Intent, from an existing
 * MyServiceInfo, or from a draft kept as a string in the default preferences. Any value at or
 * below zero counts as unset: hasValue and validatePrice reject it and save skips it. Draft reads
 * and writes happen only when persistable is true.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.evrolio.android.R;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.publish.item.contract.PriceItem;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.PublishServicePriceActivity;
import com.evrolio.android.ui.util.UiUtils;

public class PublishPriceItem implements PriceItem {
    private boolean persistable = true;
    private double price;
    private ServiceEditView view;

    public PublishPriceItem(ServiceEditView view, boolean persistable) {
        this.view = view;
        this.persistable = persistable;
    }

    /**
     * An unset price of 0 is passed to the editor as -1.
     */
    @Override
    public void openPriceEditor() {
        // 4101: request code for the price editor
        PublishServicePriceActivity.startForResult(view.getBaseActivity(), price != 0 ? price : -1, 4101);
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public void loadFromIntent(Intent intent) {
        // A missing extra gives -1, which validatePrice then rejects.
        price = intent.getDoubleExtra("price", -1);
    }

    @Override
    public void loadFromService(MyServiceInfo serviceInfo) {
        price = serviceInfo.getPrice();
    }


    @Override
    public boolean validatePrice() {
        boolean result = true;
        if (price <= 0) {
            UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
            result = false;
        }
        return result;
    }

    @Override
    public boolean hasValue() {
        return price > 0;
    }

    @Override
    public void save() {
        // The price is stored as text, so 12.5 becomes "12.5", which restore parses back with
        // Double.valueOf.
        if (persistable && price > 0) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_price", String.valueOf(price));
        }
    }

    @Override
    public void restore() {
        if (persistable) {
            // With no draft, the default "0" parses to 0.0 and nothing is bound; a stored value
            // that is not a number makes Double.valueOf throw NumberFormatException.
            price = Double.valueOf(PreferencesFactory.createDefaultPreferences().getString("publish_service_price", "0"));
            if (price > 0) {
                view.bindPrice();
            }
        }
    }

    @Override
    public void clear() {
        if (persistable) {
            // Writing "0" makes a later restore see an unset price; the in-memory price is kept.
            PreferencesFactory.createDefaultPreferences().putString("publish_service_price", "0");
        }
    }

}
