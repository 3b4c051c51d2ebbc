/*
 * Binds a sent row carrying a FileMessage. updateStatus sets the shared header and delivery
 * indicator, then a FileViewHolder over the same item view shows the file. isOutgoing returns
 * true, so save stays in the long-press menu. The other public calls delegate straight to that
 * FileViewHolder.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.FileViewHolder;
import com.evrolio.android.nim.message2.FileMessage;

public class SentTextMessageViewHolder extends SendStatusViewHolder {
    private FileViewHolder contentHolder;
    public SentTextMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new FileViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return true;
    }

    public void recycle() {
        contentHolder.updateStatus();
    }

    public void bind(Context context, FileMessage message, View.OnClickListener onActionClickListener,
                     boolean shouldCheckReadState) {
        super.updateStatus(context, message, onActionClickListener, shouldCheckReadState);
        contentHolder.bind(context, message);
    }

    /**
     * Asks the content holder whether it currently shows the given message.
     */
    public boolean isForwardable(FileMessage message) {
        return contentHolder.isSameMessage(message);
    }

}
