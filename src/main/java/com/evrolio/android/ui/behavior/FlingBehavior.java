/*
 * An app bar behavior that remembers whether the last nested pre-scroll moved down, uses that to
 * correct the sign of the next fling, and marks upward flings from a RecyclerView as consumed once
 * the list has scrolled past its first few items.
 */
package com.evrolio.android.ui.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * Written by every nested pre-scroll and read by the next fling, so a fling's direction
     * depends on the most recent pre-scroll.
     */
    private boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target,
                                  int dxConsumed, int dyConsumed, int[] consumed) {

        super.onNestedPreScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, consumed);
        // A positive vertical delta counts as scrolling down; zero or a negative delta counts as
        // not down.
        scrollingDown = dyConsumed > 0;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, float velocityX, float velocityY, boolean consumed) {
        // Make the fling direction agree with the last scroll direction
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            // Example: velocityY of -800 with scrollingDown true becomes +800. A zero velocity
            // matches neither case and is left as it is.
            velocityY = velocityY * -1;
        }
        if (directTargetChild instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) directTargetChild;
            // Only upward (negative) flings take this path. A first visible child at adapter
            // position 5 gives true and position 3 gives false; flings from other views keep the
            // incoming flag.
            consumed = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 3;
        }
        return super.onNestedFling(parent, child, directTargetChild, velocityX, velocityY, consumed);
    }
}
