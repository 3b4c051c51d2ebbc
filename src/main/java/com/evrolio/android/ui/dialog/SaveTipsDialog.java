/*
 * Two-choice dialog whose clicks are handled entirely by the caller's listeners, and neither view
 * dismisses on its own. Views are bound in the constructor, so the listeners can be set before
 * show.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.UiUtils;

public class SaveTipsDialog extends Dialog {


    private View notSaveDraftView;
    private View cancelSaveDraftView;

    public SaveTipsDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_save_tips);
        bindViews();
    }

    private void bindViews() {
        notSaveDraftView = findViewById(R.id.cancel_save_draft);
        cancelSaveDraftView = findViewById(R.id.not_save_draft);
    }

    /**
     * Attaches to the view whose id is not_save_draft.
     */
    public void setNotSaveDraftListener(View.OnClickListener listener) {
        cancelSaveDraftView.setOnClickListener(listener);
    }

    /**
     * Attaches to the view whose id is cancel_save_draft.
     */
    public void setCancelSaveDraftListener(View.OnClickListener listener) {
        notSaveDraftView.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupTransparentDialog(this);
    }

}
