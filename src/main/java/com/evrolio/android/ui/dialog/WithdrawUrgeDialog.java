/*
 * Centered notice whose text depends on a constructor flag and whose confirm button only
 * dismisses. The window setup sits in show, so it runs again on each show.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.UiUtils;

public class WithdrawUrgeDialog extends Dialog {

    private TextView tipsText;
    private TextView confirmButton;

    private boolean longTime;

    public WithdrawUrgeDialog(Context context, boolean longTime) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_withdraw_urge);
        this.longTime = longTime;
        initViews();
    }

    private void initViews() {
        tipsText = (TextView) findViewById(R.id.withdraw_tips);
        confirmButton = (TextView) findViewById(R.id.confirm);
        // The flag picks one of two string resources. It is assigned just before initViews, which
        // reads it.
        tipsText.setText(longTime ? R.string.withdraw_urge_tips_long_time : R.string.withdraw_urge_tips);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void initWindow() {
        // 透明底
        UiUtils.setupTransparentDialog(this);
        this.getWindow().setWindowAnimations(R.style.centerDialogAnim);
    }

    @Override
    public void show() {
        // Runs before super.show, so transparency and the animation are in place when the window
        // appears.
        initWindow();
        super.show();
    }
}
