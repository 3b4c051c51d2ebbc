/*
 * Binds an image message row without send status. The shared header setup runs first, then an
 * ImageViewHolder built on the same item view draws the image. isOutgoing returns true, so the
 * long-press menu keeps the save action.
 */
package com.evrolio.android.nim.message.holder;

import android.content.Context;
import android.view.View;

import com.evrolio.android.nim.chat.viewholder.ImageViewHolder;
import com.evrolio.android.nim.message2.ImageMessage;

public class ImageMessageViewHolder extends BaseMessageViewHolder {
    private ImageViewHolder contentHolder;

    public ImageMessageViewHolder(View itemView) {
        super(itemView);
        contentHolder = new ImageViewHolder(itemView);
    }

    @Override
    protected boolean isOutgoing() {
        return true;
    }

    public void bind(Context context, ImageMessage message, View.OnClickListener onActionClickListener) {
        super.bindMessage(context, message, onActionClickListener);
        contentHolder.bind(context, message);
    }
}
