/*
 * Fixed four-row industry group: initViews allocates sixteen name slots and fills them with
 * bindRow4, so bind takes at most fifteen children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow4ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow4ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[16];
        bindRow4(industryNameViews, itemView);
    }
}
