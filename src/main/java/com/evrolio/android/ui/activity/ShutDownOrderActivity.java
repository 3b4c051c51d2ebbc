/*
 * Lets a user pick a reason for shutting down an order and submit it. The role flag read from the
 * launching Intent decides two things: which reason picker is built when the cause row is tapped,
 * and which submit handler runs. Each picker stores a machine code in mShutDownCauseString and
 * copies the human-readable label into mShutDownCauseText. A fresh dialog is created on every tap,
 * so the pickers hold no state between showings.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.dialog.RefundSelectDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;

import java.util.LinkedHashMap;

public class ShutDownOrderActivity extends BaseTitleActivity {

    /**
     * Intent extra key for the order number; read with a default of 0 in getIntentData.
     */
    public static final String INTENT_KEY_ORDER_ID = "order_id";

    /**
     * Reason codes for the non-buyer picker; they are what ends up in mShutDownCauseString, while
     * the label shown comes from the dialog's own TextViews.
     */
    private static final String SHUT_DOWN_BUSY = "busy";
    private static final String SHUT_DOWN_IN_CONFORMITY = "inconformity";
    private static final String SHUT_DOWN_OTHER = "other";

    /**
     * Reason codes for the buyer picker. BUYER_SHUT_DOWN_OTHER has the same value as
     * SHUT_DOWN_OTHER, so the stored code alone does not tell the two flows apart.
     */
    private static final String BUYER_SHUT_DOWN_CHOOSE_WRONG = "chooseWrong";
    private static final String BUYER_SHUT_DOWN_SERVICE_LONG_TIME = "serviceLongTime";
    private static final String BUYER_SHUT_DOWN_NO_NEED = "noNeed";
    private static final String BUYER_SHUT_DOWN_EXPENSIVE = "expensive";
    private static final String BUYER_SHUT_DOWN_OTHER = "other";

    /**
     * Display labels for the buyer picker; each is paired with the code of the same suffix in
     * createBuyerShutDownDialog.
     */
    private static final String BUYER_SHUT_DOWN_CAUSE_CHOOSE_WRONG = "选错了，重新下单";
    private static final String BUYER_SHUT_DOWN_CAUSE_SERVICE_LONG_TIME = "服务时间太长，不想等";
    private static final String BUYER_SHUT_DOWN_CAUSE_NO_NEED = "计划有变，暂不需要服务";
    private static final String BUYER_SHUT_DOWN_CAUSE_EXPENSIVE = "价格略高，忽现经济危机";
    private static final String BUYER_SHUT_DOWN_CAUSE_OTHER = "其他";

    private View mShutDownCause;
    private TextView mShutDownCauseText;
    /**
     * Holds the selected reason code; it stays null until the user picks an option.
     */
    private String mShutDownCauseString;
    private EditText mShutDownText;
    private TextView mSubmit;
    private long mOrderNo;
    private boolean mIsBuyer;

    /**
     * Builds the buyer reason list as label-to-code pairs. A LinkedHashMap is used so the rows
     * keep insertion order, e.g. the choose-wrong reason first and "other" last.
     */
    private Dialog createBuyerShutDownDialog() {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put(BUYER_SHUT_DOWN_CAUSE_CHOOSE_WRONG, BUYER_SHUT_DOWN_CHOOSE_WRONG);
        hashMap.put(BUYER_SHUT_DOWN_CAUSE_SERVICE_LONG_TIME, BUYER_SHUT_DOWN_SERVICE_LONG_TIME);
        hashMap.put(BUYER_SHUT_DOWN_CAUSE_NO_NEED, BUYER_SHUT_DOWN_NO_NEED);
        hashMap.put(BUYER_SHUT_DOWN_CAUSE_EXPENSIVE, BUYER_SHUT_DOWN_EXPENSIVE);
        hashMap.put(BUYER_SHUT_DOWN_CAUSE_OTHER, BUYER_SHUT_DOWN_OTHER);
        final RefundSelectDialog dialog = new RefundSelectDialog(this);
        dialog.setData(hashMap);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored cause comes from getItem and the shown label from getItemText for the
                // same row, so code and text stay paired.
                mShutDownCauseString = dialog.getItem(position);
                mShutDownCauseText.setText(dialog.getItemText(position));
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Builds the non-buyer picker from a fixed layout with three tappable rows. Each row sets its
     * code, copies its own visible text into the cause field, and closes the dialog.
     */
    private Dialog createShutDownDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.shut_down_cause_dialog);
        UiUtils.setupTransparentDialog(dialog);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        final TextView busyText = (TextView) dialog.findViewById(R.id.shut_down_order_busy);
        busyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShutDownCauseString = SHUT_DOWN_BUSY;
                mShutDownCauseText.setText(busyText.getText());
                dialog.dismiss();
            }
        });
        final TextView inConformityText = (TextView) dialog.findViewById(R.id.shut_down_order_in_conformity);
        inConformityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShutDownCauseString = SHUT_DOWN_IN_CONFORMITY;
                mShutDownCauseText.setText(inConformityText.getText());
                dialog.dismiss();
            }
        });
        final TextView otherText = (TextView) dialog.findViewById(R.id.shut_down_order_other);
        otherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShutDownCauseString = SHUT_DOWN_OTHER;
                mShutDownCauseText.setText(otherText.getText());
                dialog.dismiss();
            }
        });

        return dialog;
    }

    private void getIntentData() {
        // If the extras are missing, this falls back to the non-buyer flow and order number 0.
        mIsBuyer = getIntent().getBooleanExtra("order_is_buyer", false);
        mOrderNo = getIntent().getLongExtra(INTENT_KEY_ORDER_ID, 0L);
    }

    private void initView() {

        mShutDownCause = findViewById(R.id.select_shut_down_cause);
        mShutDownText = (EditText) findViewById(R.id.shut_down_cause);
        mShutDownCauseText = (TextView) findViewById(R.id.select_shut_down_cause_text);
        mShutDownCause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker depends on mIsBuyer at tap time, so the role must already be read
                // before the user can tap.
                Dialog dialog;
                if (mIsBuyer) {
                    dialog = createBuyerShutDownDialog();
                } else {
                    dialog = createShutDownDialog();
                }
                dialog.show();
            }
        });

        mSubmit = (TextView) findViewById(R.id.shut_down_order_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit follows the same role split as the picker: buyers go to shutDownByBuyer,
                // everyone else to shutDownOrder.
                if (mIsBuyer) {
                    shutDownByBuyer();
                } else {
                    shutDownOrder();
                }
            }
        });
    }

    private void shutDownOrder() {
    }

    private void shutDownByBuyer() {
    }

    private void setTitle() {
        this.setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        this.setLeftText(R.string.shut_down_order);
        this.setRightVisibility(false);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shut_down_order);
        // Intent data is read before the views are wired, so mIsBuyer is set before any listener
        // can fire.
        getIntentData();
        setTitle();
        initView();
	}
}
