/*
 * Shows a text message: non-empty content goes through EmojiSpanHelper across its full range, from
 * 0 to its length, and anything else is set on the view unchanged.
 */
package com.evrolio.android.nim.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.nim.message2.TextMessage;
import com.evrolio.android.nim.emoji.EmojiSpanHelper;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class TextViewHolder {

    private TextView textView;

    public TextViewHolder(View view) {
        findViews(view);
    }

    private void findViews(View rootView) {
        textView = (TextView) rootView.findViewById(R.id.text_message);
    }

    public void bind(Context context, TextMessage item) {
        long start = System.currentTimeMillis();
        String content = item.getMessage().getContent();
        if (!StringUtils2.isEmpty(content)) {
            // The whole string is passed as one range, so emoji anywhere in the message become
            // spans.
            textView.setText(EmojiSpanHelper.buildEmojiSpannable(context, content, 0, content.length()));
        } else {
            textView.setText(content);
        }
        Logger.debug("decode_image", "textmessage.time=" + (System.currentTimeMillis() - start));
    }

}
