/*
 * Draws the view's image inside a shape whose top-left and top-right corners are rounded and whose
 * bottom corners are square. Each image setter turns the new drawable into a bitmap through
 * getBitmap, which scales it to cover the view and crops the centre. setup then puts that bitmap
 * on the paint as a clamped BitmapShader. onDraw fills a path of the shape with that paint and
 * does not call the superclass draw. Size and padding changes rerun setup but keep the same
 * bitmap.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

/**
 * 只有顶部圆角的imageView
 */

public class TopRoundCornerImageView extends AppCompatImageView {
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * A ColorDrawable has no intrinsic size, so it is painted into a 2x2 bitmap, which the crop
     * step below then stretches to the view.
     */
    private static final int COLOR_DRAWABLE_DIMENSION = 2;
    /**
     * Reset and reused on every onDraw, so no new Path is made per frame.
     */
    Path path;
    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    private int mBitmapHeight;
    private int mBitmapWidth;
    private Paint mBitmapPaint;
    /**
     * Corner radius in pixels, 4dp, set in init.
     */
    private int mRadius;
    private RectF mRectF;

    public TopRoundCornerImageView(Context context) {
        super(context);
        init();
    }

    public TopRoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopRoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Returns null when there is no drawable or no bitmap; otherwise the drawable as a bitmap,
     * cropped and scaled to the measured size if its size differs.
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return null;
        }

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION,
                        BITMAP_CONFIG);
            } else {
                // Other drawables are drawn at their intrinsic size, which must be positive
                // because createBitmap rejects widths or heights of zero or less.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // When the view is not measured yet, it is measured here from its layout params as exact
        // sizes, so the crop below has a target. This needs layout params that are set.
        if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            measure(
                    MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
            );
        }
        // A BitmapDrawable can hold a null bitmap.
        if (bitmap == null) {
            return null;
        }

        if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0
                && (bitmap.getWidth() != getMeasuredWidth() || bitmap.getHeight() != getMeasuredHeight())) {
            /**
             *需要缩放和裁剪图片
             */
            Matrix matrix = new Matrix();
            // Example: view 200x100 and bitmap 400x400 give scalex 0.5, scaley 0.25 and scale 0.5.
            // The source region is 400x200 at x 0, y 100, which scales to 200x100.
            float scalex = getMeasuredWidth() * 1.0f / bitmap.getWidth();
            float scaley = getMeasuredHeight() * 1.0f / bitmap.getHeight();
            /**
             * 缩放x和y中的较大值
             */
            float scale = scalex > scaley ? scalex : scaley;
            // Taking the larger factor makes the scaled bitmap cover both dimensions, and the
            // overflow on the other axis is cropped evenly from both sides.
            matrix.setScale(scale, scale);
            Logger.debug("RoundCornerImageView", "x=" + (int) ((bitmap.getWidth() - getMeasuredWidth() / scale) / 2));
            Logger.debug("RoundCornerImageView", "y=" + (int) ((bitmap.getHeight() - getMeasuredHeight() / scale) / 2));
            Logger.debug("RoundCornerImageView", "width=" + (int) (getMeasuredWidth() / scale));
            Logger.debug("RoundCornerImageView", "height=" + (int) (getMeasuredHeight() / scale));
            Logger.debug("RoundCornerImageView", "measuredWidth=" + getMeasuredWidth());
            Logger.debug("RoundCornerImageView", "measuredHeight=" + getMeasuredHeight());
            // Cuts the centred region of measured size divided by scale and applies the matrix.
            // Int truncation can leave the result a pixel off the view size.
            bitmap = Bitmap.createBitmap(bitmap, (int) ((bitmap.getWidth() - getMeasuredWidth() / scale) / 2), (int) ((bitmap.getHeight() - getMeasuredHeight() / scale) / 2), (int) (getMeasuredWidth() / scale), (int) (getMeasuredHeight() / scale), matrix, false);

        }
        return bitmap;
    }


    /**
     * Runs from every constructor, so the paint, rect and path used by setup and onDraw are never
     * null.
     */
    private void init() {
        mBitmapPaint = new Paint();
        mRectF = new RectF();
        mRadius = StringUtils2.dpToPx(4.0F);
        path = new Path();
    }

    /**
     * Runs after every image setter, so the shader follows the latest drawable.
     */
    private void initializeBitmap() {
        mBitmap = getBitmap();
        setup();
    }

    private void setup() {
        // Skips while the view has no size yet; onSizeChanged calls setup again once it has one.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (mBitmap == null) {
            invalidate();
            return;
        }
        // The shader is not translated, so the bitmap's top-left sits on the view's top-left.
        // CLAMP repeats edge pixels where the path reaches past the bitmap.
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);
        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with width 100 and radius 8: a top edge from (8,0) to (92,0), a quarter arc in
        // (84,0,100,16) from 270 to 360 degrees, down the right side, along the bottom, up the
        // left side to y 8, then a quarter arc in (0,0,16,16) from 180 to 270 degrees back to the
        // start.
        path.reset();
        path.moveTo(mRadius, 0);
        path.lineTo(getWidth() - mRadius, 0);
        mRectF.set(getWidth() - mRadius * 2, 0, getWidth(), mRadius * 2);
        path.arcTo(mRectF, 270f, 90f);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0,getHeight());
        path.lineTo(0,getHeight()-mRadius);
        mRectF.set(0,0,mRadius*2,mRadius*2);
        path.arcTo(mRectF,180f,90f);
        canvas.drawPath(path,mBitmapPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is not rebuilt here, so after a resize it keeps the crop it was given for the
        // old size.
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The superclass runs first, so getDrawable inside initializeBitmap returns the new image.
        super.setImageBitmap(bitmap);
        initializeBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initializeBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initializeBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initializeBitmap();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        setup();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        setup();
    }

}
