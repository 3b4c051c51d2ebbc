/*
 * Binds a sent row carrying an AudioMessage. updateStatus sets the shared header and the sending,
 * failed or read indicator, then an AudioViewHolder over the same item view renders the content.
 * With isOutgoing false, the long-press menu hides the save action.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.AudioViewHolder;
import com.evrolio.android.nim.message2.AudioMessage;

public class SentLocationMessageViewHolder extends SendStatusViewHolder {
    private AudioViewHolder contentHolder;

    public SentLocationMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new AudioViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return false;
    }

    public void bind(Context context, AudioMessage message, View.OnClickListener onActionClickListener,
                     boolean shouldCheckReadState) {
        super.updateStatus(context, message, onActionClickListener, shouldCheckReadState);
        contentHolder.bind(context, message);
    }

}
