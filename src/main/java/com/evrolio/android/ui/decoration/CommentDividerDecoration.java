/*
 * Adds a thin separator above every RecyclerView item except the one at adapter position 0.
 * getItemOffsets reserves dividerHeight pixels above each such item, and onDrawOver paints that
 * same band: a grey line inset 15dp from each side, with white strips filling both ends.
 */
package com.evrolio.android.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.util.StringUtils2;

public class CommentDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Half a dp in pixels. Both methods use it, so the painted band exactly fills the reserved
     * gap.
     */
    private int dividerHeight = StringUtils2.dpToPx(0.5f);
    private Paint paint;
    public CommentDividerDecoration(){
        paint = new Paint();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Only adapter position 0 stays flush with the top. Every other row gets the gap,
        // including a view whose position is RecyclerView.NO_POSITION (-1).
        if (position != 0) {
            outRect.top = dividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getChildCount();
        for (int i=0;i<count;i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                // White margins on both sides, grey line in between
                float top = view.getTop()-dividerHeight;
                float left = StringUtils2.dpToPx(15);
                float right = view.getTop();
                float width = parent.getWidth()-parent.getPaddingRight();
                paint.setColor(0xFFFFFFFF);
                c.drawRect(0F, top, left, right, paint);
                paint.setColor(0xFFE0E0E0);
                c.drawRect(left, top, width-left, right, paint);
                paint.setColor(0xFFFFFFFF);
                c.drawRect(width-left, top, width, right, paint);
            }
        }
    }
}
