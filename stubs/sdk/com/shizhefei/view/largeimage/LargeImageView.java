// Stand-in for shizhefei LargeImageView (com.shizhefei.view.largeimage, not served by any
// registry): a small working widget. setImage decodes a sampled bitmap from the factory, the
// view shows it fitted to its width, a vertical drag scrolls it, a tap performs a click and a long
// press a long click.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

public class LargeImageView extends AppCompatImageView {

    private static final String TAG = "LargeImageView";
    /**
     * Upper bounds for the decoded bitmap: its longer side and its pixel count.
     */
    private static final int MAX_SIDE = 4096;
    private static final long MAX_PIXELS = 4L * 1024 * 1024;

    private GestureDetector gestureDetector;
    private float scrollY = 0;

    public LargeImageView(Context context) {
        super(context);
        init(context);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollY += distanceY;
                updateMatrix();
                return true;
            }
        });
    }

    /**
     * Decodes the image of the factory, sampled down to fit the bounds above, and shows it from
     * its top. A factory that cannot be read leaves the view empty.
     */
    public void setImage(BitmapDecoderFactory factory) {
        Bitmap bitmap = null;
        BitmapRegionDecoder decoder = null;
        try {
            decoder = factory.made();
            int[] info = factory.getImageInfo();
            int width = info != null && info.length > 1 && info[0] > 0 ? Math.min(info[0], decoder.getWidth()) : decoder.getWidth();
            int height = info != null && info.length > 1 && info[1] > 0 ? Math.min(info[1], decoder.getHeight()) : decoder.getHeight();
            int sample = 1;
            while (Math.max(width, height) / sample > MAX_SIDE || (long) (width / sample) * (height / sample) > MAX_PIXELS) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot decode the image", e);
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
        scrollY = 0;
        setImageBitmap(bitmap);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Fits the image to the view's width; a shorter image is centred, a taller one is scrolled
     * within its bounds.
     */
    private void updateMatrix() {
        if (getDrawable() == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int imageWidth = getDrawable().getIntrinsicWidth();
        int imageHeight = getDrawable().getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float scale = viewWidth * 1f / imageWidth;
        float shownHeight = imageHeight * scale;
        float dy;
        if (shownHeight <= viewHeight) {
            scrollY = 0;
            dy = (viewHeight - shownHeight) / 2f;
        } else {
            scrollY = Math.max(0, Math.min(scrollY, shownHeight - viewHeight));
            dy = -scrollY;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, dy);
        setImageMatrix(matrix);
    }
}
