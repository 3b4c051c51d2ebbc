/*
 * A bottom-anchored dialog that asks whether to leave the screen that opened it. Its give-up text
 * finishes the activity passed to the constructor, and its cancel text only closes the dialog.
 */
package com.evrolio.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.UiUtils;

public class BackConfirmDialog extends Dialog {


    private TextView backTitle;
    /**
     * Kept so the give-up action can finish the screen that opened the dialog.
     */
    private Activity activity;
    private TextView giveUpText;
    private TextView cancelText;


    public BackConfirmDialog(final Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        // The content view must be set before initViews, because findViewById searches this
        // layout.
        setContentView(R.layout.dialog_service_video_back);
        UiUtils.setupTransparentDialog(this);
        UiUtils.setBottomGravityDialog(this);
        getWindow().setWindowAnimations(R.style.bottomDialogAnim);
        initViews();
    }


    private void initViews() {
        giveUpText = (TextView) findViewById(R.id.give_up_text);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        giveUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished first and the dialog is dismissed after it.
                activity.finish();
                dismiss();
            }
        });
        backTitle = (TextView) findViewById(R.id.back_title);
    }

    public void setBackTitle(String text) {
        // backTitle is assigned in initViews during construction, so this works on any instance.
        backTitle.setText(text);
    }
}
