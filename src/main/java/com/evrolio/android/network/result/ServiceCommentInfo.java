package com.evrolio.android.network.result;

import java.util.List;

/**
 * Comments shown with a service or shop: count is the total number, list the first few.
 */
public class ServiceCommentInfo {
    private int count;
    private List<Comment> list;

    public int getCount() {
        return count;
    }

    public List<Comment> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }
}
