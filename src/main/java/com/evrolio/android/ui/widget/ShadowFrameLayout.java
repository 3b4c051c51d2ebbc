/*
 * Paints a white rounded card with a soft grey shadow behind the children of a FrameLayout.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrolio.android.util.StringUtils2;

public class ShadowFrameLayout extends FrameLayout {
    private Paint mPaint;

    private RectF mRectF;

    public ShadowFrameLayout(Context context) {
        super(context);
        init();
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        // With hardware acceleration, shadow layers on shapes are not drawn on older platform
        // levels, so this view uses a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Blur radius of 10 px, offset 1dp right and down; onDraw runs before the children are
        // drawn, so the card sits beneath them.
        mPaint.setShadowLayer(10, StringUtils2.dpToPx(1.0F), StringUtils2.dpToPx(1.0F), Color.GRAY);
        // The card leaves room on the right and bottom for its offset shadow.
        mRectF.set(0, 0, getWidth() - StringUtils2.dpToPx(1.0F), getHeight() - StringUtils2.dpToPx(1.0F));
        canvas.drawRoundRect(mRectF, StringUtils2.dpToPx(2.0F), StringUtils2.dpToPx(2.0F), mPaint);
    }
}
