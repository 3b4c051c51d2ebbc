// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served by any registry):
// a small working image view. It shows its image (through a base matrix when one is set), a tap
// calls the tap listeners (or the click listener), a long press performs a long click, and a
// double tap steps through the three scale levels around the tapped point.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PhotoView extends AppCompatImageView {

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private final float[] scaleLevels = {1.0f, 1.75f, 3.0f};
    private int scaleLevel = 0;
    private Matrix baseMatrix;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                stepScale(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * Shows the image through the given matrix (scale type MATRIX) and goes back to the first
     * scale level.
     */
    public void setBaseMatrix(Matrix matrix) {
        baseMatrix = matrix == null ? null : new Matrix(matrix);
        scaleLevel = 0;
        if (baseMatrix != null) {
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(baseMatrix);
        }
    }

    /**
     * The three zoom levels a double tap steps through, relative to the base matrix.
     */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        scaleLevels[0] = minimumScale;
        scaleLevels[1] = mediumScale;
        scaleLevels[2] = maximumScale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void handleTap(float x, float y) {
        if (hasOnClickListeners()) {
            performClick();
        }
        if (photoTapListener != null) {
            RectF shown = getShownImageRect();
            if (shown != null && shown.width() > 0 && shown.height() > 0 && shown.contains(x, y)) {
                photoTapListener.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
            }
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
        }
    }

    /**
     * The rectangle, in view pixels, that the image takes on screen; null without an image.
     */
    private RectF getShownImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (getScaleType() == ScaleType.FIT_XY || rect.width() <= 0 || rect.height() <= 0) {
            rect.set(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        } else {
            getImageMatrix().mapRect(rect);
        }
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    private void stepScale(float x, float y) {
        if (getDrawable() == null) {
            return;
        }
        if (baseMatrix == null) {
            // Zooming needs a matrix: start from the one the current scale type draws with.
            setBaseMatrix(getImageMatrix());
        }
        scaleLevel = (scaleLevel + 1) % scaleLevels.length;
        float scale = scaleLevels[scaleLevel] / scaleLevels[0];
        Matrix matrix = new Matrix(baseMatrix);
        if (scaleLevel != 0) {
            matrix.postScale(scale, scale, x - getPaddingLeft(), y - getPaddingTop());
        }
        setImageMatrix(matrix);
    }
}
