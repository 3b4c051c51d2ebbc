/*
 * Draws a horizontal progress bar: each draw fills the whole view white, then fills a left-aligned
 * rectangle whose width is the progress fraction times the view width, and setProgress stores the
 * fraction and requests a redraw.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面加载进度条
 */

public class LoadWebViewProgressBar extends View {

    /**
     * Reused for both rectangles on every draw, so onDraw creates no new objects.
     */
    private RectF mRectF;
    private Paint mPaint;
    private float mProgress;

    public LoadWebViewProgressBar(Context context) {
        super(context);
        init();
    }

    public LoadWebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadWebViewProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(Color.WHITE);
        mRectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(mRectF, mPaint);

        // Progress is a fraction of the width: 0.35 on a 400px view gives 140px. The cast
        // truncates, so zero or negative progress, or a result under 1px, skips the bar and leaves
        // only the white background.
        int progressWidth = (int) (mProgress * getWidth());
        if (progressWidth > 0) {
            mPaint.setColor(0xFF15A3FF);
            mRectF.set(0, 0, progressWidth, getHeight());
            canvas.drawRect(mRectF, mPaint);
        }

    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

}
