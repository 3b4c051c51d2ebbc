/*
 * Plain holder for a rateId, a liked flag and a like count, all set together by the constructor.
 */
package com.evrolio.android.event.comment;

public class CommentFavorite {
    public int rateId;
    public boolean isLiked;
    public int  likeCount;

    public CommentFavorite(int rateId, boolean isLiked,int likeCount) {
        this.rateId = rateId;
        this.isLiked = isLiked;
        this.likeCount = likeCount;
    }
}
