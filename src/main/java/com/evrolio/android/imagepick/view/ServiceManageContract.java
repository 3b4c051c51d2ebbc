package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Service;

/**
 * Paged, keyword-filtered service list with edit, delete and add actions.
 */
public interface ServiceManageContract {
    void setPage(int page);

    void setKeyword(String keyword);

    void loadServices();

    void showEmpty();

    void editService();

    void deleteService();

    void addService();

    void refresh();

    int getPosition();

    boolean isEmpty();

    Service getService();
}
