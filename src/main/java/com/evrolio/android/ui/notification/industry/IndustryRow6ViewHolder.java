/*
 * Fixed six-row industry group: initViews allocates 24 name slots and fills them with bindRow6, so
 * bind takes at most 23 children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow6ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow6ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[24];
        bindRow6(industryNameViews, itemView);
    }
}
