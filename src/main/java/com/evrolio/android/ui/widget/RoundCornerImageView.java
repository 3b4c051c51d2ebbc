/*
 * Shows its image as a rounded rectangle by filling the view bounds with a BitmapShader paint
 * instead of drawing the ImageView normally. Each image setter turns the drawable into a bitmap
 * that is centre-cropped and scaled to the measured size, and setup then builds the shader from
 * it. setup returns early while the view has no size, and onSizeChanged runs it again once the
 * view is laid out. The corner radius comes from the corner_radius attribute or from setRadius.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class RoundCornerImageView extends AppCompatImageView {

    private static final int COLOR_DRAWABLE_DIMENSION = 2;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private Bitmap mBitmap;
    private int mRadius;

    private int mBitmapWidth;
    private int mBitmapHeight;

    private BitmapShader mBitmapShader;
    private Paint mBitmapPaint;

    private RectF mRectF;

    public RoundCornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Converts the current drawable to a bitmap the size of the view; a bitmap drawable's own
     * bitmap is used directly, and anything else is drawn into a new one.
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return null;
        }

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A colour drawable, or a shape without an intrinsic size, is drawn into a 2x2 bitmap
            // that stands in for it.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // 尚未测量时，按LayoutParams的宽高精确测量
        // An image set from XML comes before any layout params, and match_parent or wrap_content
        // is no exact size, so neither is measured here.
        if ((getMeasuredHeight() == 0 || getMeasuredWidth() == 0) && getLayoutParams() != null
                && getLayoutParams().width >= 0 && getLayoutParams().height >= 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Measuring here lets the crop below know the target size before layout has run.
            measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
        }
        if (bitmap == null) {
            return null;
        }

        // Scales by the larger ratio so the image covers the whole view, and crops the overflow
        // equally from both sides.
        if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0 && (bitmap.getWidth() != getMeasuredWidth() || bitmap.getHeight() != getMeasuredHeight())) {
            Matrix matrix = new Matrix();
            float scale1 = ((float) getMeasuredWidth()) * 1 / bitmap.getWidth();
            float scale2 = ((float) getMeasuredHeight()) * 1 / bitmap.getHeight();
            float scale = scale1 > scale2 ? scale1 : scale2;
            matrix.setScale(scale, scale);
            Logger.debug("RoundCornerImageView", "x=" + (int) ((bitmap.getWidth() - getMeasuredWidth() / scale) / 2));
            Logger.debug("RoundCornerImageView", "y=" + (int) ((bitmap.getHeight() - getMeasuredHeight() / scale) / 2));
            Logger.debug("RoundCornerImageView", "width=" + (int) (getMeasuredWidth() / scale));
            Logger.debug("RoundCornerImageView", "height=" + (int) (getMeasuredHeight() / scale));
            Logger.debug("RoundCornerImageView", "measuredWidth=" + getMeasuredWidth());
            Logger.debug("RoundCornerImageView", "measuredHeight=" + getMeasuredHeight());
            // For a 400 x 300 bitmap in a 100 x 100 view, scale is max(0.25, 0.333) = 0.333, so a
            // 300 x 300 region starting at x = 50, y = 0 is cut out and scaled to 100 x 100.
            bitmap = Bitmap.createBitmap(bitmap, (int) ((bitmap.getWidth() - getMeasuredWidth() / scale) / 2),
                    (int) ((bitmap.getHeight() - getMeasuredHeight() / scale) / 2),
                    (int) (getMeasuredWidth() / scale), (int) (getMeasuredHeight() / scale), matrix, false);
        }
        return bitmap;
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
            // The corner radius defaults to 2dp when absent.
            mRadius = ta.getDimensionPixelSize(R.styleable.RoundCornerImageView_corner_radius, StringUtils2.dpToPx(2.0F));
            ta.recycle();
        } else {
            mRadius = StringUtils2.dpToPx(2.0F);
        }
        mBitmapPaint = new Paint();
        mRectF = new RectF();
    }

    private void initializeBitmap() {
        mBitmap = getBitmap();
        setup();
    }

    private void setup() {
        // An image from XML is set by the ImageView constructor before init has created the paint,
        // while the size is still zero, so this return also keeps that early call from touching
        // the paint.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (mBitmap == null) {
            // A cleared image leaves no shader of the old one behind.
            mBitmapPaint.setShader(null);
            invalidate();
            return;
        }

        // CLAMP repeats the edge pixels wherever the bitmap is smaller than the drawn rectangle.
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the shader-filled rounded rectangle appears, with
        // the bitmap mapped 1:1 from the top-left corner.
        mRectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mBitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmaps set before layout get their shader here, once the view has a size.
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each setter rebuilds the bitmap and shader from the new image.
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
        // Padding is not used in drawing; this only rebuilds the shader.
        setup();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        setup();
    }

    public void setRadius(int radius) {
        // Read on the next draw; no redraw is requested here.
        this.mRadius = radius;
    }
}
