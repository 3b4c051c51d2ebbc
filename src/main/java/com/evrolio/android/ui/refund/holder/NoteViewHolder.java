/*
 * Binds the free-text note row of the proof upload list: a 200-character EditText, a live "n/200"
 * counter, and a touch handler that decides whether a vertical drag scrolls the note or the list
 * around it. The shared ProofUploadAdapter stores the note and supplies the last touch Y. bind
 * restores the stored note and then attaches a watcher that copies each edit back; unbind detaches
 * it, so the two calls must alternate.
 */
package com.evrolio.android.ui.refund.holder;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter2.ProofUploadAdapter;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class NoteViewHolder extends RecyclerView.ViewHolder {

    private ProofUploadAdapter listener;

    private EditText noteEdit;
    private TextView textLength;
    /**
     * Used only to measure the note off-screen; the measured height matches the field only while
     * this 15dp size and the width below match the EditText's own.
     */
    private TextPaint textPaint;

    public NoteViewHolder(View itemView, ProofUploadAdapter listener) {
        super(itemView);
        this.listener = listener;
        noteEdit = (EditText) itemView.findViewById(R.id.refund_note);
        textLength = (TextView) itemView.findViewById(R.id.text_length);
        textPaint = new TextPaint();
        textPaint.setTextSize(StringUtils2.dpToPx(15F));

        noteEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Returns false for every event, so the EditText and its ScrollingMovementMethod still
        // move the text; the listener only switches the parent's right to intercept, and it
        // settles that once per gesture.
        noteEdit.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private boolean handled = false;
            private boolean dragging;
            private StaticLayout layout;
            private int scrollLength = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Lays out the whole text at screen width minus 32dp with 1dp extra line
                        // spacing; scrollLength is how far it overflows the field, e.g. 420px of
                        // text in a 300px field gives 120.
                        layout = new StaticLayout(noteEdit.getText(),textPaint
                                ,(StringUtils2.getScreenWidth()-StringUtils2.dpToPx(32F)), Layout.Alignment.ALIGN_NORMAL,1F,StringUtils2.dpToPx(1F),false);
                        scrollLength = layout.getHeight()-noteEdit.getHeight();
                        handled = false;
                        // The text fills or overflows the field, so the parent is blocked at once
                        // and the first moves reach the EditText. Otherwise the decision waits for
                        // the first MOVE.
                        if (scrollLength >= 0) {
                            noteEdit.getParent().requestDisallowInterceptTouchEvent(true);
                            startY = event.getY();
                            dragging = true;
                            Logger.debug("proof_edit","mStartY="+startY);
                            Logger.debug("proof_edit","canScrollLength="+scrollLength);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!handled) {
                            float curY = event.getY();
                            // No drag began on DOWN, so re-measure and take the start from the
                            // adapter's touch Y, moved into this view's coordinates by subtracting
                            // its top.
                            if (!dragging) {
                                layout = new StaticLayout(noteEdit.getText(),textPaint
                                        ,(StringUtils2.getScreenWidth()-StringUtils2.dpToPx(32F)), Layout.Alignment.ALIGN_NORMAL,1F,StringUtils2.dpToPx(1F),false);
                                scrollLength = layout.getHeight()-noteEdit.getHeight();
                                startY = listener.getTouchY() - noteEdit.getTop();
                                dragging = true;
                            }
                            float deltaY = curY - startY;
                            Logger.debug("proof_edit","deltaY="+deltaY);
                            Logger.debug("proof_edit","getScrollY="+noteEdit.getScrollY());
                            Logger.debug("proof_edit","canScrollLength="+scrollLength);
                            // Finger moved up by more than 10px. If the content is already at its
                            // end, the list may take the gesture; otherwise the note keeps it.
                            // Example: scrollLength 120, scrollY 120, deltaY -25 hands the drag to
                            // the list.
                            if (deltaY < -10) {//down
                                if (noteEdit.getScrollY() >= scrollLength) {
                                    noteEdit.getParent().requestDisallowInterceptTouchEvent(false);
                                    Logger.debug("proof_edit","intercept=false");
                                    handled = true;
                                } else {
                                    noteEdit.getParent().requestDisallowInterceptTouchEvent(true);
                                    Logger.debug("proof_edit","intercept=true");
                                    handled = true;
                                }
                            } else if (deltaY > 10) {//up
                                if ((noteEdit.getScrollY()) <= 0) {
                                    noteEdit.getParent().requestDisallowInterceptTouchEvent(false);
                                    Logger.debug("proof_edit","intercept=false");
                                    handled = true;
                                } else {
                                    noteEdit.getParent().requestDisallowInterceptTouchEvent(true);
                                    Logger.debug("proof_edit","intercept=true");
                                    handled = true;
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * After the base watcher runs, the counter shows the new length (e.g. "37/200") and the text
     * is pushed into the adapter.
     */
    private TextWatcher noteWatcher = new LengthLimitWatcher(200) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            textLength.setText(s.length()+"/200");
            listener.setNote(noteEdit.getEditableText().toString());

        }
    };

    public void bind() {
        // The stored note is restored before the watcher is attached, so filling the field does
        // not call setNote again; an empty stored note leaves the field as it is.
        if (!StringUtils2.isEmpty(listener.getNote())) {
            noteEdit.setText(listener.getNote());
        }
        textLength.setText(noteEdit.length()+"/200");
        noteEdit.addTextChangedListener(noteWatcher);
    }

    public void unbind() {
        noteEdit.removeTextChangedListener(noteWatcher);
    }
}
