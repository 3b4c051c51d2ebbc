/*
 * Groups a list of Comment items with a separate total count and UserInfoRateStats. count is its
 * own field, so it need not equal the list size.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class UserInfoCommentsTmp {
    private int count;
    private List<Comment> list;
    private UserInfoRateStats stats;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }

    public UserInfoRateStats getStats() {
        return stats;
    }

    public void setStats(UserInfoRateStats stats) {
        this.stats = stats;
    }
}
