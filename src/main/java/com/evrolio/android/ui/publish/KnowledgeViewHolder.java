/*
 * Wraps a list row that, once bindKnowledgeClick has run, opens the service-image knowledge URL
 * from UrlManager in WebActivity.
 */
package com.evrolio.android.ui.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.network.UrlManager;
import com.evrolio.android.ui.activity.WebActivity;

public class KnowledgeViewHolder extends RecyclerView.ViewHolder {
    private View contentView;
    public KnowledgeViewHolder(View itemView) {
        super(itemView);
        contentView = itemView;
    }

    public void bindKnowledgeClick() {
        // Until this runs, the row has no click handler.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(v.getContext(), UrlManager.SERVICE_IMAGE_DETAIL_KNOWLEDGE);
            }
        });
    }
}
