/*
 * On click, finds the activity holding the clicked view through UiUtils.findActivity and finishes
 * it; if none is found, the click does nothing.
 */
package com.evrolio.android.ui.listener;

import android.app.Activity;
import android.view.View;

import com.evrolio.android.ui.util.UiUtils;

public class FinishActivityClickListener implements View.OnClickListener{
    @Override
    public void onClick(View view) {
        Activity self = UiUtils.findActivity(view);
        if (self != null) {
            self.finish();
        }
    }
}
