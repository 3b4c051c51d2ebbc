/*
 * Keeps one comment's like icon and vote count in step with like events posted on the greenrobot
 * EventBus. Both subscriber methods run on the main thread and match an event to the held comment
 * by rate id. They copy the voted flag and the vote count into that comment, then redraw through
 * updateVote.
 */
package com.evrolio.android.ui.comment;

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

public class CommentVoteHolder extends RecyclerView.ViewHolder {

    private TextView voteText;
    private ImageView likeIcon;
    private Comment comment;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CommentFavorite favorite) {
        if (likeIcon == null) {
            return;
        }
        // Events for other comments are ignored, so every holder can receive every like event and
        // only the matching one redraws.
        if (comment.getRate_id() != favorite.rateId) {
            return;
        }
        comment.setIs_voted(favorite.isLiked);
        comment.setVote_num(favorite.likeCount);
        updateVote(comment.is_voted(), comment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CommentRefreshEvent event) {
        // Scans the refreshed list for the held comment's rate id and stops at the first match; a
        // list without that id leaves the display unchanged.
        for (Comment comment : event.mComments) {
            if (likeIcon == null) {
                return;
            }
            if (this.comment.getRate_id() == comment.getRate_id()) {
                this.comment.setIs_voted(comment.is_voted());
                this.comment.setVote_num(comment.getVote_num());
                updateVote(this.comment.is_voted(), this.comment);
                break;
            }
        }


    }



    private void updateVote(boolean vote, Comment comment) {
        likeIcon.setImageResource(vote ? R.drawable.like_clicked : R.drawable.like);
        // With no vote and a count of zero, the literal prompt text is shown instead of the count
        // string; a voted comment always shows the count string and the highlight colour.
        voteText.setText(vote ? comment.getVoteString() : (comment.getVote_num() == 0 ? "点赞" :comment.getVoteString()));
        voteText.setTextColor(vote ? Color.parseColor("#0d80f5") : Color.parseColor("#666666"));
    }

    protected CommentVoteHolder(View itemView) {
        super(itemView);
    }
}
