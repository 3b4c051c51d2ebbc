/*
 * Fixed seven-row industry group: initViews allocates 28 name slots and fills them with bindRow7,
 * so bind takes at most 27 children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow7ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow7ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[28];
        bindRow7(industryNameViews, itemView);
    }
}
