/*
 * Layout whose top 80dp collapses while a nested scrolling child scrolls. It measures itself 80dp
 * taller than the parent allows and keeps its own scrollY between 0 and that height.
 * onNestedPreScroll and the fling handlers move this layout before the child scrolls, and scrollTo
 * clamps every move and reports it to the listener.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.evrolio.android.util.StringUtils2;

public class NestedScrollLinearLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * Height of the part that can be scrolled away, which is also the largest allowed scrollY.
     */
    private int mTopViewHeight = StringUtils2.dpToPx(80);
    private OverScroller mScroller;
    private NestedScrollingParentHelper mHelper;
    private OnScrollChangeListener mScrollChangeListener;

    public NestedScrollLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public NestedScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NestedScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new OverScroller(context);
        mHelper = new NestedScrollingParentHelper(this);
    }

    public void fling(int velocityY) {
        // The fling is vertical only and bounded to 0..mTopViewHeight; computeScroll then applies
        // it frame by frame.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // On each frame it moves to the scroller's current y and invalidates again, until the
        // fling finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return mHelper.getNestedScrollAxes();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        // Keeps the mode and adds the top height to the size. If 80dp is 160px, an exact 1000px
        // becomes exactly 1160px, so the rest of the content still fills the parent once the top
        // is scrolled away.
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightMeasureSpec + mTopViewHeight, specMode));
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Claims the child's fling while the top is not fully hidden.
        return getScrollY() < mTopViewHeight;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Once the top is hidden the child flings normally. Otherwise this layout flings itself
        // and reports the fling as consumed.
        if (getScrollY() >= mTopViewHeight) return false;
        fling((int) velocityY);
        return true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Scrolling up hides the top part first. Scrolling down reveals it only when
        // ViewCompat.canScrollVertically(target, -1) returns false.
        boolean hiddenTop = dy > 0 && getScrollY() < mTopViewHeight;
        boolean showTop = dy < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1);
        // consumed[1] holds the real change after clamping. At scrollY 150 with a 160px top, dy 30
        // moves only 10, which leaves 20 for the child.
        if (hiddenTop || showTop) {
            int oldScrollY = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - oldScrollY;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        mHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts any nested scroll that has a vertical component.
        return ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    }

    @Override
    public void onStopNestedScroll(View target) {
        mHelper.onStopNestedScroll(target);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll is clamped to 0..mTopViewHeight here, including flings and nested moves.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y); // 如果y值一样不处理
        }
        // The listener is called on every call, even when y did not change. It receives the
        // clamped target and the scroll position read after the move.
        if (mScrollChangeListener != null) {
            mScrollChangeListener.onScrollChange(this, x, y, getScrollX(), getScrollY());
        }
    }

    public void setOnScrollListener(OnScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrollChange(View view, int x, int y, int oldX, int oldY);
    }
}
