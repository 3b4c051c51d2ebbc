/*
 * Fixed five-row industry group: initViews allocates twenty name slots and fills them with
 * bindRow5, so bind takes at most nineteen children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow5ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow5ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[20];
        bindRow5(industryNameViews, itemView);
    }
}
