/*
 * Lifecycle shared by each field type extending it: load from an Intent or service, report a
 * value, and save, restore or clear a draft.
 */
package com.evrolio.android.publish.item.contract;

import android.content.Intent;

import com.evrolio.android.network.result.MyServiceInfo;

public interface PublishItem {
    void loadFromIntent(Intent intent);

    void loadFromService(MyServiceInfo serviceInfo);

    boolean hasValue();

    void save();

    void restore();

    void clear();
}
