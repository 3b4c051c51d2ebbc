/*
 * Draws a two-colour progress ring from a value on a 0-to-5 scale: setProgress stores the value
 * and requests a redraw, and draw splits one full circle into a remaining arc and a consumed arc,
 * both stroked inside the drawable's bounds.
 */
package com.evrolio.android.ui.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.evrolio.android.util.StringUtils2;

/**
 * 手动实现一个progressBar
 */
public class ArcProgressDrawable extends Drawable {

    /**
     * Progress on a scale where 5 is full; at 5 the consumed angle is 0, so the first colour
     * covers the whole circle.
     */
    private float progress = 5f;
    private float progressAngle;
    private float strokeWidth = StringUtils2.dpToPx(4f);
    private RectF rect;
    private Paint paint;

    public ArcProgressDrawable() {
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override public void draw(final Canvas canvas) {
        paint.setColor(0xff2ba7fb);
        Rect rect = getBounds();
        // Insets by the full stroke width so the stroke, which is centred on the oval, stays
        // inside the bounds.
        this.rect.set(rect.left + strokeWidth, rect.top + strokeWidth, rect.right - strokeWidth,
                rect.bottom - strokeWidth);
        // Consumed angle in degrees, e.g. progress 2.5 gives (5 - 2.5) / 5 * 360 = 180, and
        // progress 0 gives 360.
        progressAngle = (5f - progress) / 5f * 360f;
        // Angles start at -90 (the top), so this arc begins where the consumed arc ends and sweeps
        // the remaining 360 - progressAngle degrees.
        canvas.drawArc(this.rect, progressAngle - 90, 360 - progressAngle, false, paint);
        paint.setColor(0xfff7f4f8);
        canvas.drawArc(this.rect, -90, progressAngle, false, paint);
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
