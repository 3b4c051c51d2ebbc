package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Service;

/**
 * Detail and order state of one service: load, refresh, favorite and the quantity to buy.
 */
public interface ServiceManageContract {
    void setServiceId(int serviceId);

    void setServiceCode(String serviceCode);

    void loadServiceDetail();

    void refreshService();

    void toggleFavorite();

    void increaseQuantity();

    void decreaseQuantity();

    void notifyQuantityChanged();

    int getQuantity();

    boolean isQuantityAdjustable();

    Service getService();
}
