/*
 * Fills a tag shape from its bounds: a rounded rectangle narrowed by notchDepth on the right, with
 * a triangular point on its right edge whose tip reaches the right bound. Draw rebuilds one Path
 * each time, tracing clockwise from the top-left, detouring out to the tip while going down the
 * right side, then around the remaining rounded corners. Dimensions are converted from dp once,
 * when the drawable is created.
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

public class RightTagDrawable extends Drawable {
    /**
     * Width of the point; the body's right edge stops this far inside the bounds so the tip lands
     * on the right edge.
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

    public RightTagDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff2098f8);
        path = new Path();
        arcRect = new RectF();
    }

    @Override public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // Reset so segments from earlier draws don't accumulate.
        path.reset();
        path.moveTo(rect.left + cornerRadius, rect.top);
        path.lineTo(rect.right - notchDepth - cornerRadius, rect.top);
        // Corner arcs on the right use squares that end at right - notchDepth, matching the body's
        // edge rather than the bounds.
        arcRect.set(rect.right - notchDepth - cornerRadius * 2, rect.top, rect.right - notchDepth,
                rect.top + cornerRadius * 2);
        path.arcTo(arcRect, 270, 90, false); // 右上

        // Runs down to the notch's top, out to the tip at half the notch height, then back to the
        // body edge at the notch's bottom.
        path.lineTo(rect.right - notchDepth, rect.top + notchTop);
        path.lineTo(rect.right, rect.top + notchTop + notchHeight / 2); // 角
        path.lineTo(rect.right - notchDepth, rect.top + notchTop + notchHeight);

        path.lineTo(rect.right - notchDepth, rect.bottom - cornerRadius);
        arcRect.set(rect.right - notchDepth - cornerRadius * 2, rect.bottom - cornerRadius * 2, rect.right - notchDepth,
                rect.bottom);
        path.arcTo(arcRect, 0, 90, false); // 右下

        // Bottom and left edges use the full bounds because the point is only on the right.
        path.lineTo(rect.left + cornerRadius, rect.bottom);
        arcRect.set(rect.left, rect.bottom - cornerRadius * 2, rect.left + cornerRadius * 2, rect.bottom);
        path.arcTo(arcRect, 90, 90, false); // 左下

        path.lineTo(rect.left, rect.top + cornerRadius * 2);
        arcRect.set(rect.left, rect.top, rect.left + cornerRadius * 2, rect.top + cornerRadius * 2);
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
