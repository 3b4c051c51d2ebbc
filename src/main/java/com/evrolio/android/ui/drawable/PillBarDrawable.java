/*
 * Draws a single rounded bar in one fill colour, which setFillColor can change. The bar is inset
 * horizontally and takes the middle half of the bounds' height. Calls to setAlpha and
 * setColorFilter have no effect.
 */
package com.evrolio.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.evrolio.android.util.StringUtils2;

public class PillBarDrawable extends Drawable {
    private Paint paint = new Paint();
    private Path path;
    private RectF rectF;

    public PillBarDrawable() {
        super();
        paint.setColor(1292730613);
        path = new Path();
        rectF = new RectF();
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        // Asks the host view to redraw with the new colour.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports UNKNOWN instead of working out opacity from the paint colour.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // Integer division, so an odd height rounds down; for example, a height of 101 gives 50.
        int halfHeight = (rect.bottom - rect.top) / 2;
        // Rounded bar inset 7 units horizontally and centred vertically at half the bounds' height
        rectF.set(rect.left + StringUtils2.dpToPx(7.0F), halfHeight / 2,
                rect.right - StringUtils2.dpToPx(7.0F), rect.bottom - halfHeight / 2);
        // In that example the corner radius is 25, half the bar's 50-unit height, so both ends are
        // full semicircles.
        canvas.drawRoundRect(rectF, halfHeight / 2, halfHeight / 2, paint);
    }
}
