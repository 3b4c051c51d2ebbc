/*
 * A LinearLayout that lets only the bottom system window inset affect it. The left, top and right
 * insets are recorded in mInsets and then zeroed before the base class applies them, so content
 * can extend under the status bar. Both the older Rect path and the WindowInsets path are
 * overridden, each behind its own API level check.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class RemoveStatusBarHeightLayout extends LinearLayout {

    private int[] mInsets = new int[4];

    public RemoveStatusBarHeightLayout(Context context) {
        super(context);
    }

    public RemoveStatusBarHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveStatusBarHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            // The bottom inset is left unchanged.
            mInsets[0] = insets.left;
            mInsets[1] = insets.top;
            mInsets[2] = insets.right;

            // Zeroed in place so the base fitSystemWindows pads only for the bottom.
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }

        return super.fitSystemWindows(insets);
    }

    // Consumes the left, top and right system window insets, keeping only the bottom one
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.KITKAT_WATCH)) {
            mInsets[0] = insets.getSystemWindowInsetLeft();
            Logger.error("mInsets[0]", mInsets[0]+"");
            mInsets[1] = insets.getSystemWindowInsetTop();
            Logger.error("mInsets[1]", mInsets[1]+"");
            mInsets[2] = insets.getSystemWindowInsetRight();
            Logger.error("mInsets[2]", mInsets[2]+"");

            // The base class is handed the replaced insets, and its result is returned to the
            // parent.
            insets = super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0,
                    insets.getSystemWindowInsetBottom()));
        }

        return insets;
    }
}
