package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Service;

/**
 * Paged list of the user's own services, filtered by a keyword (the shelf state), with in-place
 * updates of an edited service and of favourite counts.
 */
public interface ServiceCreateContract {
    void loadServices(boolean isRefresh, boolean showLoading);

    boolean canLoadMore(int lastVisiblePosition);

    String getKeyword();

    void setKeyword(String keyword);

    void updateFavoriteNum(int num, int serviceId);

    void updateService(Service service);
}
