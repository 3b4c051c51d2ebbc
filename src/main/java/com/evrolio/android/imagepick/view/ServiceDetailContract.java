package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Service;

/**
 * Acts on one of the user's services: setService picks it, then it can be refreshed or have its
 * shelf state changed.
 */
public interface ServiceDetailContract {
    void setService(Service service);

    void refreshService();

    void operateService(String state, int position);
}
