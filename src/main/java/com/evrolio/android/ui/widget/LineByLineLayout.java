/*
 * Lays children out left to right and wraps to a new row when the next child plus its horizontal
 * margins would pass the width, adding dividerHeight of space before each wrapped row. onMeasure
 * walks the children to size the layout when either dimension is not exact. onLayout repeats the
 * same wrapping walk against the measured width and places each child. It then moves children
 * whose gravity is exactly CENTER or CENTER_VERTICAL to the vertical middle of their row. The two
 * walks use the same wrap test, which keeps the measured height in step with where the rows are
 * placed.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrolio.android.R;

/**
 * 标签换行布局
 */

public class LineByLineLayout extends FrameLayout {

    /**
     * Vertical gap in pixels added above each row that starts by wrapping.
     */
    private int dividerHeight;

    public LineByLineLayout(Context context) {
        super(context);
    }

    public LineByLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public LineByLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Only the attribute constructors read this; otherwise dividerHeight stays 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineByLineLayout);
        dividerHeight = a.getDimensionPixelSize(R.styleable.LineByLineLayout_divider_height, 0);
        // The TypedArray is returned to its pool only after the dimension has been read from it.
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();

        int lineMaxHeight = 0;
        int sumWidth = 0;
        int sumHeight = 0;
        // Becomes true once any child wraps. The layout then reports the full available width
        // instead of the summed row width.
        boolean needNewLine = false;
        // Children are summed only when a dimension is not EXACTLY. When both are exact, they are
        // only measured.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            for (int i = 0; i < count; i++) {
                View childView = getChildAt(i);
                LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                // For example, with widthSize 300, a row already 200 wide and a 120-wide child
                // without margins, 320 > 300 and the child starts a new row. A child wider than
                // widthSize always wraps, so if it is the first child its row starts at
                // dividerHeight.
                if (childView.getMeasuredWidth() + sumWidth + layoutParams.leftMargin + layoutParams.rightMargin > widthSize) {
                    needNewLine = true;
                    // lineMaxHeight now holds the new row's top: the height so far plus the
                    // divider. For example, a first row 50 high and a divider of 10 put the next
                    // row's top at 60. A 40-high child then makes sumHeight 100.
                    lineMaxHeight = sumHeight + dividerHeight;
                    sumHeight = lineMaxHeight + childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                    sumWidth = childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                } else {
                    // Within a row, sumHeight grows to the bottom of the tallest child, measured
                    // from the row's top. For the first row that top is 0.
                    if (childView.getMeasuredHeight() + lineMaxHeight + layoutParams.topMargin + layoutParams.bottomMargin > sumHeight) {
                        sumHeight = lineMaxHeight + childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                    }
                    sumWidth += childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                }
            }
        } else {
            // Both sizes are exact, so sumWidth and sumHeight stay 0 and are not used by
            // setMeasuredDimension.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }


        // Width is widthSize if any child wrapped or the mode is EXACTLY, otherwise the width of
        // the single row. Height is heightSize when exact, otherwise the summed bottom of the last
        // row.
        setMeasuredDimension(needNewLine || widthMode == MeasureSpec.EXACTLY ? widthSize : sumWidth, heightMode == MeasureSpec.EXACTLY ? heightSize : sumHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        // lastLineIndex is the first child of the current row. sumHeight is the row's top and
        // sumWidth the x where the next child starts. lineMaxHeight is the lowest child bottom in
        // the row, and lastLineHeight is the row's tallest child including its vertical margins.
        int lastLineIndex = 0;
        int lineMaxHeight = 0;
        int sumWidth = 0;
        int sumHeight = 0;
        int lastLineHeight = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();

            // The wrap test is the same as in onMeasure, but it uses getMeasuredWidth so the rows
            // match the size that was chosen.
            if (childView.getMeasuredWidth() + sumWidth + layoutParams.leftMargin + layoutParams.rightMargin > getMeasuredWidth()) {
                //需要换行
                for (int j = lastLineIndex; j < i; j++) {
                    // Before a new row begins, the finished row's centered children are moved. At
                    // this point sumHeight is still that row's top, because it is updated only
                    // after this loop.
                    View lineChildView = getChildAt(j);
                    LayoutParams lineChildLayoutParam = (LayoutParams) lineChildView.getLayoutParams();
                    if (lineChildLayoutParam.gravity == Gravity.CENTER || lineChildLayoutParam.gravity == Gravity.CENTER_VERTICAL) {
                        //居中显示的
                        int adjustTop = (lastLineHeight - lineChildView.getHeight()) / 2;
                        // For example, a row height of 60 and a child height of 40 give adjustTop
                        // 10. Left and right stay the same, so only the vertical position changes.
                        lineChildView.layout(lineChildView.getLeft(),
                                sumHeight + adjustTop,
                                lineChildView.getRight(),
                                sumHeight + adjustTop + lineChildView.getMeasuredHeight()
                        );
                    }
                }

                lastLineHeight = childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                lastLineIndex = i;
                // The new row's top is the previous row's lowest bottom plus the divider. This has
                // to be computed before lineMaxHeight, which depends on it.
                sumHeight = lineMaxHeight + dividerHeight;
                sumWidth = childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                lineMaxHeight = childView.getMeasuredHeight() + sumHeight + layoutParams.topMargin + layoutParams.bottomMargin;

                // The first child of a row sits at its left margin, from the layout's left edge.
                childView.layout(layoutParams.leftMargin,
                        sumHeight + layoutParams.topMargin,
                        layoutParams.leftMargin + childView.getMeasuredWidth(),
                        sumHeight + layoutParams.topMargin + childView.getMeasuredHeight());
            } else {
                //不需要换行
                lastLineHeight = childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin > lastLineHeight ?
                        childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin : lastLineHeight;
                // lastLineHeight and lineMaxHeight keep the largest value seen in this row, so a
                // short child placed after a tall one does not lower the row.
                lineMaxHeight = lineMaxHeight > (childView.getMeasuredHeight() + sumHeight + layoutParams.topMargin + layoutParams.bottomMargin) ?
                        lineMaxHeight :
                        (childView.getMeasuredHeight() + sumHeight + layoutParams.topMargin + layoutParams.bottomMargin);
                // The child is placed right of the previous one, at the current x plus its left
                // margin and the row's top plus its top margin.
                childView.layout(sumWidth + layoutParams.leftMargin,
                        sumHeight + layoutParams.topMargin,
                        sumWidth + childView.getMeasuredWidth() + layoutParams.leftMargin,
                        sumHeight + childView.getMeasuredHeight() + layoutParams.topMargin);
                sumWidth = sumWidth + childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            }
        }

        //需要居中的
        for (int i = lastLineIndex; i < getChildCount(); i++) {
            // The last row never reaches the wrap branch, so its centered children are handled
            // here. This uses the final row top and the final row height.
            View childView = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
            // Gravity is compared with ==, so a combined value such as CENTER_VERTICAL with LEFT
            // is not centered.
            if (layoutParams.gravity == Gravity.CENTER || layoutParams.gravity == Gravity.CENTER_VERTICAL) {
                //居中显示的
                int adjustTop = (lastLineHeight - childView.getHeight()) / 2;
                childView.layout(childView.getLeft(),
                        sumHeight + adjustTop,
                        childView.getRight(),
                        sumHeight + adjustTop + childView.getMeasuredHeight()
                );
            }
        }

    }
}
