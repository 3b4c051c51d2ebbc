/*
 * Draws a horizontal progress bar inside the view's padding. setProgress clamps the fraction and
 * requests a redraw. onDraw paints the full rounded track and then, over it, a second rounded rect
 * whose width is that fraction of the track. The same RectF is reused for both shapes.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条: 灰色圆角底条上画蓝色的已完成部分. setProgress 取 0 到 1 的比例.
 */
public class CustomProgressBar extends View {

    private static final int TRACK_COLOR = 0xFFE5E5E5;
    private static final int PROGRESS_COLOR = 0xFF1E88E5;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This rect is reused for the track and then the fill, so onDraw allocates nothing.
     */
    private final RectF mRect = new RectF();
    private float mProgress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(TRACK_COLOR);
        mProgressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * 比例超出 0 到 1 时按边界算, 例如 0.35 画出 35% 的长度.
     */
    public void setProgress(float progress) {
        // For example, 1.4 becomes 1 and -0.2 becomes 0, so the fill never passes either end of
        // the track.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no width or no height.
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the content height as the corner radius makes both ends fully round.
        float radius = (bottom - top) / 2;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // A zero fraction would give an empty rect, so the fill is skipped.
        if (mProgress > 0) {
            // With 200px of track and progress 0.35, the fill ends 70px right of the left padding.
            mRect.set(left, top, left + (right - left) * mProgress, bottom);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
