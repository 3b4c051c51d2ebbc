/*
 * A text view that, after its normal text drawing, draws a horizontal line across its full width
 * at half its height, striking through the text.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DeleteLineTextView extends AppCompatTextView {
    public DeleteLineTextView(Context context) {
        super(context);
    }

    public DeleteLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getPaint is the paint used for the text, so the line takes the text colour. The stroke
        // width of 2 is in pixels.
        Paint mPaint = getPaint();
        mPaint.setStrokeWidth(2);
        // getHeight()/2 uses integer division, so a 41 px high view draws at y 20. The line runs
        // from x 0 to the full width, including padding.
        canvas.drawLine(0, getHeight()/2, getWidth(), getHeight()/2, mPaint);
    }
}
