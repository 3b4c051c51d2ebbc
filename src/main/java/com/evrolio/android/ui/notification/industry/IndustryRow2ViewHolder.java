/*
 * Fixed two-row industry group: initViews allocates eight name slots and fills them with bindRow2,
 * so bind takes at most seven children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow2ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow2ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[8];
        bindRow2(industryNameViews, itemView);
    }
}
