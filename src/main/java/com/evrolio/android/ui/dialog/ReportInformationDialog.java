/*
 * Bottom sheet listing report reasons. The constructor sets the layout and the window, then
 * inflates one row per ReasonEntry. Tapping a row passes that reason's code to the listener and
 * then dismisses. The cancel text only dismisses. The reason list is read once, at construction.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.ReasonEntry;
import com.evrolio.android.ui.activity.InformationDetailActivity;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class ReportInformationDialog extends Dialog {

    private List<ReasonEntry> reasons;

    private LinearLayout reasonContainer;
    private TextView cancelText;

    private InformationDetailActivity.ReportListener listener;

    public ReportInformationDialog(Context context, List<ReasonEntry> reasons, InformationDetailActivity
            .ReportListener listener) {
        super(context);
        this.reasons = reasons;
        this.listener = listener;
        setContentView(R.layout.dialog_report_information);
        Window w = getWindow();
        // Touching outside the sheet cancels it without calling the listener.
        setCanceledOnTouchOutside(true);
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Writing into the window's attribute object in place makes the sheet full-width and
            // pins it to the bottom.
            w.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            w.getAttributes().gravity = Gravity.BOTTOM;
        }
        w.setWindowAnimations(R.style.bottomDialogAnim);
        initViews(context);
    }

    private void initViews(final Context context) {
        reasonContainer = (LinearLayout) findViewById(R.id.report_item_container);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // init data
        if (!ListUtils.isEmpty(reasons)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < reasons.size(); i++) {
                // The last flag hides the divider under the final row. For example, with three
                // reasons only index 2 gets isLast true.
                addReasonItem(reasons.get(i), inflater, i == reasons.size() - 1);
            }
        }
    }

    private void addReasonItem(final ReasonEntry reason, LayoutInflater inflater, boolean isLast) {
        // The row is inflated against the container without being attached, so its layout params
        // fit the container; addView attaches it below.
        View itemView = inflater.inflate(R.layout.report_information_item, reasonContainer, false);
        TextView tv = (TextView) itemView.findViewById(R.id.report_text);
        tv.setText(reason.getDescription());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the code rather than the shown description, and it runs before
                // dismiss.
                listener.onReasonSelected(reason.getCode());
                dismiss();
            }
        });
        if (isLast) {
            itemView.findViewById(R.id.item_divider).setVisibility(View.GONE);
        }
        reasonContainer.addView(itemView);
    }
}
