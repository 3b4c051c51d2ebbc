/*
 * Feeds a RecyclerView with an optional rating-stats header at position 0, one row per comment,
 * and a single trailing footer row whenever there is anything to show. Item count, view type and
 * the comment index all depend on whether rateStats is set. Each setter replaces its state and
 * forces a full rebind.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.UserInfoRateStats;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.viewholder.CommentViewHolder;
import com.evrolio.android.ui.viewholder.UserRateStatsViewHolder;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    private UserInfoRateStats rateStats;
    private List<Comment> comments;
    private int sortMode;


    @Override
    public int getItemCount() {
        // Header (0 or 1) plus comments, with a footer added only when that sum is nonzero. For
        // example, stats plus 3 comments give 1 + 3 + 1 = 5 rows, while no stats and no comments
        // give 0 rows and no footer.
        int itemCount = (rateStats != null ? 1 : 0) + ListUtils.size(comments);
        return itemCount == 0 ? itemCount : itemCount + 1;//评论列表为空
    }

    @Override
    public int getItemViewType(int type) {
        // Type 2 is the header at position 0 when stats exist, type 3 is the last position (the
        // footer), and every other position is type 1, a comment. With stats and no comments,
        // position 0 is the header and position 1 is the footer.
        return rateStats != null && type == 0 ? 2 : (type == getItemCount() - 1 ? 3 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2, which means the footer type 3, gets an EmptyViewHolder
        // that is never bound.
        return viewType == 1 ? new CommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_info_comment, parent, false)) : (viewType == 2 ? new UserRateStatsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_info_comment_header, parent, false)) : new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_info_fragment_footer, parent, false)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserRateStatsViewHolder) {
            // The header binds stats only when they exist, but it always receives the current
            // sortMode.
            if (rateStats != null) {
                ((UserRateStatsViewHolder) holder).bind(rateStats);
            }
            ((UserRateStatsViewHolder) holder).setCommentCount(sortMode);
        } else if(holder instanceof CommentViewHolder){
            // Removes the header's slot so the position indexes comments. For example, with stats
            // and 3 comments, position 3 becomes index 2, which equals size - 1, so it is flagged
            // as the last comment.
            position = rateStats != null ? position - 1 : position;
            ((CommentViewHolder) holder).bind(comments.get(position), position == comments.size() - 1);
        }
    }

    public void setRateStats(UserInfoRateStats rateStats) {
        this.rateStats = rateStats;
        notifyDataSetChanged();
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void setCommentCount(int mode) {
        // A rebind happens only when the mode actually changes.
        if (mode != sortMode) {
            this.sortMode = mode;
            notifyDataSetChanged();
        }
    }
}
