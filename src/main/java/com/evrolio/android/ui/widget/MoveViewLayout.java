/*
 * Lets a user long-press and drag a floating image over this layout. The caller supplies the
 * bitmap and its offset with setBitmap. onInterceptTouchEvent watches the first finger; if 500 ms
 * pass after a down with no move beyond 20px, mLongPressRunnable shows the image, starts the shake
 * loop and makes both touch methods return true, so later moves reach onTouchEvent, which drags
 * the image and reports translations. Lifting ends the drag, and while moveImage animates the
 * image to a target all touches are ignored.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrolio.android.util.Logger;

public class MoveViewLayout extends FrameLayout {
    /**
     * Means that no first pointer is being tracked; the field is reset to this on every up or
     * cancel.
     */
    private static final int INVALID_POINTER_INDEX = -1;
    private Paint mPaint;
    private Bitmap mBitmap;
    private ImageView mImageView;
    private FrameLayout.LayoutParams mLayoutParams;
    private float mTouchDownX;
    private float mTouchDownY;
    private float mTouchX;
    private float mTouchY;
    private long mTouchDownTime;
    /**
     * True from the moment the long-press check succeeds until the gesture ends. Both touch
     * methods return this value, and it stops clearBitmap from dropping the image during a drag.
     */
    private boolean mIsLongPressed;
    private static final int LONG_PRESSED_DECIDED_TIME = 500;
    private static final int MOVE_SLOP = 20;
    /**
     * While true, the next long-press or drag step must first set, show and position the image
     * view. It is set back to true whenever a gesture starts or ends.
     */
    private boolean mIsFirst = true;
    /**
     * Subtracted from the finger position to get the image's translation, so the image point at
     * this offset stays under the finger.
     */
    private float mBitmapX;
    private float mBitmapY;
    /**
     * While true, both touch methods ignore events and return false for the whole return
     * animation.
     */
    private boolean mIsInAnimation;
    private OnViewMovedListener mOnViewMovedListener;
    private boolean mIsFront = true;
    private float mRotation = 0;
    private static final float SHAKE_MAX_DEGREE = 3f;
    private static final float SHAKE_UNIT_DEGREE = 0.6f;
    private int mFirstPointerIndex = INVALID_POINTER_INDEX;
    private Animation mAnimation;

    public MoveViewLayout(Context context) {
        super(context);
        init(context);
    }

    public MoveViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MoveViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * If this runs when no long press happened, mLongPressRunnable does nothing until setBitmap is
     * called again.
     */
    private void clearBitmap() {
        if (!mIsLongPressed) {
            //只有在未产生长按事件时才回收bitmap
            mBitmap = null;
        }
    }

    private void init(Context context) {
        mPaint = new Paint();
        mImageView = new ImageView(context);
        mLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mImageView.setLayoutParams(mLayoutParams);
        // Stays hidden until a long press shows it, and is added to this layout only at that
        // point.
        mImageView.setVisibility(GONE);

    }

    /**
     * Moves the image in steps posted every 17 ms, then hides it, calls onViewAnimationEnd and
     * clears the bitmap through clearBitmap.
     */
    public void moveImage(final float targetX, final float targetY) {
        Logger.debug("moveview.action", "moveImage");
        int part;
        float unitX, unitY;
        // The longer axis sets the step count at 30 steps per 1000px. For example, moving x from 0
        // to 500 while y changes by 100 gives 15 steps of about 33.3px in x and 6.7px in y.
        if (Math.abs(mImageView.getTranslationX() - targetX) > Math.abs(mImageView.getTranslationY() - targetY)) {
            part = (int) ((Math.abs(mImageView.getTranslationX() - targetX) / 1000f) * 30);//每1000px -> 30part
        } else {
            part = (int) ((Math.abs(mImageView.getTranslationY() - targetY) / 1000f) * 30);//每1000px -> 30part
        }
        // Under about 33.3px the count truncates to 0, so the whole distance becomes a single step
        // and the first tick lands on the target.
        if (part == 0) {
            unitX = mImageView.getTranslationX() - targetX;
            unitY = mImageView.getTranslationY() - targetY;
        } else {
            unitX = (mImageView.getTranslationX() - targetX) / part;
            unitY = (mImageView.getTranslationY() - targetY) / part;
        }
        mIsInAnimation = true;
        final float finalUnitX = unitX;
        final float finalUnitY = unitY;
        post(new Runnable() {
            @Override
            public void run() {
                // Finishes when the remaining x distance is no more than one x step, placing both
                // axes exactly on the target.
                if (Math.abs(mImageView.getTranslationX() - targetX) <= Math.abs(finalUnitX)) {
                    mImageView.setTranslationX(targetX);
                    mImageView.setTranslationY(targetY);
                    mIsInAnimation = false;
                    mImageView.setVisibility(GONE);
                    if (mOnViewMovedListener != null) {
                        mOnViewMovedListener.onViewAnimationEnd();
                    }
                    clearBitmap();
                } else {
                    mImageView.setTranslationX(mImageView.getTranslationX() - finalUnitX);
                    mImageView.setTranslationY(mImageView.getTranslationY() - finalUnitY);
                    postDelayed(this, 17);
                }
            }
        });
    }

    /**
     * Watches the gesture without claiming it until the long press fires. After that it returns
     * true, so the rest of the gesture goes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        if (!mIsInAnimation) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mFirstPointerIndex == INVALID_POINTER_INDEX) {
                    mFirstPointerIndex = ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK;
                } else {
                    int pointoverIndex = ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK;
                    if (pointoverIndex != mFirstPointerIndex) {
                        return mIsLongPressed;
                    }
                }
                mTouchDownX = ev.getX();
                mTouchDownY = ev.getY();
                mTouchX = ev.getX();
                mTouchY = ev.getY();
                mTouchDownTime = System.currentTimeMillis();
                //一直按住不抬开，一次长按
                //如果点击其他位置时取消pressed
                mIsLongPressed = false;
                mIsFirst = true;
                Logger.debug("moveview", "mIsLongPressed" + mIsLongPressed);
                // Schedules the long-press check. A move past the slop, an up or a cancel removes
                // it before it runs.
                postDelayed(mLongPressRunnable, LONG_PRESSED_DECIDED_TIME);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mFirstPointerIndex != INVALID_POINTER_INDEX) {
                //使用第一个手指的index
                mTouchX = ev.getX(mFirstPointerIndex);
                mTouchY = ev.getY(mFirstPointerIndex);
                // Movement is measured from the down point using the default pointer. Beyond 20px
                // on either axis, the pending long press is cancelled and the bitmap is cleared
                // unless a long press is already active.
                if (Math.abs(mTouchDownX - ev.getX()) > MOVE_SLOP || Math.abs(mTouchDownY - ev.getY()) > MOVE_SLOP) {
                    removeCallbacks(mLongPressRunnable);
                    //无bitmap情况
                    clearBitmap();
                    Logger.debug("moveview", "cancel presess");
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL
                    || (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) == mFirstPointerIndex
                    && (ev.getAction() == MotionEvent.ACTION_POINTER_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                // Ends the gesture: cancels a pending long press and forgets the first pointer. If
                // a drag was active, it reports the final translation from this event and stops
                // the shake loop.
                removeCallbacks(mLongPressRunnable);
                //无bitmap情况
                clearBitmap();
                mFirstPointerIndex = INVALID_POINTER_INDEX;
                if (mIsLongPressed) {
                    mIsLongPressed = false;
                    mIsFirst = true;
                    if (mOnViewMovedListener != null) {
                        mTouchX = ev.getX();
                        mTouchY = ev.getY();
                        mOnViewMovedListener.onViewMoveEnd(mTouchX - mBitmapX, mTouchY - mBitmapY);
                    }
                    removeCallbacks(mRunnable);
                    Logger.debug("moveview", "cancel presess");
                }
            }
            isIntercept = mIsLongPressed;
        }
        return isIntercept;
    }

    /**
     * Shake loop that changes the rotation by 0.6 degrees every 16 ms. From 0 it rises 0.6, 1.2
     * and so on up to about 3, then falls to about -3 and turns again. It reposts itself until
     * removeCallbacks(mRunnable) runs at the end of the gesture.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsFront) {
                if (mRotation < 3.0) {
                    mRotation += SHAKE_UNIT_DEGREE;
                    mImageView.setRotation(mRotation);
                } else {
                    mIsFront = false;
                    mRotation -= SHAKE_UNIT_DEGREE;
                    mImageView.setRotation(mRotation);
                }
            } else {
                if (mRotation > -3.0) {
                    mRotation -= SHAKE_UNIT_DEGREE;
                    mImageView.setRotation(mRotation);
                } else {
                    mIsFront = true;
                    mRotation += SHAKE_UNIT_DEGREE;
                    mImageView.setRotation(mRotation);
                }
            }
            postDelayed(mRunnable, 16);
        }
    };


    /**
     * Does nothing if no bitmap is set. Otherwise it marks the long press, calls
     * onViewMoveStarted, shows the image under the finger and starts the shake; a touch at
     * (300,400) with offset (100,150) gives translation (200,250).
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("moveview", "runnable");
            if (mBitmap != null) {
                mIsLongPressed = true;
                if (mOnViewMovedListener != null) {
                    mOnViewMovedListener.onViewMoveStarted();
                }
                if (mIsFirst) {
                    mImageView.setImageBitmap(mBitmap);
                    mImageView.setVisibility(VISIBLE);
                    mImageView.setTranslationX(mTouchX - mBitmapX);
                    mImageView.setTranslationY(mTouchY - mBitmapY);
                    Logger.debug("translation", "translationX:" + String.valueOf(mTouchX - mBitmapX));
                    Logger.debug("translation", "translationY:" + String.valueOf(mTouchY - mBitmapY));
                    // The image view is added only once, and later long presses reuse the attached
                    // child.
                    if (mImageView.getParent() == null) {
                        MoveViewLayout.this.addView(mImageView);
                    }
                    mIsFirst = false;
                }
                post(mRunnable);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug("moveview.action", "onTouchEvent, event.getAction=" + (ev.getAction() & 0xFF));
        boolean isOnTouch = false;
        if (!mIsInAnimation) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // With no tracked first pointer the event is ignored, and the method returns
                // whether a long press is active.
                if (mFirstPointerIndex == INVALID_POINTER_INDEX) {
                    return mIsLongPressed;
                }
                // Dragging happens only during an active long press with a bitmap: the image
                // follows the first pointer, and the listener gets the same translation on each
                // move.
                if (mIsLongPressed && mBitmap != null) {
                    //拿到当前第一个点
                    mTouchX = ev.getX(mFirstPointerIndex);
                    mTouchY = ev.getY(mFirstPointerIndex);
                    if (mIsFirst) {
                        mImageView.setImageBitmap(mBitmap);
                        mImageView.setVisibility(VISIBLE);
                        mImageView.setTranslationX(mTouchX - mBitmapX);
                        mImageView.setTranslationY(mTouchY - mBitmapY);
                        Logger.debug("translation", "translationX:" + String.valueOf(mTouchX - mBitmapX));
                        Logger.debug("translation", "translationY:" + String.valueOf(mTouchY - mBitmapY));
                        if (mImageView.getParent() == null) {
                            MoveViewLayout.this.addView(mImageView);
                        }
                        mIsFirst = false;
                    } else {
                        mImageView.setTranslationX(mTouchX - mBitmapX);
                        mImageView.setTranslationY(mTouchY - mBitmapY);
                    }
                    if (mOnViewMovedListener != null) {
                        mOnViewMovedListener.onViewMoved(mTouchX - mBitmapX, mTouchY - mBitmapY);
                    }
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL
                    || ((ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) == MotionEvent.ACTION_DOWN)
                    && (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                if (mFirstPointerIndex == INVALID_POINTER_INDEX) {
                    return mIsLongPressed;
                }
                // Ends the drag: reports the final translation from the first pointer, forgets
                // that pointer and stops the shake. Because mIsLongPressed is now false, the
                // method returns false.
                mIsLongPressed = false;
                mIsFirst = true;
                if (mOnViewMovedListener != null) {
                    //拿到当前第一个点
                    mTouchX = ev.getX(mFirstPointerIndex);
                    mTouchY = ev.getY(mFirstPointerIndex);
                    mOnViewMovedListener.onViewMoveEnd(mTouchX - mBitmapX, mTouchY - mBitmapY);
                }
                mFirstPointerIndex = INVALID_POINTER_INDEX;
                removeCallbacks(mRunnable);
            }
            isOnTouch = mIsLongPressed;
        }
        return isOnTouch;
    }

    /**
     * Must be called before the long press fires, or the press has no effect.
     */
    public void setBitmap(Bitmap bitmap, float bitmapX, float bitmapY) {
        mBitmap = bitmap;
        mBitmapX = bitmapX;
        mBitmapY = bitmapY;
    }

    public void setOnViewMovedListener(OnViewMovedListener listener) {
        mOnViewMovedListener = listener;
    }

    public interface OnViewMovedListener {
        void onViewMoved(float translationX, float translationY);

        void onViewMoveEnd(float translationX, float translationY);

        void onViewMoveStarted();

        void onViewAnimationEnd();
    }

}
