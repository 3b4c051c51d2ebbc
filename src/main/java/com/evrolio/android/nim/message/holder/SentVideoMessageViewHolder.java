/*
 * Binds a sent video row. updateStatus runs the shared header setup and shows the sending, failed
 * or read state, hiding the read label when shouldCheckReadState is true. A VideoViewHolder over
 * the same item view then draws the video. isOutgoing returns false, so save is hidden in the
 * long-press menu.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.VideoViewHolder;
import com.evrolio.android.nim.message2.VideoMessage;

public class SentVideoMessageViewHolder extends SendStatusViewHolder {
    private VideoViewHolder contentHolder;

    public SentVideoMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new VideoViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return false;
    }

    public void bind(Context context, VideoMessage message, View.OnClickListener onActionClickListener,
                     boolean shouldCheckReadState) {
        super.updateStatus(context, message, onActionClickListener, shouldCheckReadState);
        contentHolder.bind(context, message);
    }

}
