/*
 * Undimmed, transparent dialog for a report success message. Touching outside and pressing back
 * both leave it open, and its window does not take focus.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.evrolio.android.R;

public class ReportSuccessDialog extends Dialog {

    public ReportSuccessDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_report_success);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A zero dim amount leaves the screen behind unchanged.
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_FOCUSABLE leaves input focus with the window behind.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setWindowAnimations(R.style.reportSuccessDialogAnim);
    }

    /**
     * No body, so the back key does nothing here and only a dismiss call closes the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
