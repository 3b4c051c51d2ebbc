/*
 * Binds a row carrying a TextMessage without send status. The shared avatar, time and long-press
 * setup runs first, then a TextViewHolder built on the same item view shows the content.
 * isOutgoing returns false, so the action menu hides save.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.TextViewHolder;
import com.evrolio.android.nim.message2.TextMessage;

public class FileMessageViewHolder extends BaseMessageViewHolder {
    private TextViewHolder contentHolder;
    public FileMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new TextViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return false;
    }

    public void bind(Context context, TextMessage message, View.OnClickListener onActionClickListener) {
        super.bindMessage(context, message, onActionClickListener);
        contentHolder.bind(context, message);
    }
}
