/*
 * Sets a view's height on every global layout to the space from its top in the window down to the
 * bottom of the visible display frame. The hidden height is taken as the root height minus the
 * visible height minus the activity's status bar height. It only runs when UiUtils.findActivity
 * finds an activity, and it applies no threshold and no extra margin.
 */
package com.evrolio.android.ui.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.util.UiUtils;

public class SoftInputPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View view;

    public SoftInputPaddingListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Activity activity = UiUtils.findActivity(view);
        if (activity != null) {
            //r will be populated with the coordinates of your view that area still visible.
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);

            final View activityRootView = view.getRootView();
            // A root of 1920, a visible height of 1200 and a status bar of 60 give 660 hidden.
            int heightDiff = activityRootView.getHeight() - (r.bottom - r.top) - StringUtils2.getStatusBarHeight(activity);
            int topWhenAttach = UiUtils.getTopInWindow(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int expectHeight = activityRootView.getHeight() - topWhenAttach;
            expectHeight -= heightDiff;
            // Writing only on change stops setLayoutParams from triggering an endless chain of
            // layouts.
            if (params.height != expectHeight) {
                params.height = expectHeight;
                view.setLayoutParams(params);
            }
        }
    }
}
