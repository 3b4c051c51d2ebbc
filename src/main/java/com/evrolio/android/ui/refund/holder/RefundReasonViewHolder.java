/*
 * Binds the refund form row where the user picks a reason, writes a note and, in the refund modes,
 * types an amount. The type given at construction chooses the mode: 1 applies for a refund, 2 asks
 * for intervention, 3 disagrees with a refund, any other value edits an existing refund amount.
 * Each bind first detaches the previous note and amount watchers, then installs those of the
 * chosen mode, which push the note and amount text into the ProofUploadAdapter. Tapping the reason
 * opens ChooseRefundReasonActivity for a result. A touch listener decides whether a vertical drag
 * scrolls the note or the list around it.
 */
package com.evrolio.android.ui.refund.holder;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Refund;
import com.evrolio.android.ui.activity.ChooseRefundReasonActivity;
import com.evrolio.android.ui.adapter2.ProofUploadAdapter;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class RefundReasonViewHolder extends RecyclerView.ViewHolder {

    private EditText accountEdit;
    private TextView amountSymbol;
    private View amountContainer;
    private TextView causeView;
    private EditText noteEdit;
    private ProofUploadAdapter listener;
    private TextView reasonLabel;
    /**
     * Fixed for the holder's lifetime; only bind reads it.
     */
    private int type;
    private TextView noteTitle;

    public RefundReasonViewHolder(View itemView, ProofUploadAdapter listener, int type) {
        super(itemView);
        this.listener = listener;
        this.type = type;
        initViews(itemView);
        textPaint = new TextPaint();
        // Measuring paint for the note, 13dp, so the measured height matches the field only while
        // that is the note's text size.
        textPaint.setTextSize(StringUtils2.dpToPx(13F));
    }

    private void initViews(View itemView) {
        accountEdit = (EditText) itemView.findViewById(R.id.refund_account);
        amountSymbol = (TextView) itemView.findViewById(R.id.refund_amount_symbol);
        amountContainer = itemView.findViewById(R.id.amount_container);
        causeView = (TextView) itemView.findViewById(R.id.select_refund_cause);
        noteEdit = (EditText) itemView.findViewById(R.id.refund_note);
        reasonLabel = (TextView) itemView.findViewById(R.id.reason_label);
        noteTitle = (TextView) itemView.findViewById(R.id.note_title);
    }

    private TextPaint textPaint;
    private TextWatcher noteWatcher;
    public void bind(boolean isApply, double totalPrice, String cause, boolean canEdit, double currentMoney) {
        // A recycled holder still has the last bind's watchers attached; without removing them,
        // edits would also run the old watcher.
        if (noteWatcher != null) {
            noteEdit.removeTextChangedListener(noteWatcher);
        }
        detachAmountWatcher();
        if (type == 1) {
            bindRefundCause(totalPrice, cause);
        }else if(type==2){
            bindInterveneCause(cause,isApply);
        }else if(type==3){
            bindDisagreeCause(cause);
        } else {
            bindRefundAmount(cause, canEdit, currentMoney);
        }
        // Returns false so the EditText still scrolls its own text; the listener only switches the
        // parent's right to intercept, and handled makes that choice once per gesture until the
        // next DOWN clears it.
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
                        // Lays out the whole note at screen width minus 32dp; scrollLength is the
                        // overflow, e.g. 380px of text in a 260px field gives 120.
                        layout = new StaticLayout(noteEdit.getText(),textPaint
                                ,(StringUtils2.getScreenWidth()-StringUtils2.dpToPx(32F)), Layout.Alignment.ALIGN_NORMAL,1F,StringUtils2.dpToPx(1F),false);
                        scrollLength = layout.getHeight()-noteEdit.getHeight();
                        handled = false;
                        // The text fills or overflows the field, so the list is blocked at once
                        // and the first moves reach the EditText; shorter text leaves the choice
                        // to the first MOVE.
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
                            // adapter's touch Y minus this view's top.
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
                            // Finger moved up more than 10px: if the note is already scrolled to
                            // its end, the list takes the gesture, otherwise the note keeps it.
                            // Moves within 10px wait for the next MOVE.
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
                                // Finger moved down more than 10px: at scrollY 0 the list scrolls,
                                // otherwise the note scrolls back.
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

    private void bindDisagreeCause(final String cause) {
        // Disagreement notes use a limit of 200; this mode keeps the amount field hidden and does
        // not restore an earlier note.
        noteEdit.addTextChangedListener(noteWatcher = new LengthLimitWatcher(200) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                listener.setNote(s.toString());
            }
        });
        reasonLabel.setText(R.string.disagree_reason);
        if (!StringUtils2.isEmpty(cause)) {
            causeView.setText(Refund.getDisagreeCauseDescrip(cause));
        } else {
            causeView.setText(R.string.please_choose_disagree_reason);
        }
        amountContainer.setVisibility(View.GONE);
        noteTitle.setText("请简要说明");
        causeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current cause so the chooser can start from it; the pick comes back
                // through the activity's result with request code 8193.
                ChooseRefundReasonActivity.startForResult(UiUtils.findActivity(v), cause, ChooseRefundReasonActivity.REASON_TYPE_DISAGREE_REFUND,
                        8193);
            }
        });
    }

    /**
     * refund selects the buyer-side cause texts and chooser type, false the seller-side ones.
     */
    private void bindInterveneCause(final String cause,boolean refund){//申请介入原因
        noteEdit.addTextChangedListener(noteWatcher = new LengthLimitWatcher(500) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                listener.setNote(s.toString());
            }
        });
        reasonLabel.setText(R.string.apply_intervene_reason);
        amountContainer.setVisibility(View.GONE);
        if(!StringUtils2.isEmpty(cause)){
            if(refund){
                causeView.setText(Refund.getRefundCauseDescrip(cause));
            }else{
                causeView.setText(Refund.getSellerInterveneCauseDescrip(cause));
            }
        } else {
            causeView.setText("请选择介入原因");
        }
        noteTitle.setText("请简要说明");
        causeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseRefundReasonActivity.startForResult(UiUtils.findActivity(v), cause, refund ? ChooseRefundReasonActivity.REASON_TYPE_BUYER_INTERVENE : ChooseRefundReasonActivity.REASON_TYPE_SELLER_INTERVENE,
                        8193);
            }
        });
    }

    private void bindRefundAmount(final String cause, boolean enabled, double currentMoney) {
        noteEdit.addTextChangedListener(noteWatcher = new LengthLimitWatcher(500) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                listener.setNote(s.toString());
            }
        });
        reasonLabel.setText(R.string.refund_reason);
        if (!StringUtils2.isEmpty(cause)) {
            causeView.setText(Refund.getRefundCauseDescrip(cause));
        } else {
            causeView.setText("请选择退款原因");
        }
        // Fixed amount: shown as text in orange with the field disabled and no amount watcher
        // attached, so it cannot be edited or reformatted.
        if (!enabled) {/*不可编辑*/
            accountEdit.setTextColor(0xFFFB6029);
            accountEdit.setEnabled(false);
            accountEdit.setText(StringUtils2.formatAmount(currentMoney));
        } else {/*可编辑*/
            // Editable amount: the current sum is only a hint, and the watcher formats what the
            // user types.
            accountEdit.setHint(StringUtils2.formatAmount(currentMoney));
            accountEdit.setEnabled(true);
            attachAmountWatcher();
        }
        causeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseRefundReasonActivity.startForResult(UiUtils.findActivity(v), cause, ChooseRefundReasonActivity.REASON_TYPE_APPLY_REFUND,
                        8193);
            }
        });

        // When a cause is given, the label finally shows the adapter's stored refund reason, read
        // through getRefundReason.
        if (!StringUtils2.isEmpty(cause)) {
            causeView.setText(Refund.getRefundCauseDescrip(listener.getRefundReason()));
        }
        // The watcher is already attached here, so this restore passes the same text back through
        // setNote; the cursor goes to the end.
        if (!StringUtils2.isEmpty(listener.getNote())) {
            noteEdit.setText(listener.getNote());
            noteEdit.setSelection(listener.getNote().length());
        }
    }

    private void bindRefundCause(double totalPrice, String cause) {
        // Restored before the watcher is attached, so the stored note is not written back.
        if (!StringUtils2.isEmpty(listener.getNote())) {
            noteEdit.setText(listener.getNote());
            noteEdit.setSelection(listener.getNote().length());
        }
        noteEdit.addTextChangedListener(noteWatcher = new LengthLimitWatcher(500) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                listener.setNote(s.toString());
            }
        });
        reasonLabel.setText(R.string.refund_reason);
        // The order total is shown only as a hint; the amount watcher is always attached in this
        // mode.
        accountEdit.setHint(StringUtils2.formatAmount(totalPrice));
        attachAmountWatcher();
        if (!StringUtils2.isEmpty(cause)) {
            causeView.setText(Refund.getRefundCauseDescrip(cause));
        } else {
            causeView.setText("请选择退款原因");
        }
        causeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseRefundReasonActivity.startForResult(UiUtils.findActivity(v), cause, ChooseRefundReasonActivity.REASON_TYPE_APPLY_REFUND,
                        8193);
            }
        });
    }




    private void attachAmountWatcher() {
        accountEdit.addTextChangedListener(amountWatcher);
    }

    /**
     * Removes one registration; since bind detaches before it may attach, each bind leaves the
     * amount watcher attached at most once.
     */
    private void detachAmountWatcher() {
        accountEdit.removeTextChangedListener(amountWatcher);
    }



    /**
     * Rewrites the amount in place. Each s.replace triggers the watchers again, so the early
     * returns leave the rest of the clean-up to that nested call.
     */
    private TextWatcher amountWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // 控制输入框的小数点后位数
            String temp = s.toString();
            // A lone point becomes "0.".
            if (".".equals(temp)) {
                s.replace(0, s.length(), "0.");
                return;
            }
            // 例如00012 删除为12
            boolean changed = false;
            // "00012" loses one zero per loop until "012" no longer matches, is written back, and
            // the nested call below then removes the last leading zero, giving "12".
            while (temp.matches("00+\\d*")) {
                temp = temp.substring(1);
                changed = true;
            }
            if (changed) {
                s.replace(0, s.length(), temp);
                return;
            }
            // 例如018
            if (temp.matches("0[1-9]+\\d*")) {
                s.replace(0, 1, "");
                return;
            }
            // 超过两位小数时截断
            if (!temp.matches("[0-9]+(\\.[0-9]{0,2})?") && temp.matches("[0-9]+(\\.[0-9]{3,})")) {
                s.replace(temp.indexOf(".") + 3, temp.length(), "");
            }
            // Values above 99999.99 are clamped to it, e.g. "100000" becomes "99999.99"; empty
            // text does not parse and skips the check.
            try {
                double amount = Double.valueOf(temp);
                if (amount > 99999.99) {
                    s.replace(0, s.length(), "99999.99");
                }
            } catch (NumberFormatException e) {
            }
            // The currency symbol is dark while an amount is present and grey when the field is
            // empty.
            if (s.length() > 0) {
                amountSymbol.setTextColor(0xFF333333);
            } else {
                amountSymbol.setTextColor(0xFF999999);
            }
            // The amount text, after any rewriting, is passed to the adapter through setTitle.
            listener.setTitle(s.toString());
        }
    };

    /**
     * Only the amount watcher is detached here; the note watcher is removed at the start of the
     * next bind.
     */
    public void unbind() {
        detachAmountWatcher();
    }
}
