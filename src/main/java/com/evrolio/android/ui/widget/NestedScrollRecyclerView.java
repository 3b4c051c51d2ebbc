/*
 * RecyclerView that lets an inner RecyclerView inside one of its items keep drags that run across
 * this list's scroll axis. On each down it records the pointer and whether the touch hits a
 * RecyclerView that is a direct child of an item. On a move the base class would intercept, a
 * mostly cross-axis drag makes it reset the base class's private scroll state by reflection and
 * decline the event, so the inner list keeps the gesture.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evrolio.android.util.Logger;

import java.lang.reflect.Field;

public class NestedScrollRecyclerView extends RecyclerView {
    private int mScrollPointerId;
    private int mTouchSlop;
    private int mInitialTouchX;
    private int mInitialTouchY;
    private int mLastTouchX;
    private int mLastTouchY;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean mHasChildRecyclerView = false;

    public NestedScrollRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public NestedScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NestedScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Looks only at direct children of the item under the point. The point is shifted by the
     * item's left and top into the item's coordinates before each RecyclerView child is tested.
     */
    private boolean hasTouchRecyclerViewWhenDown(float ex, float ey) {
        int count = getChildCount();
        if (count == 0) return false;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof ViewGroup) || !isPointOnView(view, ex, ey)) continue;
            ViewGroup container = (ViewGroup) view;
            if (container.getChildCount() == 0) continue;
            for (int j = 0; j < container.getChildCount(); j++) {
                View child = container.getChildAt(j);
                if (child instanceof RecyclerView) {
                    if (isPointOnView(child, ex - container.getLeft(), ey - container.getTop())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    private boolean isPointOnView(View view, float ex, float ey) {
        // Points on the edges count as inside.
        if (view.getLeft() <= ex && view.getRight() >= ex && view.getTop() <= ey && view.getBottom() >= ey) {
            return true;
        }
        return false;
    }

    /**
     * Writes the base class's private mScrollState field. It returns false when the field is
     * missing or cannot be written, and in that case the caller keeps intercepting.
     */
    private boolean setSuperScrollState(int scrollState) {
        Field mField;
        boolean isSetSuccess;
        try {
            mField = RecyclerView.class.getDeclaredField("mScrollState");
            if (mField != null) {
                mField.setAccessible(true);
                mField.setInt(this, scrollState);
                isSetSuccess = true;
            } else {
                isSetSuccess = false;
            }
        } catch (NoSuchFieldException e) {
            isSetSuccess = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            isSetSuccess = false;
            e.printStackTrace();
        }
        return isSetSuccess;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base class always sees the event first, and its answer is then kept or overridden
        // below.
        boolean isInterceptEvent = super.onInterceptTouchEvent(event);
        Logger.debug("NestedScrollRecyclerView", "isIntercept=" + isInterceptEvent + ",action=" + event.getActionMasked());
        boolean isHorizontal;
        boolean isVertical;
        // Without a layout manager it never intercepts.
        if (getLayoutManager() == null) return false;
        isHorizontal = getLayoutManager().canScrollHorizontally();
        isVertical = getLayoutManager().canScrollVertically();
        int action = MotionEventCompat.getActionMasked(event);
        int index = MotionEventCompat.getActionIndex(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = event.getPointerId(0);
                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
                mInitialTouchX = mLastTouchX = (int) (event.getX() + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (event.getY() + 0.5f);
                mHasChildRecyclerView = hasTouchRecyclerViewWhenDown(event.getX(), event.getY());
                Logger.debug("NestedScrollRecyclerView", "mHasChildRecyclerView=" + mHasChildRecyclerView);
                break;
            case MotionEvent.ACTION_MOVE:
                int move = event.findPointerIndex(mScrollPointerId);
                if (move < 0) return false;
                int x = (int) (event.getX(move) + 0.5f);
                int y = (int) (event.getY(move) + 0.5f);
                // Distance is measured from the gesture's start, not from the previous event.
                int dx = x - mInitialTouchX;
                int dy = y - mInitialTouchY;
                Logger.debug("NestedScrollRecyclerView", "dx=" + dx + ",dy=" + dy);
                if (isInterceptEvent && mHasChildRecyclerView) {
                    // Covers two cases: a horizontal outer list with a mostly vertical drag, such
                    // as dx 5 and dy 40, or a vertical outer list with a mostly horizontal drag.
                    // Either way the state is reset to idle and the event is declined so the inner
                    // list gets it; if the reset fails, it intercepts as before.
                    if (isHorizontal && Math.abs(dy) > Math.abs(dx)) {
                        isInterceptEvent = setSuperScrollState(SCROLL_STATE_IDLE) ? false : true;
                    }
                    if (isVertical && Math.abs(dx) > Math.abs(dy)) {
                        isInterceptEvent = setSuperScrollState(SCROLL_STATE_IDLE) ? false : true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger becomes the tracked pointer and the new origin for dx and dy.
                mScrollPointerId = event.getPointerId(index);
                mInitialTouchX = mLastTouchX = (int) (event.getX(index) + 0.5f);
                mInitialTouchY = mLastTouchY = (int) (event.getY(index) + 0.5f);
                break;
            default:
                break;
        }
        return isInterceptEvent;
    }

}
