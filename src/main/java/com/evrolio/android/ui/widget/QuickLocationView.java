/*
 * Draws a vertical index bar near the right edge, with two fixed labels followed by A to Z, and
 * reports the entry under the finger to a listener. Entries are laid out at a fixed row pitch of
 * text height plus 1dp, and touch positions are mapped back to an index using the same pitch. A
 * range of indices can be drawn bold, and callers may replace the entries; both are read on the
 * next draw.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrolio.android.util.StringUtils2;

public class QuickLocationView extends View {

    /**
     * Filled once in the static block with the single letters A to Z, from character code 65
     * onward.
     */
    private static final String[] CHAR_ARRAY = new String[26];
    /**
     * Entries are centred on a vertical line this far from the right edge.
     */
    private static final int STRING_MID = StringUtils2.dpToPx(14.0F);

    private static final int CHARS_INTERVAL = StringUtils2.dpToPx(1.0F);

    private Paint mPaint;

    private int mCharStartY = StringUtils2.dpToPx(15.0F);

    private int mBoldStart;

    private int mBoldEnd;

    private int mCharHeight;

    private String[] mCharArray;

    private OnCharSelectedListener mListener;

    static {
        for (int i = 0; i < CHAR_ARRAY.length; i++) {
            CHAR_ARRAY[i] = String.valueOf((char) (65 + i));
        }
    }


    public QuickLocationView(Context context) {
        super(context);
        mCharArray = new String[28];
        mCharArray[0] = "定位";
        mCharArray[1] = "热门";
        for (int i = 0; i < 26; i++) {
            mCharArray[i + 2] = CHAR_ARRAY[i];
        }
        init();
    }

    public QuickLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCharArray = new String[28];
        mCharArray[0] = "定位";
        mCharArray[1] = "热门";
        for (int i = 0; i < 26; i++) {
            mCharArray[i + 2] = CHAR_ARRAY[i];
        }
        init();
    }

    public QuickLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCharArray = new String[28];
        mCharArray[0] = "定位";
        mCharArray[1] = "热门";
        for (int i = 0; i < 26; i++) {
            mCharArray[i + 2] = CHAR_ARRAY[i];
        }
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(0xff0c75f3);
        mPaint.setTextSize(StringUtils2.dpToPx(11.0F));
        mPaint.setAntiAlias(true);
        // Row height of the 11dp text, from the font's ascent to its descent.
        mCharHeight = (int) (mPaint.descent() - mPaint.ascent());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mCharArray.length; i++) {
            // Bold applies to the half-open range from mBoldStart up to mBoldEnd; both start at 0,
            // so nothing is bold by default.
            if (i >= mBoldStart && i < mBoldEnd) {
                Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                mPaint.setTypeface(typeface);
            } else {
                Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                mPaint.setTypeface(typeface);
            }
            float strWidth = mPaint.measureText(mCharArray[i]);
            // The y value is the text baseline: row i sits at 15dp plus i rows of text height and
            // 1dp.
            canvas.drawText(String.valueOf(mCharArray[i]), getWidth() - STRING_MID - strWidth / 2, mCharStartY + CHARS_INTERVAL * i + mCharHeight * i, mPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within 25dp of the right edge starts tracking; returning false
                // otherwise means the rest of that gesture is not delivered here.
                if (event.getX() > getWidth() - StringUtils2.dpToPx(25.0F)) {
                    float startY = event.getY();
                    if (startY <= CHARS_INTERVAL) {
                    } else {
                        // For example, with 1dp equal to 1 px and a text height of 14 px, y = 50
                        // gives (50 - 1) / 15 = 3, which is the letter B.
                        int index = (int) ((startY - CHARS_INTERVAL) / (CHARS_INTERVAL + mCharHeight));
                        if (index < mCharArray.length && mListener != null) {
                            mListener.onCharSelected(mCharArray[index]);
                        }
                    }
                } else {
                    result = false;
                }
                break;
            // Moves and any action other than down and up land here with no x check, so dragging
            // away from the bar still selects by height; the listener fires on every event, even
            // for the same entry.
            default:
                float moveY = event.getY();
                // Touches at or above 15dp select nothing, which also keeps the index from going
                // negative.
                if (moveY <= StringUtils2.dpToPx(15.0F)) {

                } else {
                    int index = (int) ((moveY - CHARS_INTERVAL) / (CHARS_INTERVAL + mCharHeight));
                    if (index < mCharArray.length && mListener != null) {
                        mListener.onCharSelected(mCharArray[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return result;
    }

    public void setBoldEnd(int mBoldEnd) {
        this.mBoldEnd = mBoldEnd;
    }

    public void setBoldStart(int mBoldStart) {
        this.mBoldStart = mBoldStart;
    }

    public void setCharArray(String[] mCharArray) {
        this.mCharArray = mCharArray;
    }

    public void setListener(OnCharSelectedListener mListener) {
        this.mListener = mListener;
    }


    public interface OnCharSelectedListener {
        void onCharSelected(String s);
    }
}
