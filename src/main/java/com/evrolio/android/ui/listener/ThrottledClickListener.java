/*
 * Base click listener that passes a click to onSingleClick only when more than 1000 ms have passed
 * since the last accepted click.
 */
package com.evrolio.android.ui.listener;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    protected abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        if (!isRepeatClick()) {
            onSingleClick(v);
        }
    }

    private boolean isRepeatClick() {
        long currentClickTime = System.currentTimeMillis();
        // Only accepted clicks reset the timer, so taps at 0, 600 and 1200 ms run the first and
        // the third.
        if (currentClickTime - lastClickTime > 1000) {
            lastClickTime = currentClickTime;
            return false;
        }
        return true;
    }

}
