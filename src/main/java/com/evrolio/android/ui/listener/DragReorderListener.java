/*
 * Drives drag-to-reorder of one item over a RecyclerView from the drag events of a MoveViewLayout,
 * and reports each change through a ReorderCallback. setDragData must supply the list, the dragged
 * index and the item before a drag begins. When the move starts, the dragged slot is set to null
 * to mark a gap. While the view moves, the gap is shifted to the hovered index and a new list is
 * published. When the move ends, the layout gets the gap's on-screen spot, and when the animation
 * ends the final index and item are reported.
 */
package com.evrolio.android.ui.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.ui.widget.MoveViewLayout;

import java.util.ArrayList;

public class DragReorderListener<T> implements MoveViewLayout.OnViewMovedListener {
    private RecyclerView recyclerView;
    private MoveViewLayout moveViewLayout;
    private int position;
    private T item;
    private ArrayList<T> items;
    private ReorderCallback<T> callback;

    public DragReorderListener(RecyclerView recyclerView, MoveViewLayout moveViewLayout, ReorderCallback<T> callback) {
        this.recyclerView = recyclerView;
        this.moveViewLayout = moveViewLayout;
        this.callback = callback;
    }

    /**
     * A position of -1 makes onViewMoveStarted skip preparing and blanking the list.
     */
    public void setDragData(ArrayList<T> items, int position, T dragData) {
        this.items = items;
        this.position = position;
        this.item = dragData;
    }

    @Override
    public void onViewAnimationEnd() {
        callback.onItemChanged(position, item);
    }

    @Override
    public void onViewMoveEnd(float endPosX, float endPosY) {
        View view = this.recyclerView.getChildAt(0);
        int firstVisiblePosition = 0;
        if (view != null) {
            firstVisiblePosition = this.recyclerView.getChildLayoutPosition(view);
        }
        // Converts the gap's list index to an index among the attached children. For example,
        // position 7 with first visible position 5 gives child 2.
        int lastPos = position - firstVisiblePosition;
        View child = this.recyclerView.getChildAt(lastPos);
        // Hands the gap child's left and top to moveViewLayout, with top offset by the
        // RecyclerView's top, the same coordinates the hit test in onViewMoved uses.
        this.moveViewLayout.moveImage(child.getLeft(), child.getTop() + this.recyclerView.getTop());
    }

    @Override
    public void onViewMoveStarted() {
        // The callback receives the list before the dragged slot is nulled, so it still sees the
        // dragged item; the null then marks the gap that later moves shift.
        if (position != -1) {
            callback.onItemsPrepared(items);
            items.set(position, null);
        }
    }

    @Override
    public void onViewMoved(float posX, float posY) {
        int currentPosition = -1;
        int childCount = this.recyclerView.getChildCount();
        View view = this.recyclerView.getChildAt(0);
        int firstVisiblePosition = 0;
        if (view != null) {
            firstVisiblePosition = this.recyclerView.getChildLayoutPosition(view);
        }
        for (int i = 0; i < childCount; i++) {
            View child = this.recyclerView.getChildAt(i);
            int left = child.getLeft();
            int top = child.getTop() + this.recyclerView.getTop();
            // A child is hit when the pointer lies within half its width and half its height of
            // the child's top-left corner, and the first such child wins. Integer division halves
            // odd sizes downward.
            if (Math.abs(posX - ((float) left)) < ((float) (child.getWidth() / 2)) && Math.abs(posY - ((float) top)) < ((float) (child.getHeight() / 2))) {
                currentPosition = i;
                break;
            }
        }
        // With no hit, currentPosition stays -1 and becomes firstVisiblePosition - 1, which the
        // check below treats as no target.
        currentPosition += firstVisiblePosition;
        //根据移动到的位置,变换数据源,交换item,触发重排
        if (!(currentPosition == firstVisiblePosition - 1 || currentPosition == position || currentPosition >= this.items.size())) {
            // Builds a new list in which the null gap moves from position to currentPosition and
            // the items between shift by one toward the old gap.
            ArrayList<T> swapItems = new ArrayList<>();
            int i = 0;
            while (i < this.items.size()) {
                // Gap moving up: [A,B,null,D] with position 2 and target 0 becomes [null,A,B,D].
                if (currentPosition < position) {
                    if (i < currentPosition) {
                        swapItems.add(this.items.get(i));
                    } else if (i == currentPosition) {
                        swapItems.add(null);
                    } else if (i <= position) {
                        swapItems.add(this.items.get(i - 1));
                    } else if (i > position) {
                        swapItems.add(this.items.get(i));
                    }
                } else if (i < position) {
                    swapItems.add(this.items.get(i));
                } else if (i < currentPosition) {
                    // Gap moving down: [null,B,C,D] with position 0 and target 2 becomes
                    // [B,C,null,D].
                    swapItems.add(this.items.get(i + 1));
                } else if (i == currentPosition) {
                    swapItems.add(null);
                } else {
                    swapItems.add(this.items.get(i));
                }
                i++;
            }
            // Later moves start from the new gap and the new list; the list passed to setDragData
            // is not touched after its slot is nulled.
            position = currentPosition;
            items = swapItems;
            callback.onItemsReordered(swapItems);
        }
    }

    /**
     * onItemsPrepared fires once at drag start, onItemsReordered after each gap move with a fresh
     * list, and onItemChanged after the drop animation with the final index and the dragged item.
     */
    public interface ReorderCallback<T> {
        void onItemsPrepared(ArrayList<T> swapItems);

        void onItemChanged(int position, T item);

        void onItemsReordered(ArrayList<T> item);
    }
}
