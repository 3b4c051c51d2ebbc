/*
 * Draws a grey pie wedge centred in the view that starts at twelve o'clock and sweeps clockwise by
 * a set number of degrees. Each measure recomputes the radius as half the smaller measured side,
 * unless setRadius has fixed it in pixels. Either way the bounding square is rebuilt around the
 * measured centre. setSwipeRotation stores the sweep and redraws.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrolio.android.util.Logger;

public class UploadImageProgress extends View {
    private RectF mRectF;
    private Paint mPaint;
    private int mRadius;
    /**
     * 滑动的度数
     */
    private int mRotation;
    /**
     * 半径是否被设置
     */
    private boolean hasSetRadius = false;


    public UploadImageProgress(Context context) {
        super(context);
        initView();
    }

    public UploadImageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UploadImageProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 根据半径来设置绘制矩形
     */
    private void initRectFWithRadius() {
        // Example: measured 120x80 with radius 40 gives the square (20,0) to (100,80). Odd sizes
        // lose half a pixel to int division.
        mRectF.set(getMeasuredWidth() / 2 - mRadius, getMeasuredHeight() / 2 - mRadius
                , getMeasuredWidth() / 2 + mRadius
                , getMeasuredHeight() / 2 + mRadius);
    }

    private void initView() {
        mPaint = new Paint();

        mPaint.setColor(0xFFC6C6C6);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mRectF = new RectF(0, 0, 0, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // -90 degrees is twelve o'clock. useCenter true joins the arc to the centre, which makes a
        // wedge: 90 draws a quarter and 360 a full disc.
        canvas.drawArc(mRectF, -90f, mRotation, true, mPaint);
        Logger.debug("uploadprogress","mRotation"+mRotation);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!hasSetRadius) {
            // Runs on every measure until setRadius is called, so the default radius follows size
            // changes.
            mRadius = (getMeasuredWidth() > getMeasuredHeight()) ? getMeasuredHeight() / 2 : getMeasuredWidth() / 2;
        }
        initRectFWithRadius();
    }

    /**
     * 设置半径，以px为单位
     */
    public void setRadius(int radius) {
        // If this is called before measuring, the square is centred on (0,0) until onMeasure
        // rebuilds it with this radius.
        this.mRadius = radius;
        hasSetRadius = true;
        initRectFWithRadius();
    }

    /**
     * 设置滑动的度数
     */
    public void setSwipeRotation(int rotation) {
        this.mRotation = rotation;
        Logger.debug("uploadprogress","rotation"+mRotation);
        invalidate();
    }

}
