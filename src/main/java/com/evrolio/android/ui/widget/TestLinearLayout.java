/*
 * Logs the height measure mode and size this LinearLayout receives, then the height it measures
 * to, so a parent's height constraints can be checked in debug output. Measurement itself is left
 * to LinearLayout.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrolio.android.util.Logger;

public class TestLinearLayout extends LinearLayout {


    public TestLinearLayout(Context context) {
        super(context);
    }

    public TestLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Logger.debug("TestLinearLayout", "heightMode=" + heightMode + ",size=" + heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is only set once super.onMeasure returns, so this log must come
        // after that call.
        Logger.debug("TestLinearLayout", "height=" + getMeasuredHeight());
    }
}
