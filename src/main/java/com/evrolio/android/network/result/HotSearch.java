/*
 * Wraps the hot search term list; the getter hands back the held list itself, which is null until
 * set.
 */
package com.evrolio.android.network.result;

import java.util.List;

/**
 * 热门搜索词
 */
public class HotSearch {
    private List<String> search_list;

    public List<String> getSearch_list() {
        return search_list;
    }

    public void setSearch_list(List<String> search_list) {
        this.search_list = search_list;
    }
}
