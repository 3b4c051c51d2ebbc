/*
 * Fills a tag shape from its bounds: a rounded rectangle pushed right by notchDepth, with a
 * triangular point on its left edge whose tip reaches the left bound. Draw rebuilds one Path each
 * time, tracing clockwise from the top edge through the four rounded corners and, on the way up
 * the left side, out to the tip and back. Dimensions are converted from dp once, when the drawable
 * is created.
 */
package com.evrolio.android.ui.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.evrolio.android.util.StringUtils2;

public class LeftTagDrawable extends Drawable {
    /**
     * Width of the point; the body's left edge is shifted right by this so the tip lands on the
     * bounds' left edge.
     */
    private int notchDepth = StringUtils2.dpToPx(6f);
    /**
     * Offset from the top where the point begins; with notchHeight 10 dp the tip sits 17.5 + 5 =
     * 22.5 dp below the top.
     */
    private int notchTop = StringUtils2.dpToPx(17.5f);
    private int notchHeight = StringUtils2.dpToPx(10f);
    private int cornerRadius = StringUtils2.dpToPx(5f);


    private Paint paint;
    private Path path;
    private RectF arcRect;

    public LeftTagDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        path = new Path();
        arcRect = new RectF();
    }

    @Override public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // Reset so segments from earlier draws don't accumulate.
        path.reset();
        path.moveTo(rect.left + notchDepth + cornerRadius, rect.top);
        path.lineTo(rect.right - cornerRadius, rect.top);
        // Each corner arc uses a 2 * cornerRadius square; with forceMoveTo false, arcTo joins the
        // arc to the current point with a line.
        arcRect.set(rect.right - cornerRadius * 2, rect.top, rect.right, rect.top + cornerRadius * 2);
        path.arcTo(arcRect, 270, 90, false); // 右上

        path.lineTo(rect.right, rect.bottom - cornerRadius);
        arcRect.set(rect.right - cornerRadius * 2, rect.bottom - cornerRadius * 2, rect.right, rect.bottom);
        path.arcTo(arcRect, 0, 90, false); // 右下

        path.lineTo(rect.left + cornerRadius + notchDepth, rect.bottom);
        arcRect.set(rect.left + notchDepth, rect.bottom - cornerRadius * 2, rect.left + cornerRadius * 2 + notchDepth, rect.bottom);
        path.arcTo(arcRect, 90, 90, false); // 左下

        // Goes up to the bottom of the notch, out to the tip, then back to the notch's top before
        // continuing up the body's left edge.
        path.lineTo(rect.left + notchDepth, rect.top + notchTop + notchHeight);
        path.lineTo(rect.left, rect.top + notchTop + notchHeight / 2); // 角
        path.lineTo(rect.left + notchDepth, rect.top + notchTop); // 倒着回来

        path.lineTo(rect.left + notchDepth, rect.top + cornerRadius * 2);
        arcRect.set(rect.left + notchDepth, rect.top, rect.left + notchDepth + cornerRadius * 2, rect.top + cornerRadius * 2);
        path.arcTo(arcRect, 180, 90, false); // 左上

        // The contour is left open; filling closes it back to the starting point.
        canvas.drawPath(path, paint);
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
