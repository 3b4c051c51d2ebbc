/*
 * Indeterminate spinner whose single arc alternately grows and shrinks while its start angle keeps
 * advancing. A ValueAnimator runs 0 to 1 linearly every 750 ms and repeats forever; its update
 * listener turns each fraction into startAngle and sweepAngle, and draw strokes the arc with them.
 * The animator starts on the first draw, so it only runs once the drawable is shown, and
 * stopAnimation ends it. Each grow or shrink phase ends at the angles where the next one begins,
 * so the motion is continuous across repeats.
 */
package com.evrolio.android.ui.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.evrolio.android.ui.listener.SimpleAnimatorListener;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class RotatingArcDrawable extends Drawable {
    private int startAngle = 0;

    /**
     * Arc length in degrees, kept between 45 and 270 by the update listener.
     */
    private int sweepAngle = 45;
    /**
     * 一个出去的角度和一个回来的角度，这里是指它们相同的首角
     */
    private int baseRotation = 0;
    /**
     * Makes the first draw start the animator; stopAnimation leaves it false, so later draws don't
     * restart it.
     */
    private boolean pendingStart = true;
    private int strokeWidth = StringUtils2.dpToPx(1.5f);
    private Paint paint;
    private RectF rect;

    private ValueAnimator animator;

    public RotatingArcDrawable() {
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xffc6c6c6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        rect = new RectF();

        // Fraction runs 0 to 1 over each 750 ms phase.
        animator = ValueAnimator.ofFloat(0f, 1f); // time
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Previous fraction; a drop below it means a repeat began, since the animator restarts
            // at 0.
            float lastFraction = 0f;
            private boolean forward = true;

            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                if (lastFraction > fraction) { // 表明完成了一次循环
                    if (!forward) {
                        // 每一次循环起始角向前挪动315°
                        baseRotation += 315;
                        baseRotation %= 360;
                        Logger.debug("VideoCoverLoadingDrawable", "lastStartRotation=" + baseRotation);
                        forward = true;
                    } else {
                        // 每一次循环起始角向前挪动315°
                        baseRotation += 315;
                        baseRotation %= 360;
                        Logger.debug("VideoCoverLoadingDrawable", "lastStartRotation=" + baseRotation);
                        forward = false;
                    }
                }
                if (forward) {
                    // Start angle can pass 360, e.g. base 315 at fraction 1 gives 630; drawArc
                    // accepts it.
                    startAngle = baseRotation + (int) (fraction * 315f);
                    // Growing phase: fraction 0.5 gives 45 + 112.5, truncated to 157 degrees, and
                    // the phase ends at 270.
                    sweepAngle = (int) (45f + 225f * fraction);
                } else {
                    startAngle = baseRotation + (int) (fraction * 315f);
                    // Shrinking phase mirrors it: 270 at the start down to 45 at the end, e.g. 270
                    // - 112 = 158 at fraction 0.5.
                    sweepAngle = 270 - (int) (fraction * 225f);
                }
                lastFraction = fraction;
                invalidateSelf();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // Each phase takes 750 ms, so one grow-and-shrink round takes 1500 ms.
        animator.setDuration(750l);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new SimpleAnimatorListener() {
            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void stopAnimation() {
        animator.end();
    }

    public void setColor(int color) {
        // Takes effect on the next redraw; the animator's updates trigger one while it is running.
        paint.setColor(color);
    }

    /**
     * Width in pixels, also used as the inset in draw.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(this.strokeWidth);
    }

    @Override public void draw(final Canvas canvas) {
        if (pendingStart) {
            animator.start();
            pendingStart = false;
        }

        canvas.drawColor(0x00ffffff);

        Rect rect = getBounds();
        // Insets by the full stroke width so the stroke, centred on the oval, stays inside the
        // bounds.
        this.rect.set(rect.left + strokeWidth, rect.top + strokeWidth, rect.right - strokeWidth,
                rect.bottom - strokeWidth);
        canvas.drawArc(this.rect, startAngle, sweepAngle, false, paint);
    }

    @Override public void setAlpha(int alpha) {

    }

    @Override public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

}
