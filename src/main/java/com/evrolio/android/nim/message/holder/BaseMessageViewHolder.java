/*
 * Renders the parts shared by every chat message row: a side-dependent bubble background, a time
 * label, the sender avatar with a click target chosen from cached user data, and a long-press
 * action menu. Subclasses call bindMessage from their own bind method and then fill in their
 * content views over the same item view. The unbound flag records whether a bind has happened
 * since setUnbound was last called.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.nim.message2.BaseMessage;
import com.evrolio.android.nim.message2.TextMessage;
import com.evrolio.android.nim.ui.dialog.MessageLongPressDialog;
import com.evrolio.android.nim.cache.UserInfoCache;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BuyerInfoActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.loading.LeftTagDrawable;
import com.evrolio.android.ui.loading.RightTagDrawable;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {
    protected ImageView avatarView;
    protected TextView systemMessageView;
    private View messageContainer;
    /**
     * Starts true and is cleared by every bindMessage call. Only setUnbound sets it again, so
     * isUnbound reports whether the holder currently shows a message.
     */
    private boolean unbound = true;

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Looks up the shared views once per holder. Later calls use all three without null checks, so
     * the layout must contain each id.
     */
    private void bindViews(View itemView) {
        systemMessageView = (TextView) itemView.findViewById(R.id.systemMessage);
        avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
        messageContainer = itemView.findViewById(R.id.message_container);
    }

    /**
     * Only showActionMenu reads this, to hide the save action. The bubble side comes from the
     * message's own isOutgoing instead.
     */
    protected abstract boolean isOutgoing();

    protected void bindMessage(final Context context, final BaseMessage message,
                               final View.OnClickListener onActionClickListener) {
        // The background is replaced on every bind, so a recycled holder never keeps the other
        // side's drawable.
        if (!message.isOutgoing()) {
            messageContainer.setBackground(new LeftTagDrawable());
        } else {
            messageContainer.setBackground(new RightTagDrawable());
        }
        unbound = false;
        // The label is visible only when the message reports itself expired. Its text is still
        // refreshed on every bind.
        systemMessageView.setVisibility(
                    message.isExpired() ? View.VISIBLE : View.GONE);
        systemMessageView.setText(TimeUtil.formatRelativeTime(message.getMessage().getTime()));
        // May be null when the sender is not cached, and each branch below handles that.
        final UserInfo user = UserInfoCache.getInstance().getUserInfo(message.getSender(), null);
        // Sent-message holders show the current user's own face, not the cached sender avatar.
        if (this instanceof SendStatusViewHolder) {
            Picasso.with(context).load(UserManager.getInstance().getFace() + OssImageUrls.nimUserFace()).placeholder(R.drawable.user_default_avatar).into
                    (avatarView);
            // A null user or a null extension leaves targetUserId null, which sends the click to
            // the buyer page below.
            final String tagger = user != null ? ((NimUserInfo) user).getExtension() : null;
            final String targetUserId = tagger != null ? UserInfoCache.getInstance().getUserIdFromTag(tagger) : null;
            //是卖家且有店铺
            if (UserManager.getInstance().hasShop() && !StringUtils2.isEmpty(targetUserId)) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoActivity.start(v.getContext(), targetUserId);
                    }
                });
            } else {//是买家

                // This branch is also taken when the current user has a shop but the tag maps to
                // no user id. Either way it opens the buyer page for the current user's own id.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuyerInfoActivity.start(context, UserManager.getInstance().getUserId(), null);
                    }
                });
            }
        } else {
            if (user != null) {
                Picasso.with(context).load(user.getAvatar() + OssImageUrls.nimUserFace()).placeholder(R.drawable.user_default_avatar).into(avatarView);
                final String tagger = ((NimUserInfo) user).getExtension();
                final String targetUserId = UserInfoCache.getInstance().getUserIdFromTag(tagger);
                //如果标签不存在，不设置点击事件
                if (StringUtils2.isEmpty(tagger)) {
                    // Every branch in this block sets or clears the avatar listener, so a recycled
                    // row never keeps the click target from an earlier message.
                    avatarView.setOnClickListener(null);
                //传递用户的id，打开个人信息页
                } else if (!StringUtils2.isEmpty(targetUserId)) {
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfoActivity.start(context, targetUserId);
                        }
                    });
                } else {//打开买家信息页
                    // The tag maps to no user id, so it is tried as a buyer name instead. The
                    // buyer page then gets -1 as its id.
                    final String buyerName = UserInfoCache.getInstance().getBuyerFromTag(tagger);
                    if (!StringUtils2.isEmpty(buyerName)) {
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuyerInfoActivity.start(context, -1, buyerName);
                            }
                        });
                    }else{//不知道哪来的id，不给响应
                        avatarView.setOnClickListener(null);
                    }

                }
            } else {
                avatarView.setImageResource(R.drawable.user_default_avatar);
                avatarView.setOnClickListener(null);
            }
        }
        // Returning true consumes the long press.
        messageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showActionMenu(context, message, onActionClickListener);
                return true;
            }
        });
    }

    /**
     * Builds a fresh dialog on each long press. Resend is hidden unless the message failed, save
     * is hidden when this holder's isOutgoing is false, and copy shows only for TextMessage
     * instances.
     */
    protected void showActionMenu(Context context, BaseMessage message, View.OnClickListener onActionClickListener) {
        MessageLongPressDialog actionMenuDialog = new MessageLongPressDialog(context);
        actionMenuDialog.setOnActionClickListener(onActionClickListener);
        if (!message.isFailed()) {
            actionMenuDialog.setResendVisible(false);
        }
        if (!isOutgoing()) {
            actionMenuDialog.setSaveVisible(false);
        }
        if (message instanceof TextMessage) {
            actionMenuDialog.setCopyVisible(true);
        } else {
            actionMenuDialog.setCopyVisible(false);
        }
        actionMenuDialog.show();
    }

    /**
     * Marks the holder as showing no message until the next bindMessage clears the flag again.
     */
    public void setUnbound() {
        unbound = true;
    }

    public boolean isUnbound() {
        return unbound;
    }
}
