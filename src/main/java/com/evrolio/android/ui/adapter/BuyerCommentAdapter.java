/*
 * Shows buyer comments in a ListView, each row with the shop's face image, the formatted rate
 * time, the comment text and a like toggle. getView reuses rows through a ServiceCommentViewHolder
 * kept in the view tag, and bind points that holder at a new Comment. A like tap sends logged-out
 * users to login; otherwise it calls likeComment and, on a successful result, changes the Comment
 * in place and posts a CommentFavorite on EventBus. Each holder is subscribed to EventBus while
 * its like container is attached, so any attached holder showing the same rate id takes on the
 * posted like state and count.
 */
package com.evrolio.android.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.CommentLikeResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyerCommentAdapter extends BaseAdapter {
    /**
     * Kept as passed in to setComments, so the vote changes the like handler makes to a Comment
     * land in the caller's list objects.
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
        // Ids are row positions, so they are not stable across setComments calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceCommentViewHolder viewHolder;
        // A holder is made once per inflated row and kept in the tag; recycled rows reuse it, so
        // bind must reset every view state it touches.
        if(convertView ==null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buyer_info_coment_layout, parent, false);
            viewHolder = new ServiceCommentViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ServiceCommentViewHolder) convertView.getTag();
        }
        // With a single comment both flags are true, so the row shows the top divider and hides
        // the bottom one.
        viewHolder.bind(comments.get(position), position==getCount()-1, position==0);
        return convertView;
    }

    /**
     * Keeps the currently bound Comment so an async like response and bus events can tell whether
     * the row still shows the comment they concern.
     */
    public static class ServiceCommentViewHolder {
        private View topDivider;
        private View userCommentContainer;
        private ImageView avatar;
        private TextView userName;
        private TextView content;

        private View likeContainer;
        private ImageView likeIcon;
        private TextView likeText;
        private View serviceContainer;
        private View itemDivider;

        /**
         * Replaced on every bind; compared by identity in the like callback and by rate id in
         * onMessage.
         */
        private Comment comment;

        public ServiceCommentViewHolder(View convertView) {
            bindViews(convertView);
        }

        private void bindViews(View convertView) {
            serviceContainer = convertView.findViewById(R.id.service_comment_container);
            userCommentContainer = convertView.findViewById(R.id.user_comment_container);
            avatar = (ImageView) convertView.findViewById(R.id.buyer_user_avatar);
            userName = (TextView) convertView.findViewById(R.id.buyer_user_name);
            content = (TextView) convertView.findViewById(R.id.comment_content);
            likeContainer = convertView.findViewById(R.id.like_container);
            likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            likeText = (TextView) convertView.findViewById(R.id.like_text);
            itemDivider = convertView.findViewById(R.id.item_divider);

            // register for like events only while the view is attached
            likeContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    EventBus.getDefault().register(ServiceCommentViewHolder.this);
                    Logger.debug("leak", "onAttached");
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Logger.debug("leak", "onDetached");
                    EventBus.getDefault().unregister(ServiceCommentViewHolder.this);
                }
            });
            topDivider = convertView.findViewById(R.id.top_divider);
        }

        /**
         * Liked shows the clicked icon and the vote string; not liked shows the plain icon and the
         * fixed label when vote_num is 0, else the vote string. Text color is one of two fixed
         * colors chosen by the same flag.
         */
        private void updateLikeState(boolean isLiked, final Comment comment) {
            likeIcon.setImageResource(isLiked ? R.drawable.service_detail_new_comment_favorite_icon_clicked : R.drawable.service_detail_new_comment_favorite_icon);
            likeText.setText(isLiked ? comment.getVoteString() : comment.getVote_num() == 0 ? "点赞" : comment.getVoteString());
            likeText.setTextColor(isLiked ? Color.parseColor("#0d80f5") : Color.parseColor("#666666"));
        }

        /**
         * isFirst controls the top divider and isLast the bottom divider; both are set explicitly
         * each time because the row may be recycled.
         */
        public void bind(final Comment comment, boolean isLast, boolean isFirst) {
            this.comment = comment;
            if(isFirst){
                topDivider.setVisibility(View.VISIBLE);
            }else{
                topDivider.setVisibility(View.GONE);
            }
            if (comment != null) {
                serviceContainer.setVisibility(View.VISIBLE);
                // The image URL is the shop face with the OssImageUrls.serviceRateUserFace()
                // suffix appended; the default avatar shows until it loads.
                Picasso.with(avatar.getContext())
                        .load(comment.getShop().getFace() + OssImageUrls.serviceRateUserFace())
                        .placeholder(R.drawable.user_default_avatar)
                        .into(avatar);
                // This view shows the formatted rate time, not a user name.
                userName.setText(TimeUtil.formatDate(comment.getRate_time()));
                content.setText(comment.getComment());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(comment.getRate_time() * 1000L);
            } else {
                serviceContainer.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, replacing the old one, so a recycled row only
            // ever sends likes for the comment captured by this bind.
            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        StringUtils2.startLogin(UiUtils.findActivity(v));
                    } else {
                        // The loading overlay shown here is dismissed on both paths: in onError
                        // and at the start of handleLikeResult.
                        LoadingManager.getInstance().show(UiUtils.findActivity(v));
                        HttpManager.getInstance().getApiManagerProxy().likeComment(comment.getRate_id(), UserManager.getInstance().getUserToken())
                                .subscribe(new LifecycleSubscriber<BaseResult<CommentLikeResult>>(((BaseActivity) UiUtils.findActivity(v))) {
                                    @Override
                                    public void onNext(BaseResult<CommentLikeResult> commentLikeResultBaseResult) {
                                        handleLikeResult(commentLikeResultBaseResult);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                        super.onError(e);
                                    }

                                    public void handleLikeResult(BaseResult<CommentLikeResult> resultBaseResult) {
                                        super.onNext(resultBaseResult);
                                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                        // A null result or one whose isType is false leaves the
                                        // Comment and the views unchanged.
                                        if (resultBaseResult == null || !resultBaseResult.isType()) {
                                            return;
                                        }
                                        // An act of "add" counts as a new like, anything else as a
                                        // removal. Example: vote_num 3 with "add" becomes 4 and
                                        // posts (rate id, true, 4); with any other act it becomes
                                        // 2 and posts (rate id, false, 2).
                                        if (resultBaseResult.getData().getAct().equals("add")) {
                                            comment.setVote_num(comment.getVote_num() + 1);
                                            comment.setIs_voted(true);
                                            // If this holder is attached, it also receives this
                                            // event in onMessage and writes the same values back
                                            // before redrawing.
                                            EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), true, comment.getVote_num()));
                                        } else {
                                            comment.setVote_num(comment.getVote_num() - 1);
                                            comment.setIs_voted(false);
                                            EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), false, comment.getVote_num()));
                                        }
                                        // Identity check: if the row was rebound to another
                                        // comment while the request ran, only the Comment object
                                        // changes and the views are left alone.
                                        if (ServiceCommentViewHolder.this.comment == comment) {
                                            updateLikeState(resultBaseResult.getData().getAct().equals("add") ? true : false, comment);
                                        }
                                    }

                                });
                    }
                }
            });

            // Draws the stored like state, so a recycled row never keeps the previous comment's
            // icon or count.
            updateLikeState(comment.is_voted(), comment);

            if (isLast) {
                itemDivider.setVisibility(View.GONE);
            } else {
                itemDivider.setVisibility(View.VISIBLE);
            }

        }


        /**
         * Delivered on the main thread, so it may touch views directly; the checks skip holders
         * with no comment bound or a different rate id, then copy the event's flag and count into
         * the bound comment and redraw.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessage(CommentFavorite commentFavorite) {
            if (likeIcon != null&&comment!=null&&comment.getRate_id()==commentFavorite.rateId) {
                comment.setIs_voted(commentFavorite.isLiked);
                comment.setVote_num(commentFavorite.likeCount);
                updateLikeState(comment.is_voted(), comment);
            }
        }
    }
}
