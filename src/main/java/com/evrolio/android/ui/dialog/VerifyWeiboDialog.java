/*
 * Bottom sheet with check, unbind and cancel actions, with all handlers wired in the constructor.
 * The check and unbind handlers call the caller's listener with the clicked view and then dismiss.
 * Cancel only dismisses. Both listeners are read at click time, so each must be set before its
 * view is tapped.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrolio.android.R;

public class VerifyWeiboDialog extends Dialog {

    private View checkWeiboView;
    private View unbindWeiboView;
    private View cancelView;

    private View.OnClickListener checkListener;
    private View.OnClickListener unbindListener;

    public VerifyWeiboDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_verify_weibo);
        Window w = getWindow();
        // Touching outside cancels the sheet without calling either listener.
        setCanceledOnTouchOutside(true);
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Writing into the attribute object in place gives a full-width sheet at the bottom.
            w.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            w.getAttributes().gravity = Gravity.BOTTOM;
        }
        w.setWindowAnimations(R.style.bottomDialogAnim);
        bindViews();
    }

    private void bindViews() {
        checkWeiboView = findViewById(R.id.check_weibo);
        unbindWeiboView = findViewById(R.id.unbind_weibo);
        cancelView = findViewById(R.id.cancel_text);
        checkWeiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing.
                checkListener.onClick(v);
                dismiss();
            }
        });
        unbindWeiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindListener.onClick(v);
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCheckListener(View.OnClickListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setUnbindListener(View.OnClickListener unbindListener) {
        this.unbindListener = unbindListener;
    }
}
