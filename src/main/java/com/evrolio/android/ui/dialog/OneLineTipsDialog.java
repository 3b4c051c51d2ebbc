/*
 * A centred tips dialog with a title, one message and one submit text. Chained setters return
 * this, and the views are looked up in the constructor, so setters work right after construction.
 * Outside taps close the dialog. The back key also closes it unless setBackBlocked(true) was
 * called.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrolio.android.R;

public class OneLineTipsDialog extends Dialog {
    private TextView titleText;
    private TextView tipsText;
    private TextView submitText;
    /**
     * When true, onBackPressed does nothing and the back key leaves the dialog open.
     */
    private boolean backBlocked = false;

    public OneLineTipsDialog(Context context) {
        super(context, R.style.dialog);
        initViews();
        setupWindow();
    }

    private void initViews() {
        setContentView(R.layout.dialog_one_line_tips);
        titleText = (TextView) findViewById(R.id.one_line_title);
        tipsText = (TextView) findViewById(R.id.one_line_tips);
        submitText = (TextView) findViewById(R.id.one_line_submit);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams p = window.getAttributes();
            // Stretches the dialog to the full window width.
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(p);
            // A ColorDrawable with value 0 is fully transparent, so only the layout's own
            // background is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.centerDialogAnim);
    }

    public OneLineTipsDialog setSubmitListener(View.OnClickListener listener) {
        // Only the given listener runs on submit; this class does not dismiss the dialog itself.
        submitText.setOnClickListener(listener);
        return this;
    }

    public OneLineTipsDialog setBackBlocked(boolean blockedBack) {
        this.backBlocked = blockedBack;
        return this;
    }

    public OneLineTipsDialog setTips(String tips) {
        tipsText.setText(tips);
        return this;
    }

    public OneLineTipsDialog setSubmitText(String submitText) {
        this.submitText.setText(submitText);
        return this;
    }

    public OneLineTipsDialog setTipsAlignment(int gravity) {
        // setTipsAlignment and setTipsGravity both set the same gravity on tipsText.
        tipsText.setGravity(gravity);
        return this;
    }

    public OneLineTipsDialog setTipsGravity(int gravity){
        tipsText.setGravity(gravity);
        return this;
    }

    public OneLineTipsDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public OneLineTipsDialog setTitleRes(int titleRes) {
        titleText.setText(titleRes);
        return this;
    }

    public OneLineTipsDialog setTipsRes(int tipsRes) {
        tipsText.setText(tipsRes);
        return this;
    }

    public OneLineTipsDialog setSubmitRes(int submitRes) {
        submitText.setText(submitRes);
        return this;
    }

    @Override
    public void onBackPressed() {
        // Without the block, the base class handles back, which cancels the dialog.
        if (!backBlocked) {
            super.onBackPressed();
        }
    }
}
