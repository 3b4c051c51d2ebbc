/*
 * Draws a 32dp sticky date bar across the top of a bill list, and slides labels when the next time
 * row scrolls into it. All of this happens in onDrawOver. The first frame that finds a TYPE_TIME
 * row at the top records that row's description in currentHeader. Later frames either push two
 * labels against each other while the second visible row overlaps the bar, or work out
 * currentHeader again from the adapter's previous and next headers and their positions.
 * headerHandled, useCurrentHeader, nextHeader and stickyHeader carry the collision decision from
 * one frame to the next.
 */
package com.evrolio.android.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.model.MyBillWrapper;
import com.evrolio.android.ui.adapter2.BillListAdapter;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class StickyTimeHeaderDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    /**
     * Set on the first frame of a collision and cleared on any frame without one, so the companion
     * label is chosen once per collision rather than on every frame.
     */
    private boolean headerHandled = false;
    private boolean useCurrentHeader = true;
    private String nextHeader = "";
    private String stickyHeader = "";
    /**
     * Null until a TYPE_TIME row has been seen at the top; while it is empty, onDrawOver only
     * tries to initialise it.
     */
    private String currentHeader;
    private BillListAdapter billAdapter;

    public StickyTimeHeaderDecoration(BillListAdapter billAdapter) {
        this.billAdapter = billAdapter;
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With one item or none, nothing is drawn at all.
        if(billAdapter.getItemCount() > 1){
            long currentTime = System.currentTimeMillis();
            View mostTopVisibleChild = null;
            MyBillWrapper mostTopVisibleWrapper = null;
            super.onDrawOver(canvas, parent, state);
            paint.setColor(0xffeeeeee);
            int headerHeight = StringUtils2.dpToPx(32);
            // If the first child is not a TYPE_TIME row, currentHeader stays empty and nothing is
            // drawn, so the next frame tries again.
            if(StringUtils2.isEmpty(currentHeader)){
                mostTopVisibleChild = parent.getChildAt(0);
                if(mostTopVisibleChild != null) {
                    mostTopVisibleWrapper = billAdapter.getItem(parent.getChildLayoutPosition(mostTopVisibleChild));
                    if(mostTopVisibleWrapper != null){
                        if(mostTopVisibleWrapper.getType() == MyBillWrapper.TYPE_TIME) {
                            currentHeader = mostTopVisibleWrapper.getTimeDescription();
                            canvas.drawRect(0, 0, parent.getWidth(), headerHeight, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setTextSize(StringUtils2.dpToPx(14));
                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            float top = fontMetrics.top;
                            float bottom = fontMetrics.bottom;
                            // Centres the text vertically: top is negative and bottom is positive.
                            // For example, with headerHeight 96 px, top -40 and bottom 10, the
                            // baseline is 48 + 20 - 5 = 63.
                            int baseLineY = (int) (headerHeight / 2 - top / 2 - bottom / 2);
                            paint.setColor(0xff666666);
                            // With centre alignment, x is the text's midpoint, so adding half the
                            // measured width puts the label's left edge at headerHeight / 2.
                            canvas.drawText("本月", headerHeight / 2 + paint.measureText("本月")/2, baseLineY, paint);
                            Logger.debug("mybill", "drawtext1,baseLine=" + baseLineY);
                        }
                    }
                }
            } else {
                canvas.drawRect(0, 0, parent.getWidth(), headerHeight, paint);
                View secondView = parent.getChildAt(1);
                MyBillWrapper secondTopVisibleWrapper = billAdapter.getItem(parent.getChildLayoutPosition(secondView));
                paint.setColor(0xff666666);
                // A collision is a time row in second place whose top has reached the bar's bottom
                // edge.
                if(secondTopVisibleWrapper.getType() == MyBillWrapper.TYPE_TIME && secondView.getTop() <= headerHeight){
                    // The next item pushes into the header: slide both headers together
                    if(!headerHandled){
                        headerHandled = true;
                        Logger.debug("impact", "true");
                        // If the incoming row carries the current label, the companion label comes
                        // from getPreviousHeader and is drawn above the current one. Otherwise the
                        // incoming row's own label becomes the companion and is drawn below.
                        if(secondTopVisibleWrapper.getTimeDescription().equals(currentHeader)){
                            stickyHeader = billAdapter.getPreviousHeader(currentHeader);
                            useCurrentHeader = false;
                        } else {
                            //使用本份账单的头
                            useCurrentHeader = true;
                            nextHeader = secondTopVisibleWrapper.getTimeDescription();
                        }
                    }
                    String header = useCurrentHeader?nextHeader : stickyHeader;
                    paint.setTextAlign(Paint.Align.CENTER);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    paint.setTextSize(StringUtils2.dpToPx(14));
                    float top = fontMetrics.top;
                    float bottom = fontMetrics.bottom;
                    int baseLineY = (int) (headerHeight / 2 - top / 2 - bottom / 2);
                    if(useCurrentHeader){
                        // Both labels move with the second row. With headerHeight 96 and a
                        // secondView top of 40, the upper label rises by 56 px and the lower one
                        // sits 40 px below the baseline; when the top reaches 0, the lower label
                        // sits on the baseline.
                        canvas.drawText(currentHeader, headerHeight / 2 + paint.measureText(currentHeader)/2, baseLineY - (headerHeight-secondView.getTop()), paint);
                        canvas.drawText(header, headerHeight / 2 + paint.measureText(header)/2, baseLineY + (secondView.getTop()), paint);
                    } else {
                        canvas.drawText(header, headerHeight / 2 + paint.measureText(header)/2, baseLineY - (headerHeight-secondView.getTop()), paint);
                        canvas.drawText(currentHeader, headerHeight / 2 + paint.measureText(currentHeader)/2, baseLineY + (secondView.getTop()), paint);
                    }
                    paint.setColor(0xff666666);
                    // Marks the incoming row's top edge, starting at headerHeight / 2 like the
                    // labels.
                    canvas.drawLine(headerHeight/2, secondView.getTop(), parent.getWidth(), secondView.getTop(), paint);
                } else {
                    //使用当前账单头
                    String currentStartHeader = billAdapter.getPreviousHeader(currentHeader);
                    String currentEndHeader = billAdapter.getNextHeader(currentHeader);
                    int secondChildPosition = parent.getChildLayoutPosition(secondView);
                    // Compares the second child's layout position with the adapter's header
                    // positions. A position after the current header and up to the end header
                    // keeps currentHeader; a position past the end header switches to the end
                    // header; a position at or before the current header switches to the previous
                    // one.
                    if(secondChildPosition> billAdapter.getHeaderPosition(currentHeader)){
                        if(secondChildPosition <= billAdapter.getHeaderPosition(currentEndHeader)){
                            //最上的view是当前账单头，没有头时，不用显示当前账单头
                        } else {
                            //最上的view是下一份账单头，当前账单头显示下一份账单头的值
                            currentHeader = currentEndHeader;
                        }
                    } else {
                        currentHeader = currentStartHeader;
                        //最上的view是上一份账单头，当前账单头显示上一份账单头的值
                    }
                    // Re-arms the collision decision for the next overlap.
                    headerHandled = false;
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(StringUtils2.dpToPx(14));
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    float top = fontMetrics.top;
                    float bottom = fontMetrics.bottom;
                    int baseLineY = (int) (headerHeight / 2 - top / 2 - bottom / 2);
                    canvas.drawText(currentHeader, headerHeight / 2 + paint.measureText(currentHeader)/2, baseLineY, paint);
                    Logger.debug("mybill", "drawtext2,baseLine=" + baseLineY);
                }
                Logger.debug("impact", String.valueOf(System.currentTimeMillis()-currentTime));
            }
        }
    }
}
