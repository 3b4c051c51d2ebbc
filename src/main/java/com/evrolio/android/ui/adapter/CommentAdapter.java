/*
 * Shows a list of comments, each row with the seller's face image, formatted rate time, text and a
 * like toggle, with row views cached in a CommentViewHolder kept in the view tag. A like tap sends
 * logged-out users to UserInfoActivity.goLoginWhenFollowComment with the rate id; otherwise it
 * calls likeComment, and on a successful result it updates the Comment's vote count and flag in
 * place and posts a CommentFavorite on EventBus. The holder itself only posts events; it redraws
 * its own like views in the callback, and only if the row still shows the same comment.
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
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * Held as passed in, so vote changes made by the like handler show up in the caller's Comment
     * objects.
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
        // Ids are positions, so they do not stay stable across setComments calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        // The holder is built once per inflated view and then reused from the tag, so bind resets
        // every view it touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buyer_comment_item, parent, false);
            viewHolder = new CommentViewHolder();
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        // Only the last row hides its divider; with one comment that row shows none.
        viewHolder.bind(comments.get(position), position == getCount()-1);
        return convertView;
    }

    private static class CommentViewHolder{
        private ImageView avatar;
        private TextView time;
        private ImageView likeIcon;
        private TextView likeText;
        private TextView content;
        private View likeContainer;
        private View divider;
        /**
         * Replaced on every bind; the like callback compares it by identity to skip redraws for a
         * row that was recycled meanwhile.
         */
        private Comment boundComment;

        private void bindViews(View convertView){
            avatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
            time = (TextView) convertView.findViewById(R.id.comment_time);
            likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            likeText = (TextView) convertView.findViewById(R.id.like_text);
            content = (TextView) convertView.findViewById(R.id.comment_content);
            likeContainer = convertView.findViewById(R.id.like_container);
            divider = convertView.findViewById(R.id.comment_divider);
        }

        /**
         * Liked shows the clicked icon and the vote string; not liked shows the plain icon and the
         * fixed label when vote_num is 0, else the vote string, with one of two fixed text colors.
         */
        private void updateLikeState(boolean isLiked, final Comment comment){
            likeIcon.setImageResource(isLiked ? R.drawable.like_clicked: R.drawable.like);
            likeText.setText(isLiked ? comment.getVoteString() : comment.getVote_num()==0 ? "点赞":comment.getVoteString());
            likeText.setTextColor(isLiked ? Color.parseColor("#0d80f5") : Color.parseColor("#666666"));
        }

        public void bind(final Comment comment, boolean isLast) {
            // The image URL is the seller face with the OssImageUrls.serviceRateUserFace() suffix
            // appended.
            Picasso.with(avatar.getContext())
                    .load(comment.getSeller().getFace()+ OssImageUrls.serviceRateUserFace())
                    .into(avatar);
            boundComment = comment;
            content.setText(comment.getComment());
            time.setText(TimeUtil.formatDate(comment.getRate_time()));

            // Replaced on every bind so a recycled row only sends likes for the comment captured
            // by this bind.
            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!UserManager.getInstance().isLoggedIn()){
                        ((UserInfoActivity)UiUtils.findActivity(v)).goLoginWhenFollowComment(comment.getRate_id());
                    }else{
                        HttpManager.getInstance().getApiManagerProxy().likeComment(comment.getRate_id(), UserManager.getInstance().getUserToken())
                                .subscribe(new LifecycleSubscriber<BaseResult<CommentLikeResult>>(((BaseActivity)UiUtils.findActivity(avatar))) {
                                    @Override
                                    public void onNext(BaseResult<CommentLikeResult> commentLikeResultBaseResult) {
                                        handleLikeResult(commentLikeResultBaseResult);
                                    }
                                    public void handleLikeResult(BaseResult<CommentLikeResult> resultBaseResult) {
                                        super.onNext(resultBaseResult);
                                        // A null result or one whose isType is false leaves the
                                        // Comment and views untouched.
                                        if(resultBaseResult==null||!resultBaseResult.isType()){
                                            return;
                                        }
                                        // An act of "add" means a like was recorded, anything else
                                        // a removal. Example: vote_num 5 with "add" becomes 6 and
                                        // posts (rate id, true, 6); otherwise it becomes 4 and
                                        // posts (rate id, false, 4).
                                        if(resultBaseResult.getData().getAct().equals("add")){
                                            comment.setVote_num(comment.getVote_num()+1);
                                            comment.setIs_voted(true);
                                            EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), true, comment.getVote_num()));
                                        }else{
                                            comment.setVote_num(comment.getVote_num()-1);
                                            comment.setIs_voted(false);
                                            EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), false, comment.getVote_num()));
                                        }
                                        // The icon follows the server's act, not the state from
                                        // before the tap, while the row still shows this comment.
                                        if(boundComment == comment){
                                            updateLikeState(resultBaseResult.getData().getAct().equals("add")?true:false, comment);
                                        }
                                    }

                                });
                    }
                }
            });

            // Draws the like state stored on the comment so a recycled row never keeps the
            // previous comment's icon or count.
            updateLikeState(comment.is_voted(), comment);

            if(isLast){
                divider.setVisibility(View.GONE);
            }else{
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
