/*
 * Draws an animated payment result inside a circle. A green arc spins while loading. After
 * setSuccess, either a green circle fills in and a bitmap is revealed from left to right, or an
 * orange circle appears with a failure bitmap. Three runnables each advance one value (rotation,
 * inner radius or reveal edge) every 17 ms, invalidate, and repost themselves. onDraw reads
 * mStage, starts the runnable for the current stage, and switches from the filling stage to the
 * reveal stage once the radius reaches 0. setSuccess only changes mStage, and the next draw, such
 * as one requested by the loading runnable, picks it up.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class PaySuccessView extends View {

    /**
     * Frame delay in milliseconds shared by all three runnables, about 60 frames a second.
     */
    private static final int ANIMATION_INTERVAL = 17;

    private static int STAGE_LOADING = 1;

    private static int STAGE_CIRCLE = 2;

    private static int STAGE_DRAW_SUCCESS = 3;

    private static int STAGE_FAIL = 4;

    /**
     * Sweep of the loading arc in degrees.
     */
    private static int ROTATION_INTERVAL = 240;

    /**
     * Degrees per second of arc rotation.
     */
    private static int ROTATION_VELOCITY = 720;

    private int mStage = STAGE_LOADING;

    private Paint mPaint;

    private Rect mRect;

    private RectF mRectF;

    private PathEffect mPathEffect;

    /**
     * Start angle of the arc; a value of 0 also marks the first loading draw, when the geometry is
     * computed.
     */
    private int mStartRotation = 0;

    /**
     * Radius of the white disc covering the green circle; it shrinks to 0 during STAGE_CIRCLE.
     */
    private float mRadius;

    private float mStartX;

    private float mStartY;

    private float mMiddleX;

    private float mMiddleY;

    private float mEndX;

    private float mEndY;

    /**
     * Right edge of the revealed part of the success bitmap, moving from mStartX to mEndX.
     */
    private float mX;

    private float mY;

    private Bitmap mBitmap;

    private Bitmap mFail;


    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // The compound assignment casts back to int: 720 * 17 / 1000 = 12.24, so the angle
            // grows 0, 12, 24 and so on.
            mStartRotation += ROTATION_VELOCITY * ((float) ANIMATION_INTERVAL) / 1000;
            invalidate();
            postDelayed(this, ANIMATION_INTERVAL);
        }
    };

    private Runnable mCircleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRadius > 0) {
                // Shrinks by a fortieth of the width per frame; for a width of 88 the radius drops
                // from 44 by 2.2 each time and reaches 0 after about 20 frames, where the clamp
                // stops reposting.
                mRadius = (mRadius - (((float) getWidth()) / 40));
                if (mRadius < 0) {
                    mRadius = 0;
                } else {
                    postDelayed(this, ANIMATION_INTERVAL);
                }
            }
            invalidate();
        }
    };

    private Runnable mImageRunnable = new Runnable() {
        // Frame counter kept in the runnable across runs and never reset.
        int frame = 1;

        @Override
        public void run() {
            Logger.debug("pay_result", "mImageRunnable");
            if (frame == 30) {
                mX = mEndX;
            } else {
                // Quadratic ease-in: frame 15 puts mX a quarter of the way from mStartX to mEndX,
                // and frame 30 snaps to mEndX and stops.
                mX = mStartX + (frame * 1.0F / 30.0F) * (frame * 1.0F / 30.0F) * (mEndX - mStartX);
                frame++;
                postDelayed(this, ANIMATION_INTERVAL);
            }
            invalidate();
        }
    };

    public PaySuccessView(Context context) {
        super(context);
        init();
    }

    public PaySuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaySuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRect = new Rect();
        mRectF = new RectF();
        mPathEffect = new CornerPathEffect(StringUtils2.dpToPx(2.0F));
        mPaint.setPathEffect(mPathEffect);
        mBitmap = BitmapFactory.decodeResource(EvroLio.application.getResources(), R.drawable.pay_drawable);
        mFail = BitmapFactory.decodeResource(EvroLio.application.getResources(), R.drawable.pay_fail_drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        if (mStage == STAGE_LOADING) {
            mPaint.setColor(0xff32ac41);
            mPaint.setStrokeWidth(StringUtils2.dpToPx(2.0F));
            mPaint.setStyle(Paint.Style.STROKE);

            mRectF.set(StringUtils2.dpToPx(2.0F), StringUtils2.dpToPx(2.0F), getWidth() - StringUtils2.dpToPx(2.0F), getHeight() - StringUtils2.dpToPx(2.0F));
            canvas.drawArc(mRectF, mStartRotation % 360, ROTATION_INTERVAL, false, mPaint);
            // Only the first loading draw sees rotation 0, since the runnable it starts keeps
            // increasing the angle; geometry comes from the view size here, in 44ths of the width
            // or height.
            if (mStartRotation == 0) {
                mRadius = getWidth() / 2;
                mStartX = (float) getWidth() * 9 / 44;
                mStartY = (float) getWidth() * 19 / 44;
                mMiddleX = (float) getWidth() * 18 / 44;
                mMiddleY = (float) getHeight() * 31 / 44;
                mEndX = (float) getWidth() * 35 / 44;
                mEndY = (float) getHeight() * 13 / 44;
                mX = mStartX;
                postDelayed(mLoadingRunnable, ANIMATION_INTERVAL);
            }
        } else if (mStage == STAGE_CIRCLE) {
            removeCallbacks(mLoadingRunnable);
            // The radius equals half the width only before the first shrink, so this starts
            // mCircleRunnable when shrinking has not begun.
            if (mRadius == getWidth() / 2) postDelayed(mCircleRunnable, ANIMATION_INTERVAL);
            // Once the disc is gone, switch stages and request a draw of the reveal.
            if (mRadius == 0) {
                mStage = STAGE_DRAW_SUCCESS;
                invalidate();
            }
            mPaint.setColor(0xff32ac41);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.FILL);

            // Both centre coordinates use the width, and the radius is 1 px short of half the
            // width so the circle stays inside the view.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - 1, mPaint);

            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, mRadius, mPaint);

            Logger.debug("pay_result", "mRadius=" + mRadius);

        } else if (mStage == STAGE_DRAW_SUCCESS) {
            Logger.debug("pay_result", "mStage == STAGE_DRAW_SUCCESS");
            removeCallbacks(mLoadingRunnable);
            // mX still at its start means the reveal has not begun, so the ease-in runnable is
            // posted.
            if (mX == mStartX) {
                postDelayed(mImageRunnable, ANIMATION_INTERVAL);
            }

            mPaint.setColor(0xff32ac41);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - 1, mPaint);
            // Source and destination have the same width, so the bitmap is shown unscaled and cut
            // off at mX, with its top at mEndY.
            mRect.set(0, 0, (int) (mX - mStartX), mBitmap.getHeight());
            mRectF.set(mStartX, mEndY, mX, mEndY + mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
            Logger.debug("pay_result", "mX=" + mX);
        } else if (mStage == STAGE_FAIL) {
            removeCallbacks(mLoadingRunnable);
            mPaint.setColor(0xfffb6028);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - 1, mPaint);
            // The failure bitmap is drawn unscaled at an 11.5dp offset from the top-left corner.
            canvas.drawBitmap(mFail, StringUtils2.dpToPx(11.5f), StringUtils2.dpToPx(11.5f), mPaint);
        }


    }

    /**
     * Takes effect on the next draw; nothing here requests one.
     */
    public void setSuccess(boolean success) {
        if (success) {
            mStage = STAGE_CIRCLE;
        } else {
            mStage = STAGE_FAIL;
        }
    }



}
