/*
 * Binds an AudioMessage row with no send status. The shared bubble, time and avatar setup runs
 * first, then an AudioViewHolder over the same item view fills in the content. isOutgoing returns
 * false, so the long-press menu hides save.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.AudioViewHolder;
import com.evrolio.android.nim.message2.AudioMessage;

public class LocationMessageViewHolder extends BaseMessageViewHolder {
    private AudioViewHolder contentHolder;

    public LocationMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new AudioViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return false;
    }

    public void bind(Context context, AudioMessage message, View.OnClickListener onActionClickListener) {
        super.bindMessage(context, message, onActionClickListener);
        contentHolder.bind(context, message);
    }
}
