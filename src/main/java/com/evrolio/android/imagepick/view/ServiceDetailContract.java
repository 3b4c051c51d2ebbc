package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Service;

/**
 * Loads service detail and updates a field by service id.
 */
public interface ServiceDetailContract {
    void loadDetail();

    void updateField(String title, int serviceId);

    void showDetail(Service service);
}
