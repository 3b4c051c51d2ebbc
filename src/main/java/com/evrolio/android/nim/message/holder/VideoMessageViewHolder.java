/*
 * Binds a VideoMessage row without send status. The shared avatar, time and long-press setup runs
 * first, then a VideoViewHolder built on the same item view renders the video. isOutgoing returns
 * false, so save is hidden in the long-press menu.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.VideoViewHolder;
import com.evrolio.android.nim.message2.VideoMessage;

public class VideoMessageViewHolder extends BaseMessageViewHolder {
    private VideoViewHolder contentHolder;

    public VideoMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new VideoViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return false;
    }

    public void bind(Context context, VideoMessage message, View.OnClickListener onActionClickListener) {
        super.bindMessage(context, message, onActionClickListener);
        contentHolder.bind(context, message);
    }
}
