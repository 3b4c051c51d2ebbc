/*
 * Shows one user comment with the buyer's avatar, name, text, date and a like toggle, and keeps
 * the like state in step across rows. bind fills the row and wires the like button. That button
 * calls the vote or unvote API and, on success, updates the held Comment and posts a
 * CommentFavorite event. Each holder registers with the default EventBus while its like container
 * is attached to a window, so onMessage lets other attached rows showing the same comment mirror
 * the new state.
 */
package com.evrolio.android.ui.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    private View serviceCommentContainer,userCommentContainer ;
    private ImageView avatar;
    private TextView userNameText, contentText, timeText;
    private View likeContainer;
    private TextView likeText;
    private ImageView likeIcon;
    private View itemDivider;
    // 持有 Comment 引用是为了更新此条评论的点赞状态
    private Comment comment;
    public CommentViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        serviceCommentContainer = itemView.findViewById(R.id.service_comment_container);
        userCommentContainer = itemView.findViewById(R.id.user_comment_container);
        avatar = (ImageView) itemView.findViewById(R.id.comment_user_avatar);
        userNameText = (TextView) itemView.findViewById(R.id.comment_user);
        contentText = (TextView) itemView.findViewById(R.id.comment_content);
        timeText = (TextView) itemView.findViewById(R.id.comment_time);
        likeContainer = itemView.findViewById(R.id.like_container);
        likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
        likeText = (TextView) itemView.findViewById(R.id.like_text);
        itemDivider = itemView.findViewById(R.id.item_divider);

            // Registration follows window attachment, so only rows currently on screen get
            // CommentFavorite events, and each holder is unregistered from the bus when detached.
            likeContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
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
     * Sets the icon, label and colour from isLiked. A liked comment always shows its vote string;
     * an unliked one shows 点赞 when its count is 0 (e.g. a count of 1 that is unvoted down to 0)
     * and the vote string otherwise.
     */
    private void updateLike(boolean isLiked, Comment comment) {
        likeIcon.setImageResource(isLiked ? R.drawable.service_detail_new_comment_favorite_icon_clicked : R.drawable.service_detail_new_comment_favorite_icon);
        likeText.setText(isLiked ? comment.getVoteString() : comment.getVote_num() == 0 ? "点赞" : comment.getVoteString());
        likeText.setTextColor(isLiked ? Color.parseColor("#0d80f5") : Color.parseColor("#666666"));
    }

    /**
     * Stores the comment for onMessage, then fills the fields; a null comment hides the service
     * comment container. last hides the divider under the final row.
     */
    public void bind(final Comment comment, boolean last) {
        this.comment = comment;
        if (comment != null) {
            serviceCommentContainer.setVisibility(View.VISIBLE);
            Picasso.with(avatar.getContext()).load(comment.getBuyer().getFace() + OssImageUrls.serviceRateUserFace()).placeholder(R.drawable.user_default_avatar).into(avatar);
            userNameText.setText(comment.getBuyer().getNickname());
            contentText.setText(comment.getComment());
            Calendar rate = Calendar.getInstance();
            // rate_time is read as seconds and multiplied by 1000 for Calendar; MONTH is
            // zero-based, so March comes back as 2 and is printed from 3.
            rate.setTimeInMillis(comment.getRate_time() * 1000L);
            timeText.setText(rate.get(Calendar.YEAR) + "-" + StringUtils2.formatTwoDigits((rate.get(Calendar.MONTH) + 1)) + "-" + StringUtils2.formatTwoDigits((rate.get(Calendar.DAY_OF_MONTH))));
        } else {
            serviceCommentContainer.setVisibility(View.GONE);
        }
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Logged-out users are sent to login; the cast requires the host activity to be
                // UserInfoActivity, the shop page these rows are shown in.
                if (!UserManager.getInstance().isLoggedIn()) {
                    ((UserInfoActivity) UiUtils.findActivity(v)).goLoginWhenFollowComment(comment.getRate_id());
                } else {
                    // The loading dialog is shown before the request and dismissed in both onNext
                    // and onError, so it does not stay up on either outcome.
                    LoadingManager.getInstance().show(UiUtils.findActivity(v));
                    if (comment.is_voted()) {
                        // 需要取消点赞
                        HttpManager.getInstance().getApiManagerProxy().dissVoteComment(comment.getRate_id()).subscribe(new LifecycleSubscriber<BaseResult>((BaseActivity) UiUtils.findActivity(v)) {
                            @Override
                            public void onNext(BaseResult result) {
                                super.onNext(result);
                                LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                // Only a result with isType() true counts as success; the local
                                // count drops by 1, e.g. 5 to 4, before the event is posted, so
                                // listeners receive the new count.
                                if (result != null && result.isType()) {
                                    comment.setVote_num(comment.getVote_num() - 1);
                                    comment.setIs_voted(false);
                                    // The posted event also reaches this holder if it is attached,
                                    // and onMessage then sets the same values again, which leaves
                                    // the row unchanged.
                                    EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), false, comment.getVote_num()));
                                    updateLike(false, comment);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                super.onError(e);
                            }
                        });

                    } else {

                        HttpManager.getInstance().getApiManagerProxy().voteComment(comment.getRate_id()).subscribe(new LifecycleSubscriber<BaseResult>((BaseActivity) UiUtils.findActivity(v)) {
                            @Override
                            public void onNext(BaseResult result) {
                                super.onNext(result);
                                LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                // The vote path mirrors the unvote one: on success the count rises
                                // by 1, e.g. 0 to 1, and the label switches from 点赞 to the vote
                                // string.
                                if (result != null && result.isType()) {
                                    comment.setVote_num(comment.getVote_num() + 1);
                                    comment.setIs_voted(true);
                                    EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), true, comment.getVote_num()));
                                    updateLike(true, comment);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                super.onError(e);
                            }
                        });
                    }
                }
            }
        });
        // The like display is set at bind time from the comment's own is_voted flag, so a recycled
        // row does not keep the previous comment's state.
        updateLike(comment.is_voted(), comment);

        if (last) {
            itemDivider.setVisibility(View.GONE);
        } else {
            itemDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread for every CommentFavorite. It ignores events until a comment is
     * bound, and ignores those for other rate ids; otherwise it copies the liked flag and count
     * into the held comment and redraws the like display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CommentFavorite commentFavorite) {
        if (likeIcon == null) {
            return;
        }
        if (this.comment == null) {
            return;
        }
        if (this.comment.getRate_id() != commentFavorite.rateId) {
            return;
        }
        this.comment.setIs_voted(commentFavorite.isLiked);
        this.comment.setVote_num(commentFavorite.likeCount);
        updateLike(this.comment.is_voted(), this.comment);
    }
}
