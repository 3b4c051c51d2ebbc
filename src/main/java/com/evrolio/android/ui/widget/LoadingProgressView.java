/*
 * Shows a CircularProgressDrawable inside a CircleImageView that is centered in this layout. Every
 * constructor runs init, which builds the circle view once. start and stop drive the drawable's
 * animation, and the layout swallows every touch it is given.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrolio.android.ui.loading.CircularProgressDrawable;

/**
 * 加载圈组件
 */
public class LoadingProgressView extends FrameLayout {

    private static final int CIRCLE_BG_LIGHT = 0xFFFAFAFA;
    private CircularProgressDrawable mProgress;
    private CircleImageView mCircleView;

    public LoadingProgressView(Context context) {
        super(context);
        init();
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCircleView = new CircleImageView(getContext(), CIRCLE_BG_LIGHT);
        mProgress = new CircularProgressDrawable(getContext(), this);
        mProgress.setBackgroundColor(Color.TRANSPARENT);
        // The drawable is created with this layout as its second argument and then set as the
        // circle view's image, so the circle view displays whatever the drawable draws.
        mCircleView.setImageDrawable(mProgress);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(mCircleView, lp);
    }

    /**
     * Reports every touch as handled without passing it on, so neither the circle view nor views
     * beneath this layout in the same parent receive touches while it is visible.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Mirrors the state onto the circle view so it hides and shows together with the layout.
        mCircleView.setVisibility(visibility);
    }

    public void start() {
        // Alpha and trim are set again on every start, so each start begins from these values
        // whatever the drawable was left at.
        mProgress.setAlpha(255);
        mProgress.setTrim(0f, 0.8f);
        mProgress.start();
    }

    public void stop() {
        mProgress.stop();
    }

}
