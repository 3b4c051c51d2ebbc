/*
 * Fixed eight-row industry group: initViews allocates 32 name slots and fills them with bindRow8,
 * so bind takes at most 31 children.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.View;
import android.widget.TextView;

public class IndustryRow8ViewHolder extends IndustryBaseViewHolder {

    public IndustryRow8ViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        industryNameViews = new TextView[32];
        bindRow8(industryNameViews, itemView);
    }
}
