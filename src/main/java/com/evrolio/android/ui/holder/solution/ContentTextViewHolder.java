/*
 * Shows one block of plain text: the constructor looks up the content_text view once, and
 * setContent replaces its text on each bind.
 */
package com.evrolio.android.ui.holder.solution;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;

public class ContentTextViewHolder extends RecyclerView.ViewHolder {
    private TextView contentText;
    public ContentTextViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        contentText = (TextView) itemView.findViewById(R.id.content_text);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }
}
