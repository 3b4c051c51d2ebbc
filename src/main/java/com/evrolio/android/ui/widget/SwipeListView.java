/*
 * Lets a row be dragged left to reveal a strip mRightWidth wide on its right, and dragged back to
 * hide it, with at most one row open. onInterceptTouchEvent claims a horizontal drag past
 * TOUCH_SLOP, and onTouchEvent moves the row with the finger. On release a fling runnable finishes
 * the move to 0 or mRightWidth in 16 ms steps. mPreView holds the open row; a touch elsewhere
 * first closes it and swallows that gesture. A row opts out when its swipe_list_item_should_scroll
 * tag is false.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class SwipeListView extends ListView {

    /**
     * Share of the reveal width a drag must pass on release; e.g. with 80 px width the threshold
     * is 20 px.
     */
    private static final float FLING_PERCENT = 0.25f;
    /**
     * Raw pixels, not dp, of travel before a drag counts as a swipe.
     */
    private static final int TOUCH_SLOP = 25;

    /**
     * Row scrolled fully open, or null; it becomes non-null only when a fling to the end finishes.
     */
    private View mPreView;
    /**
     * Row under the latest ACTION_DOWN, or null when the touch is outside every row.
     */
    private View mCurrentView;
    /**
     * The row a fling moves. A touch or reset during the fling changes mCurrentView, not this.
     */
    private View mFlingView;
    /**
     * Set once a gesture is taken as a swipe and cleared on release; while set, MOVE events skip
     * the slop and direction tests.
     */
    private boolean mIsBeginScroll = false;
    private float mOriginalX;
    private float mOriginalY;
    /**
     * Set by a DOWN off the open row and cleared on that gesture's release; MOVE events in between
     * are swallowed.
     */
    private boolean mIsResetPreView = false;
    private int mRightWidth;
    private int mFlingUnit;
    /**
     * Steps right until the next step would reach mRightWidth, then snaps there and records the
     * row as open. E.g. width 100, unit 30, from 40: moves to 70, then snaps to 100.
     */
    private Runnable mFlingToEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFlingView.getScrollX() + mFlingUnit < mRightWidth) {
                mFlingView.scrollBy(mFlingUnit, 0);
                postDelayed(this, 16);
            } else {
                mFlingView.scrollTo(mRightWidth, 0);
                mPreView = mFlingView;
            }
        }
    };
    /**
     * Mirror of the end fling: steps left until the next step would reach 0, snaps to 0 and clears
     * the open row.
     */
    private Runnable mFlingToBeginRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFlingView.getScrollX() - mFlingUnit > 0) {
                mFlingView.scrollBy(-mFlingUnit, 0);
                postDelayed(this, 16);
            } else {
                mFlingView.scrollTo(0, 0);
                mPreView = null;
            }
        }
    };

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Both fling methods move whatever mCurrentView holds, so code closing the open row first
     * points mCurrentView at mPreView.
     */
    private void flingToBegin() {
        mFlingView = mCurrentView;
        post(mFlingToBeginRunnable);
    }

    private void flingToEnd() {
        mFlingView = mCurrentView;
        post(mFlingToEndRunnable);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        // The reveal width in px. It defaults to 0 when the attribute is absent.
        mRightWidth = ta.getDimensionPixelSize(R.styleable.SwipeListView_right_width, 0);
        ta.recycle();

        // Fixed in pixels once, so a fling covers 10 dp per frame on any screen density.
        mFlingUnit = StringUtils2.dpToPx(10.0F);
    }

    /**
     * Takes the gesture from the rows on a DOWN anywhere but the open row, so it can be closed. It
     * also takes a MOVE that is mostly horizontal, past TOUCH_SLOP, and leftward with nothing open
     * or rightward on the open row. Otherwise ListView decides, so vertical scrolling and row
     * clicks still work.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mOriginalX = ev.getX();
            mOriginalY = ev.getY();
            int first = getFirstVisiblePosition();
            // Subtracting the first visible position turns the adapter position into a child
            // index; outside any row the index is invalid and getChildAt gives null.
            mCurrentView = getChildAt(pointToPosition((int) mOriginalX, (int) mOriginalY) - first);
            if (mPreView != null && mCurrentView != mPreView) {
                // 不是当前已经 SCROLL 的item，则恢复正常，消除事件
                mIsResetPreView = true;
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = ev.getX();
            float moveY = ev.getY();
            float deltaX = moveX - mOriginalX;
            float deltaY = moveY - mOriginalY;
            // A row swipes unless its tag is false; a missing tag counts as true.
            boolean swipeAbled = mCurrentView == null ? false : (mCurrentView.getTag(R.id.swipe_list_item_should_scroll) == null ? true : (boolean) mCurrentView.getTag(R.id.swipe_list_item_should_scroll));
            if (swipeAbled && !mIsResetPreView) {
                if (Math.abs(deltaX) > TOUCH_SLOP && ((mPreView == null && deltaX < 0) || (mPreView == mCurrentView && deltaX > 0)) && Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (!mIsBeginScroll) {
                        mIsBeginScroll = true;
                    }
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mOriginalX = ev.getX();
            mOriginalY = ev.getY();
            int first = getFirstVisiblePosition();
            mCurrentView = getChildAt(pointToPosition((int) mOriginalX, (int) mOriginalY) - first);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = ev.getX();
            float moveY = ev.getY();
            float deltaX = moveX - mOriginalX;
            float deltaY = moveY - mOriginalY;
            // 恢复自身
            if (mIsResetPreView) {
                return true;
            }
            boolean swipeAbled = mCurrentView == null ? false : (mCurrentView.getTag(R.id.swipe_list_item_should_scroll) == null ? true : (boolean) mCurrentView.getTag(R.id.swipe_list_item_should_scroll));
            if (swipeAbled) {
                // By operator precedence, once mIsBeginScroll is set every move drags the row,
                // whatever its direction or slope.
                if (mIsBeginScroll || (Math.abs(deltaX) > TOUCH_SLOP && ((mPreView == null && deltaX < 0) || (mPreView == mCurrentView && deltaX > 0))) && Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (!mIsBeginScroll) {
                        mIsBeginScroll = true;
                    }
                    // A closed row scrolls to -deltaX, so 30 px left gives scroll 30. The open row
                    // scrolls to mRightWidth - deltaX, so with width 100, 30 px right gives 70.
                    // Beyond the width the row stays put.
                    if (Math.abs(deltaX) < mRightWidth && mPreView != mCurrentView) {
                        mCurrentView.scrollTo((int) -deltaX, 0);
                    } else if (Math.abs(deltaX) < mRightWidth && mPreView == mCurrentView) {
                        mCurrentView.scrollTo((int) (mRightWidth - deltaX), 0);
                    }
                    Logger.debug("swipe", "dd");
                    return true;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {// 尝试消除
            // With width 100, a closed row released after 30 px opens and after 20 px falls back;
            // the open row stays open under 25 px of drag. Exactly 25 px falls into the
            // flingToBegin branch.
            if (mIsBeginScroll) {
                float deltaX = ev.getX() - mOriginalX;
                // 打开当前，关闭上个；关闭当前
                if ((Math.abs(deltaX) > mRightWidth * FLING_PERCENT && mCurrentView != mPreView)
                        || (Math.abs(deltaX) < mRightWidth * FLING_PERCENT && mCurrentView == mPreView)) {
                    flingToEnd();
                } else {
                    flingToBegin();
                }
                mIsBeginScroll = false;
                return true;
            } else if (mIsResetPreView) {
                mCurrentView = mPreView;
                mPreView = null;
                flingToBegin();
                mIsResetPreView = false;
                return true;
            } else if (mCurrentView != null && mPreView == mCurrentView) {
                mCurrentView = mPreView;
                mPreView = null;
                flingToBegin();
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Closes the open row at once, without a fling, and clears both tracked rows.
     */
    public void resetSwipe() {
        if (mPreView != null) {
            mCurrentView = mPreView;
            mCurrentView.scrollTo(0, 0);
        }
        mPreView = null;
        mCurrentView = null;
    }

    /**
     * Acts only when v is the open row; for any other view nothing changes.
     */
    public void resetSwipe(View v) {
        if (mPreView != null && mPreView == v) {
            mCurrentView = mPreView;
            mCurrentView.scrollTo(0, 0);
            mPreView = null;
            mCurrentView = null;
        }
    }

    /**
     * Offers the AbsListView.LayoutParams constructors under this class's name, adding no fields.
     */
    public static class LayoutParams extends AbsListView.LayoutParams {

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, int viewType) {
            super(w, h, viewType);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
