/*
 * Slides the whole container up by as much as 130dp before its children get vertical drags, and
 * slides it back down before they do. dispatchTouchEvent keeps the last touch Y. While a move can
 * still change the container's own scroll within 0 to mScrollLength, it scrolls the container and
 * does not pass the move on. Otherwise, and for down and every other action, the event goes to the
 * children as usual.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evrolio.android.util.StringUtils2;

/**
 * 可以动态调整list的位置的布局容器
 */

public class UserInfoContainer extends LinearLayout {
    private float mStartY;
    private float mLastY;
    /**
     * 整个布局下移动的距离
     */
    private final int mScrollLength=StringUtils2.dpToPx(130.0F);

    public UserInfoContainer(Context context) {
        super(context);
    }

    public UserInfoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Moves that scroll the container return true without reaching the children, so the
        // gesture stays here.
        boolean result = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mLastY = ev.getY();
            result = super.dispatchTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Negative when the finger moves up. Example: mLastY 500 and a move to 480 give -20.
            // With scrollY 120 and a limit of 130, the target 140 is past the limit, so scroll is
            // clamped to 130.
            float offSetY = ev.getY() - mLastY;
            mLastY = ev.getY();
            /**
             * 向上滚动
             */
            if (offSetY < 0) {
                /**
                 * 可以向上滚动时调用scrollto滚动自身，不分发事件到listview
                 */
                if (mScrollLength - getScrollY() > 0) {
                    if (getScrollY() - offSetY < mScrollLength) {
                        scrollTo(0, (int) (getScrollY() - offSetY));
                    } else {
                        scrollTo(0, mScrollLength);
                    }
                } else {
                    result = super.dispatchTouchEvent(ev);
                }
            }
            /**
             * 向下滚动
             */
            else {
                /**
                 * 可以向下滚动时，调用scrollto滚动自身，不分发事件到listview
                 */
                if (getScrollY() > 0) {
                    if (getScrollY() - offSetY > 0) {
                        // Scrolling stops at 0, so the container never moves below its resting
                        // position, and children get later moves only once it is back there.
                        scrollTo(0, (int) (getScrollY() - offSetY));
                    } else {
                        scrollTo(0, 0);
                    }
                }
                /**
                 * 不可以向下滚动时
                 */
                else {
                    result = super.dispatchTouchEvent(ev);
                }

            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }
}
