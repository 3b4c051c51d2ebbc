/*
 * Adds delivery status to sent message rows. updateStatus first runs the shared bindMessage. It
 * then shows a progress spinner, an error icon with a resend click, or a read/unread label,
 * depending on the message status. Finally it hides the label when the caller asks for that.
 */
package com.evrolio.android.nim.message.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.nim.message2.BaseMessage;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.util.UiUtils;

public abstract class SendStatusViewHolder extends BaseMessageViewHolder {

    private View sendStatusView;
    private ProgressBar sendingProgress;
    private ImageView sendErrorIcon;
    /**
     * This view may be absent from the layout, and every use checks it for null, so layouts
     * without a read label still work.
     */
    private TextView readStateView;

    public SendStatusViewHolder(View itemView) {
        super(itemView);
        // Calls this class's own private bindViews. The base constructor has already looked up its
        // own views by then.
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        sendStatusView = itemView.findViewById(R.id.sendStatus);
        sendingProgress = (ProgressBar) itemView.findViewById(R.id.sending);
        sendErrorIcon = (ImageView) itemView.findViewById(R.id.sendError);
        readStateView = (TextView) itemView.findViewById(R.id.read_state);
    }

    protected void updateStatus(final Context context, final BaseMessage message,
                                View.OnClickListener onActionClickListener, boolean shouldCheckReadState) {
        super.bindMessage(context, message, onActionClickListener);
        // A status outside the cases below matches no branch and leaves the views as the previous
        // bind set them.
        switch (message.getMessage().getStatus()) {
            case sending:
                sendStatusView.setVisibility(View.VISIBLE);
                sendErrorIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.VISIBLE);
                if (readStateView != null) {
                    readStateView.setVisibility(View.GONE);
                }
                break;
            case success:
            case unread:
                sendErrorIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
                sendStatusView.setVisibility(View.GONE);
                if (readStateView != null) {
                    readStateView.setVisibility(View.VISIBLE);
                    // Success and unread statuses both show the label and pick the read or unread
                    // text and colour from the remote read flag. The read status below always
                    // shows read.
                    if (message.getMessage().isRemoteRead()) {
                        readStateView.setTextColor(0xff999999);
                        readStateView.setText("已读");
                    } else {
                        readStateView.setTextColor(0xfffb6029);
                        readStateView.setText("未读");
                    }
                }
                break;
            case read:
                sendStatusView.setVisibility(View.GONE);
                sendErrorIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
                if (readStateView != null) {
                    readStateView.setVisibility(View.VISIBLE);
                    readStateView.setTextColor(0xff999999);
                    readStateView.setText("已读");
                }
                break;
            case fail:
                if (readStateView != null) {
                    readStateView.setVisibility(View.GONE);
                }
                sendStatusView.setVisibility(View.VISIBLE);
                sendErrorIcon.setVisibility(View.VISIBLE);
                sendingProgress.setVisibility(View.GONE);
                // The click handler is attached only in this case; other cases hide the icon
                // instead of clearing it. The context must resolve to a ChatActivity, because the
                // found activity is cast to it before resend is called.
                sendErrorIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity activity = UiUtils.findActivity(context);
                        ChatActivity chatActivity = (ChatActivity) activity;
                        chatActivity.resend(message.getMessage());
                    }
                });
                break;
        }
        // This runs after the switch, so it overrides whatever the status case chose for the read
        // label.
        if (shouldCheckReadState && readStateView != null) {
            readStateView.setVisibility(View.GONE);
        }
    }

}
