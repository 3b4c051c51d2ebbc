/*
 * Resizes a view on every global layout so that it reaches from its top in the window to the
 * bottom of the visible display frame. The hidden height is the root height minus the visible
 * frame height minus the status bar height. When more than 50dp is hidden, it is treated as a soft
 * keyboard and the view gets 8dp back. Layout params are written only when the height changes,
 * because setLayoutParams requests a new layout that fires this listener again.
 */
package com.evrolio.android.ui.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.util.UiUtils;

public class SoftInputHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    View view;

    public SoftInputHeightListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        //r will be populated with the coordinates of your view that area still visible.
        if (view != null && view.getContext() != null) {

            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);

            final View activityRootView = view.getRootView();
            // Root 1920, visible frame 1080 and status bar 60 give a heightDiff of 780. With a top
            // of 300, the expected height is 1620 - 780 = 840, plus 8dp because more than 50dp is
            // hidden.
            int heightDiff = activityRootView.getHeight() - (r.bottom - r.top) - StringUtils2.getStatusBarHeight(view.getContext());
            Logger.debug("softinput", heightDiff + "");
            int topWhenAttach = UiUtils.getTopInWindow(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int expectHeight = activityRootView.getHeight() - topWhenAttach;


            if (heightDiff > StringUtils2.dpToPx(50)) { // more than 50dp hidden, probably the soft keyboard
                expectHeight -= heightDiff;
                //偏高
                expectHeight += StringUtils2.dpToPx(8);
            } else {
                expectHeight -= heightDiff;

            }

            // Skipping equal heights lets the layout pass settle instead of requesting layouts
            // endlessly.
            if (expectHeight != params.height) {
                params.height = expectHeight;
                view.setLayoutParams(params);
            }
        }
    }
}
