/*
 * Binds a sent image row. updateStatus handles the avatar, time, long-press menu and delivery
 * state, honouring shouldCheckReadState, before an ImageViewHolder on the same item view draws the
 * image. isOutgoing returns true, which keeps the save action in the long-press menu.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.ImageViewHolder;
import com.evrolio.android.nim.message2.ImageMessage;

public class SentImageMessageViewHolder extends SendStatusViewHolder {
    private ImageViewHolder contentHolder;

    public SentImageMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new ImageViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return true;
    }

    public void bind(Context context, ImageMessage message, View.OnClickListener onActionClickListener,
                     boolean shouldCheckReadState) {
        super.updateStatus(context, message, onActionClickListener, shouldCheckReadState);
        contentHolder.bind(context, message);
    }

}
