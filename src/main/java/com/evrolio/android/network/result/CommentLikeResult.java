package com.evrolio.android.network.result;

/**
 * The outcome of a like toggle: act is "add" when the comment is now liked; callers treat any
 * other value as an unlike.
 */
public class CommentLikeResult {
    private String act;

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }
}
