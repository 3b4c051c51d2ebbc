package com.evrolio.android.imagepick.view;

import com.evrolio.android.network.result.Service;

/**
 * Form access for creating a service, including validation by type.
 */
public interface ServiceCreateContract {
    String getTitle();

    void setDescription(String description);

    void setRange(int min, int max);

    void setOptions(boolean mainRemark, boolean groupTourPrice);

    void fillService(Service service);

    boolean isValid(int type);
}
