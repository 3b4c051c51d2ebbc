/*
 * Shows comments with the buyer's avatar, name, text, date and a like toggle. getView recycles
 * rows through a holder kept in the view tag and tells it whether the row is the last one. Each
 * holder registers with the default EventBus while its like container is attached to the window. A
 * CommentFavorite event posted by any row therefore updates every attached row that shows the same
 * rate id. A logged-in tap calls the vote or unvote API behind a loading indicator; on success it
 * changes the Comment in place, posts the event and redraws the row.
 */
package com.evrolio.android.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListAdapter extends BaseAdapter {
    /**
     * Kept by reference; holders change these Comment objects in place when a like succeeds or an
     * event arrives.
     */
    private List<Comment> comments;

    public void setComments(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(comments);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.get(comments, position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_info_comment, parent, false);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        Comment c = comments.get(position);
        // True only at the final position; bind uses it to hide that row's divider.
        boolean showDivider = position == getCount() - 1;
        holder.bind(c, showDivider);
        return convertView;
    }

    public static class CommentViewHolder {
        private View serviceCommentContainer;
        private View userCommentContainer;
        private ImageView buyerAvatar;
        private TextView buyerName;
        private TextView commentContent;
        private View likeContainer;
        private ImageView likeIcon;
        private TextView likeText;
        private View itemDivider;
        private TextView commentTime;

        /**
         * Last bound comment; onMessage matches incoming events against its rate id.
         */
        private Comment comment;

        public CommentViewHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            serviceCommentContainer = view.findViewById(R.id.service_comment_container);
            userCommentContainer = view.findViewById(R.id.user_comment_container);
            buyerAvatar = (ImageView) view.findViewById(R.id.buyer_user_avatar);
            buyerName = (TextView) view.findViewById(R.id.buyer_user_name);
            commentContent = (TextView) view.findViewById(R.id.comment_content);
            likeContainer = view.findViewById(R.id.like_container);
            likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            likeText = (TextView) view.findViewById(R.id.like_text);
            itemDivider = view.findViewById(R.id.item_divider);
            commentTime = (TextView) view.findViewById(R.id.comment_time);
            // Receive like-state events only while the row is attached to the window
            likeContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // greenrobot EventBus rejects registering the same subscriber twice, so this
                    // relies on attach and detach calls alternating for the row.
                    EventBus.getDefault().register(CommentViewHolder.this);
                    Logger.debug("leak", "onAttached");
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Logger.debug("leak", "onDetached");
                    EventBus.getDefault().unregister(CommentViewHolder.this);
                }
            });
        }

        /**
         * The icon, label and colour follow isVoted. When the comment is not voted and its count
         * is zero, the label is a fixed word instead of the count: for example, vote_num 0 shows
         * that word and vote_num 3 shows getVoteString.
         */
        private void updateLikeState(boolean isVoted, Comment comment) {
            likeIcon.setImageResource(isVoted ? R.drawable.service_detail_new_comment_favorite_icon_clicked : R.drawable.service_detail_new_comment_favorite_icon);
            likeText.setText(isVoted ? comment.getVoteString() :
                    (comment.getVote_num() == 0 ? "点赞" : comment.getVoteString()));
            likeText.setTextColor(isVoted ? Color.parseColor("#0d80f5") : Color.parseColor("#666666"));
        }

        /**
         * Fills in the comment fields, hides the comment container when comment is null, attaches
         * the like handler and applies the like state and the divider.
         */
        public void bind(final Comment comment, boolean last) {
            this.comment = comment;
            if (comment != null) {
                serviceCommentContainer.setVisibility(View.VISIBLE);
                com.squareup.picasso.Picasso.with(buyerAvatar.getContext()).load(comment.getBuyer().getFace() + OssImageUrls.serviceRateUserFace()).placeholder(R.drawable.user_default_avatar).into(buyerAvatar);
                buyerName.setText(comment.getBuyer().getNickname());
                commentContent.setText(comment.getComment());

                Calendar calendar = Calendar.getInstance();
                // rate_time is in seconds; the long literal makes the multiplication long before
                // the value becomes milliseconds.
                calendar.setTimeInMillis(comment.getRate_time() * 1000L);
                // Calendar.MONTH counts from zero, hence the +1. Month and day are padded to two
                // digits, so month 3 and day 7 print as 03 and 07.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                commentTime.setText(calendar.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day));
            } else {
                serviceCommentContainer.setVisibility(View.GONE);
            }
            // Recreated on each bind so the handler captures the comment now shown in this row.
            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (UserManager.getInstance().isLoggedIn()) {
                        // The indicator is tied to the activity found from the tapped view, and it
                        // is dismissed in both onNext and onError of whichever request follows.
                        LoadingManager.getInstance().show(UiUtils.findActivity(v));
                        // The current vote state picks the request: a voted comment is unvoted and
                        // any other comment is voted.
                        if (comment.is_voted()) {
                            HttpManager.getInstance().getApiManagerProxy().dissVoteComment(comment.getRate_id())
                                    .subscribe(new LifecycleSubscriber<BaseResult>((BaseActivity) UiUtils.findActivity(v)) {
                                        @Override
                                        public void onNext(BaseResult baseResult) {
                                            super.onNext(baseResult);
                                            LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                            // State changes only for a non-null result whose
                                            // isType is true; any other result just removes the
                                            // indicator.
                                            if (baseResult != null && baseResult.isType()) {
                                                // The count is adjusted locally and not reread from
                                                // the server, so 5 becomes 4 here.
                                                comment.setVote_num(comment.getVote_num() - 1);
                                                comment.setIs_voted(false);
                                                // Posting lets other attached rows showing this rate
                                                // id sync; this row is also redrawn directly on the
                                                // next line.
                                                EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), false, comment.getVote_num()));
                                                updateLikeState(false, comment);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The indicator is dismissed before delegating, so it
                                            // goes away on failure too.
                                            LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                            super.onError(e);
                                        }
                                    });
                        } else {
                            HttpManager.getInstance().getApiManagerProxy().voteComment(comment.getRate_id())
                                    .subscribe(new LifecycleSubscriber<BaseResult>((BaseActivity) UiUtils.findActivity(v)) {

                                        @Override
                                        public void onNext(BaseResult baseResult) {
                                            super.onNext(baseResult);
                                            LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                            if (baseResult != null && baseResult.isType()) {
                                                // Mirror of the unvote path: 4 becomes 5 and the
                                                // comment is marked voted.
                                                comment.setVote_num(comment.getVote_num() + 1);
                                                comment.setIs_voted(true);
                                                EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), true, comment.getVote_num()));
                                                updateLikeState(true, comment);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                            super.onError(e);
                                        }
                                    });
                        }
                    } else {
                        // Without a login the tap is handed to the host, which must be a
                        // ServiceDetailActivity for this cast to hold.
                        ServiceDetailActivity activity = (ServiceDetailActivity) (UiUtils.findActivity(v));
                        activity.goToLoginWhenLikeComment();
                    }
                }
            });
            // Applied on every bind so a recycled row shows this comment's like state rather than
            // the previous one's.
            updateLikeState(comment.is_voted(), comment);
            if (last) {
                itemDivider.setVisibility(View.GONE);
            }
        }

        /**
         * Delivered on the main thread. It ignores holders that have not bound a comment, copies
         * the liked flag and count from a matching event and redraws the like area.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessage(CommentFavorite event) {
            if (likeIcon != null && this.comment != null) {
                if (this.comment.getRate_id() == event.rateId) {
                    this.comment.setIs_voted(event.isLiked);
                    this.comment.setVote_num(event.likeCount);
                    updateLikeState(this.comment.is_voted(), this.comment);
                }
            }
        }
    }
}
