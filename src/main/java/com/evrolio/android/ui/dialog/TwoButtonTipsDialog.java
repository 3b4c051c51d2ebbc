/*
 * Centered dialog with a title, a tips line and two buttons, all filled in by the caller. Views
 * and window are set up in the constructor, so every setter works before show. Neither button
 * dismisses unless the caller's listener does.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.UiUtils;

public class TwoButtonTipsDialog extends Dialog {

    private TextView titleText;
    private TextView tipsText;
    private TextView firstButton;
    private TextView secondButton;

    public TwoButtonTipsDialog(Context context) {
        super(context, R.style.dialog);
        initViews();
        initWindow();
    }

    private void initViews() {
        setContentView(R.layout.dialog_two_btn_tips);
        titleText = (TextView) findViewById(R.id.title_text);
        tipsText = (TextView) findViewById(R.id.tips_text);
        firstButton = (TextView) findViewById(R.id.first_btn);
        secondButton = (TextView) findViewById(R.id.second_btn);
    }

    private void initWindow() {
        // 透明底
        UiUtils.setupTransparentDialog(this);
        getWindow().setWindowAnimations(R.style.centerDialogAnim);
    }

    public void setTipsGravity(int gravity) {
        tipsText.setGravity(gravity);
    }

    public void setFirstButtonListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }

    /**
     * Calls that pass a String resolve to this overload. It sets the layout's title view and
     * leaves the window title unchanged.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setSecondButtonListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
    }

    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    public void setFirstButtonText(String text) {
        firstButton.setText(text);
    }

    public void setSecondButtonText(String text) {
        secondButton.setText(text);
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back handling, which cancels the dialog when it is cancelable.
        super.onBackPressed();
    }
}
