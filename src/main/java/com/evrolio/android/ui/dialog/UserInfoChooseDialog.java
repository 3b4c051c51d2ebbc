/*
 * A bottom sheet with a choice view and a cancel text. Tapping the choice runs the listener passed
 * to setChooseListener and then closes the sheet. Cancel and outside taps only close it.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evrolio.android.R;

public class UserInfoChooseDialog extends Dialog {
    private View cancelText;
    private View chooseBg;
    /**
     * Called without a null check, so it must be set before the choice view is tapped.
     */
    private View.OnClickListener chooseListener;

    public UserInfoChooseDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_user_info_bg);
        Window window = getWindow();
        setCanceledOnTouchOutside(true);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Width and gravity are written straight into the window's attribute object, so the
            // sheet spans the full width at the bottom.
            window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getAttributes().gravity = Gravity.BOTTOM;

        }
        window.setWindowAnimations(R.style.bottomDialogAnim);
        initViews();
    }

    private void initViews() {
        chooseBg = findViewById(R.id.choose_bg);
        cancelText = findViewById(R.id.cancel_text);
        chooseBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs before the dialog is dismissed.
                chooseListener.onClick(view);
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoChooseDialog.this.dismiss();
            }
        });
    }

    public void setChooseListener(View.OnClickListener chooseListener) {
        this.chooseListener = chooseListener;
    }
}
