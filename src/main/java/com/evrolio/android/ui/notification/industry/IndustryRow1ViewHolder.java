/*
 * Fixed one-row industry group: initViews allocates four name slots and fills them with bindRow1,
 * so bind takes at most three children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow1ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow1ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[4];
        bindRow1(industryNameViews, itemView);
    }
}
