/*
 * Binds a sent row carrying a TextMessage. updateStatus runs the shared header and delivery-status
 * setup with the caller's read-check flag, then a TextViewHolder on the same item view shows the
 * content. isOutgoing returns false, so the long-press menu hides save.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.TextViewHolder;
import com.evrolio.android.nim.message2.TextMessage;

public class SentFileMessageViewHolder extends SendStatusViewHolder {
    private TextViewHolder contentHolder;

    public SentFileMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new TextViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return false;
    }

    public void bind(Context context, TextMessage message, View.OnClickListener onActionClickListener,
                     boolean shouldCheckReadState) {
        super.updateStatus(context, message, onActionClickListener, shouldCheckReadState);
        contentHolder.bind(context, message);
    }

}
