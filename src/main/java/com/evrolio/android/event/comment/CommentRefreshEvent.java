/*
 * Wraps a list of Comment results; the constructor keeps the given list reference as is, not a
 * copy.
 */
package com.evrolio.android.event.comment;

import com.evrolio.android.network.result.Comment;

import java.util.List;

/**
 * 评论刷新
 */

public class CommentRefreshEvent {
    public List<Comment> mComments;

    public CommentRefreshEvent(List<Comment> comments) {
        mComments = comments;
    }
}
