/*
 * Binds a FileMessage row without send status. The shared header setup runs first, then a
 * FileViewHolder over the same item view shows the content. isOutgoing returns true, so the
 * long-press menu keeps save.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.FileViewHolder;
import com.evrolio.android.nim.message2.FileMessage;

public class TextMessageViewHolder extends BaseMessageViewHolder {
    /**
     * Replaced with the latest message on each bind, after the shared setup has run.
     */
    private FileMessage message;
    private FileViewHolder contentHolder;
    public TextMessageViewHolder(View itemView) {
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

    public void bind(Context context, FileMessage message, View.OnClickListener onActionClickListener) {
        super.bindMessage(context, message, onActionClickListener);
        this.message = message;
        contentHolder.bind(context, message);
    }

    /**
     * True when the content holder currently shows the given message.
     */
    public boolean isForwardable(FileMessage message) {
        return contentHolder.isSameMessage(message);
    }
}
