/*
 * Renders one buyer comment with avatar, name, text, a like toggle and a divider, and keeps the
 * like state in step across holders through EventBus. Tapping like sends a network request. Its
 * answer updates the bound Comment in place and is then broadcast as a CommentFavorite event.
 * Every holder registered at that moment receives it in onMessage, and any holder showing the same
 * rate id redraws. A holder is registered only while its like view is attached to a window, or
 * until unregisterFromEventBus is called. The comment field is shared by bind, the click callback
 * and onMessage.
 */
package com.evrolio.android.ui.banner;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.imagepick.view.ServiceManageContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.CommentLikeResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceCommentViewHolder extends RecyclerView.ViewHolder {
    private ServiceManageContract presenter;

    private View serviceCommentContainer;

    private View userCommentContainer;
    private ImageView buyerAvatar;
    private TextView buyerName;
    private TextView contentText;

    private View likeContainer;
    private ImageView likeIcon;
    private TextView likeText;
    private View dividerView;

    /**
     * The comment from the latest bind, or null. onMessage matches events against it, so it has to
     * change on every bind, or a reused holder would react to the previous row's events.
     */
    private Comment comment;

    public ServiceCommentViewHolder(View itemView, ServiceManageContract presenter) {
        super(itemView);
        this.presenter = presenter;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        serviceCommentContainer = itemView.findViewById(R.id.service_comment_container);

        userCommentContainer = itemView.findViewById(R.id.user_comment_container);
        buyerAvatar = (ImageView) itemView.findViewById(R.id.buyer_user_avatar);
        buyerName = (TextView) itemView.findViewById(R.id.buyer_user_name);
        contentText = (TextView) itemView.findViewById(R.id.comment_content);

        likeContainer = itemView.findViewById(R.id.like_container);
        likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
        likeText = (TextView) itemView.findViewById(R.id.like_text);


        dividerView = itemView.findViewById(R.id.item_divider);

        // Listen for like changes only while the view is attached to a window.
        likeContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // greenrobot EventBus does not let one subscriber register twice. This relies on
                // attach and detach arriving in pairs.
                EventBus.getDefault().register(ServiceCommentViewHolder.this);
                Logger.debug("leak", "onAttached");
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                Logger.debug("leak", "onDetached");
                EventBus.getDefault().unregister(ServiceCommentViewHolder.this);
            }
        });
    }

    /**
     * Removes the same subscriber that the detach callback removes. Callers can use it to stop
     * updates without waiting for the view to leave the window.
     */
    public void unregisterFromEventBus() {
        Logger.debug("leak", "onDetached");
        EventBus.getDefault().unregister(ServiceCommentViewHolder.this);
    }

    public void onRecycle() {

    }

    public void onReset() {

    }

    /**
     * A null comment hides the whole comment block. The like listener is still attached, and the
     * divider is still set up.
     */
    public void bind(final Comment comment, boolean hideDivider) {
        this.comment = comment;

        if (comment != null) {
            serviceCommentContainer.setVisibility(View.VISIBLE);
            // The avatar URL is the buyer's face path with the size suffix from OssImageUrls
            // appended.
            Picasso.with(buyerAvatar.getContext())
                    .load(comment.getBuyer().getFace() + OssImageUrls.serviceDetailSellerFace())
                    .into(buyerAvatar);
            buyerName.setText(comment.getBuyer().getNickname());
            contentText.setText(comment.getComment());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(comment.getRate_time() * 1000);
        } else {
            serviceCommentContainer.setVisibility(View.GONE);
        }

        // The listener captures the comment passed to this call, so each rebind installs a new
        // listener tied to the row's current data.
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A logged-out user is sent through ServiceDetailActivity. The cast requires this
                // holder to be shown inside that activity.
                if (!UserManager.getInstance().isLoggedIn()) {
                    ((ServiceDetailActivity) UiUtils.findActivity(view)).goToLoginWhenLikeComment();
                } else {
                    // The loading indicator is dismissed in both onNext and onError, so neither
                    // path leaves it on screen.
                    LoadingManager.getInstance().show(UiUtils.findActivity(view));
                    HttpManager.getInstance()
                            .getApiManagerProxy()
                            .likeComment(comment.getRate_id(), UserManager.getInstance().getUserToken())
                            .subscribe(new LifecycleSubscriber<BaseResult<CommentLikeResult>>((BaseActivity) UiUtils.findActivity(view)) {
                                @Override
                                public void onNext(BaseResult<CommentLikeResult> result) {
                                    super.onNext(result);
                                    LoadingManager.getInstance().dismiss(UiUtils.findActivity(view));
                                    // Only a non-null result flagged by isType changes state. An
                                    // "add" act counts as a new like, and any other act counts as
                                    // a removal. For example, 4 votes plus "add" gives 5 votes,
                                    // is_voted true, and CommentFavorite(rateId, true, 5) is
                                    // posted.
                                    if (result != null && result.isType()) {
                                        if (result.getData().getAct().equals("add")) {
                                            comment.setVote_num(comment.getVote_num() + 1);
                                            comment.setIs_voted(true);
                                            EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), true, comment.getVote_num()));
                                        } else {
                                            comment.setVote_num(comment.getVote_num() - 1);
                                            comment.setIs_voted(false);
                                            EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), false, comment.getVote_num()));
                                        }
                                        // This redraw is immediate. The posted event also comes
                                        // back to this holder if it is registered, and it sets the
                                        // same values again.
                                        updateLikeState(result.getData().getAct().equals("add"), comment);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoadingManager.getInstance().dismiss(UiUtils.findActivity(view));
                                    super.onError(e);
                                }
                            });
                }
            }
        });

        if (comment != null) {
            // The server-side voted flag decides the starting icon, text and color on each bind.
            updateLikeState(comment.is_voted(), comment);
        }

        // Hides the divider when requested. A false value makes it visible again.
        if (hideDivider) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MAIN delivery means the view updates happen on the UI thread, even when the event is posted
     * from elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CommentFavorite commentFavorite) {
        if (likeIcon != null && comment != null) {
            // Only the holder showing the same rate id takes the new flag and count. Other holders
            // ignore the event.
            if (comment.getRate_id() == commentFavorite.rateId) {
                comment.setIs_voted(commentFavorite.isLiked);
                comment.setVote_num(commentFavorite.likeCount);
                updateLikeState(comment.is_voted(), comment);
            }
        }
    }

    /**
     * A liked comment always shows its vote string in blue. An unliked one shows "点赞" in grey when
     * the count is 0, and otherwise the vote string in grey.
     */
    private void updateLikeState(boolean isLiked, Comment comment) {
        likeIcon.setImageResource(isLiked ? R.drawable.service_detail_like_comment_icon_clicked : R.drawable.service_detail_new_comment_favorite_icon);
        likeText.setText(isLiked ? comment.getVoteString() : comment.getVote_num() == 0 ? "点赞" : comment.getVoteString());
        likeText.setTextColor(isLiked ? Color.parseColor("#2eaafb") : Color.parseColor("#666666"));
    }
}
