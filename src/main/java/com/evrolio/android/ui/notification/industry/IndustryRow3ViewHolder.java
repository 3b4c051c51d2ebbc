/*
 * Fixed three-row industry group: initViews allocates twelve name slots and fills them with
 * bindRow3, so bind takes at most eleven children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow3ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow3ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[12];
        bindRow3(industryNameViews, itemView);
    }
}
