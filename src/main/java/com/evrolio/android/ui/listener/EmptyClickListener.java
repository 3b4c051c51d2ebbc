/*
 * Click listener whose onClick does nothing, so a view can be given a click listener that takes no
 * action.
 */
package com.evrolio.android.ui.listener;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

    }
}
