/*
 * Keeps a comment row's like icon and vote label in step with EventBus events delivered on the
 * main thread. A CommentFavorite event for the same rate id, or a CommentRefreshEvent list that
 * contains it, overwrites the held comment's voted flag and vote count, then updateLikeState
 * repaints both views from that comment.
 */
package com.evrolio.android.ui.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.event.comment.CommentRefreshEvent;
import com.evrolio.android.network.result.Comment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentLikeViewHolder extends RecyclerView.ViewHolder {


    private Comment comment;


    private ImageView likeIcon;
    private TextView voteText;

    protected CommentLikeViewHolder(View itemView) {
        super(itemView);
    }

    private void updateLikeState(boolean isLiked, Comment comment) {
        likeIcon.setImageResource(isLiked ? R.drawable.like_clicked : R.drawable.like);
        // An unliked comment with zero votes shows the fixed 点赞 prompt instead of a count; a liked
        // comment always shows its count string.
        voteText.setText(isLiked ? comment.getVoteString() : (comment.getVote_num() == 0 ? "点赞" : comment.getVoteString()));
        voteText.setTextColor(isLiked ? Color.parseColor("#0d80f5") : Color.parseColor("#666666"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CommentFavorite event) {
        // Does nothing until likeIcon is set, and applies only an event whose rateId matches the
        // held comment.
        if (likeIcon != null && comment.getRate_id() == event.rateId) {
            comment.setIs_voted(event.isLiked);
            comment.setVote_num(event.likeCount);
            updateLikeState(comment.is_voted(), comment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CommentRefreshEvent event) {
        for (Comment comment : event.mComments) {
            if (likeIcon != null && this.comment.getRate_id() == comment.getRate_id()) {
                this.comment.setIs_voted(comment.is_voted());
                this.comment.setVote_num(comment.getVote_num());
                updateLikeState(this.comment.is_voted(), this.comment);
                // Stops at the first match, so a later entry with the same rate id is ignored.
                return;
            }
        }
    }

}
