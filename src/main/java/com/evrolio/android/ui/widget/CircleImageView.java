/*
 * Builds a circular colored background for an ImageView. From Lollipop on, the shadow comes from
 * view elevation. On older systems it is painted by the circle's paint, and the view is padded and
 * measured larger by the shadow radius.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.widget.ImageView;

/**
 * 圆形底色的 ImageView, 加载圈放在它里面. Lollipop 起用 4dp 的 elevation 画阴影,
 * 更早的系统用画笔阴影, 并留出阴影所需的 padding.
 */
public class CircleImageView extends ImageView {

    private static final int SHADOW_COLOR = 0x1E000000;
    private static final float SHADOW_ELEVATION_DP = 4f;
    private static final float SHADOW_RADIUS_DP = 3.5f;
    private static final float SHADOW_Y_OFFSET_DP = 1.75f;

    /**
     * This stays 0 from Lollipop on, which is how onMeasure tells the two shadow modes apart.
     */
    private int mShadowRadius;

    public CircleImageView(Context context, int color) {
        super(context);
        // At density 2 this gives 8px of elevation, or on older systems a 7px shadow radius with a
        // 3.5px downward offset.
        float density = getResources().getDisplayMetrics().density;
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(this, SHADOW_ELEVATION_DP * density);
        } else {
            mShadowRadius = (int) (SHADOW_RADIUS_DP * density);
            // A paint's shadow layer on non-text drawing is drawn by the software pipeline, so
            // this view is moved to a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(mShadowRadius, 0, SHADOW_Y_OFFSET_DP * density, SHADOW_COLOR);
            // Equal padding on all four sides keeps the image inside the circle and leaves room
            // for the shadow.
            setPadding(mShadowRadius, mShadowRadius, mShadowRadius, mShadowRadius);
        }
        circle.getPaint().setColor(color);
        ViewCompat.setBackground(this, circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Below Lollipop the shadow needs room on both sides.
        if (mShadowRadius > 0) {
            // With a 7px shadow radius, a 40x40 measurement becomes 54x54.
            setMeasuredDimension(getMeasuredWidth() + mShadowRadius * 2, getMeasuredHeight() + mShadowRadius * 2);
        }
    }
}
