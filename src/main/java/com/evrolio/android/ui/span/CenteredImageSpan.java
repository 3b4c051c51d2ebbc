/*
 * Image span that places its drawable relative to the text. draw shifts the canvas so the image
 * sits at the line bottom, on the baseline, or centred on the text. getSize reports the drawable's
 * width and rewrites the line metrics around the image.
 */
package com.evrolio.android.ui.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 支持更灵活的文本和图片的居中调整的ImageSpan
 */
public class CenteredImageSpan extends ImageSpan {

	/**
	 * Alignment code for centring, handled in draw alongside ImageSpan's ALIGN_BASELINE and the
	 * bottom default.
	 */
	public static int verticalAlignCenter = 2;

	public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		//计算y方向的位移
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Bottom alignment is the default, and baseline alignment moves up by descent. Centre
		// example: baseline y=50, ascent -28, descent 7 and image bottom 20 give (7+50-28+50)/2 -
		// 10 = 29, so the image spans 29 to 49 around the text midpoint near 39.
		int transY = bottom- b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= fm.descent;
		} else if(mVerticalAlignment == verticalAlignCenter) {
			//将图片中心与文字的ascent和descent的中点对齐
			transY = (fm.descent + y + fm.ascent + y) / 2 -
					b.getBounds().bottom / 2;
		}

		//位移需要在draw之前才会生效
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	//返回图片宽度，并调整字体度量使图片居中
	@Override
	public int getSize(Paint paint, CharSequence text,
			int start, int end,
			Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();

		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;   //文字的总字高
			int drHeight = rect.bottom - rect.top;      //图片的高度

			//图片以基线上方1/4字高处为中心
			fm.ascent = -drHeight/2 - fontHeight/4;
			// Metrics are rewritten only when the caller passes fm. Example: font top -30 and
			// bottom 8 (height 38) with a 20 px image give ascent -19 and descent 1, so the line
			// is as tall as the image and its centre sits 9 px above the baseline.
			fm.top = -drHeight/2 - fontHeight/4;
			fm.bottom = drHeight/2 - fontHeight/4;
			fm.descent = drHeight/2 - fontHeight/4;
		}
		// The width reported is the right edge of the drawable bounds.
		return rect.right;
	}

}
