/*
 * A View with a BitmapRegionDecoder field, which init creates from mImagePath only when that path
 * is non-null. The view consumes no touch events and draws only what the superclass draws.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

public class BigImageView extends View{

    private String mImagePath;
    private int mX;
    private int mY;

    private BitmapRegionDecoder mDecoder;

    public BigImageView(Context context) {
        super(context);
        init(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this. An IOException prints its stack trace and leaves mDecoder
     * null.
     */
    private void init(Context context) {
        try {
            if (mImagePath != null) {
                mDecoder = BitmapRegionDecoder.newInstance(mImagePath, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves each touch event unconsumed, so it goes back to the parent view.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
