package com.evrolio.android.network.result;

import java.util.List;

/**
 * One page of a paged answer. NewMultiPageManager treats a list shorter than its page size as
 * the last page.
 */
public class BaseMultiPageResult<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
