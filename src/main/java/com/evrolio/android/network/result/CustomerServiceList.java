package com.evrolio.android.network.result;

import java.util.List;

/**
 * Wraps kefu_list, which is null until set, so callers must check it before iterating.
 */
public class CustomerServiceList {
    List<CustomerService> kefu_list;

    public List<CustomerService> getKefu_list() {
        return kefu_list;
    }

    public void setKefu_list(List<CustomerService> kefu_list) {
        this.kefu_list = kefu_list;
    }
}
