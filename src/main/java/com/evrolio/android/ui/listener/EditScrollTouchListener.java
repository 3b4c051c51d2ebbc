/*
 * Decides whether the parent of an EditText may intercept touches when the text is at least as
 * tall as the box. On ACTION_DOWN it measures the text with a StaticLayout to get the scrollable
 * overflow, and if there is any overflow it blocks parent interception. On the first move of more
 * than 16 px in a gesture, it hands the touch back to the parent only when the text is already at
 * its bottom while dragging up or at its top while dragging down. Otherwise it keeps blocking, and
 * the decision is made only once per gesture.
 */
package com.evrolio.android.ui.listener;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.util.StringUtils2;

public class EditScrollTouchListener implements View.OnTouchListener {
    private EditText editText;
    private TextPaint paint;
    private StaticLayout layout;
    private float lastTouchY = 0;
    private boolean scrollHandled = false;
    private int overflowHeight = 0;

    public EditScrollTouchListener(EditText editText, TextPaint paint) {
        this.editText = editText;
        this.paint = paint;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Measures the text at screen width minus 32dp, with line spacing multiplier 1 and
                // 1dp of extra spacing.
                layout = new StaticLayout(editText.getText(), paint, StringUtils2.getScreenWidth() - StringUtils2.dpToPx(32), Layout.Alignment.ALIGN_NORMAL, 1, StringUtils2.dpToPx(1), false);
                // Overflow is how far the text can scroll. A 600 px layout in a 400 px box gives
                // 200, so a scrollY of 200 or more means the bottom is reached.
                overflowHeight = layout.getHeight() - editText.getHeight();
                scrollHandled = false;
                if (overflowHeight >= 0) {
                    //阻止edittext外的父布局ScrollView拦截触摸事件
                    editText.getParent().requestDisallowInterceptTouchEvent(true);
                    lastTouchY = event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!scrollHandled) {
                    float diff = event.getY() - lastTouchY;
                    // A negative diff means the finger moves up, which scrolls the text toward its
                    // end.
                    if (diff < -16) {
                        if (editText.getScrollY() >= overflowHeight) {
                            //让父布局ScrollView拦截触摸事件
                            editText.getParent().requestDisallowInterceptTouchEvent(false);
                            scrollHandled = true;
                        } else {
                            //阻止父布局ScrollView拦截触摸事件
                            editText.getParent().requestDisallowInterceptTouchEvent(true);
                            scrollHandled = true;
                        }
                    } else if (diff > 16) {
                        // A positive diff means the finger moves down; at scrollY 0 the text
                        // cannot scroll further back.
                        if (editText.getScrollY() <= 0) {
                            //让父布局ScrollView拦截触摸事件
                            editText.getParent().requestDisallowInterceptTouchEvent(false);
                            scrollHandled = true;
                        } else {
                            //阻止父布局ScrollView拦截触摸事件
                            editText.getParent().requestDisallowInterceptTouchEvent(true);
                            scrollHandled = true;
                        }
                    }

                }
                break;
            }
            default:
                break;
        }
        // Returning false lets the EditText still receive and handle every event.
        return false;
    }
}
