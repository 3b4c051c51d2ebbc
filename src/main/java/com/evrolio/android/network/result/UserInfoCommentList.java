package com.evrolio.android.network.result;

/**
 * One page of a shop's comments. count is the total number of comments, not the size of this
 * page.
 */
public class UserInfoCommentList extends BaseMultiPageResult<Comment> {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
