/*
 * Dialog with a tips line and two choices, saving or not saving a draft. Views are bound in the
 * constructor, so the tips and both listeners can be set before show. The dialog adds no behavior,
 * including dismiss, to either choice.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.UiUtils;

public class SaveDraftDialog extends Dialog {


    private TextView saveDraftText;
    private TextView notSaveDraftText;

    private TextView saveTipsText;

    public SaveDraftDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_save_draft);
        bindViews();
    }

    private void bindViews() {
        saveDraftText = (TextView) findViewById(R.id.save_draft);
        notSaveDraftText = (TextView) findViewById(R.id.not_save_draft);
        saveTipsText = (TextView) findViewById(R.id.save_tips);
    }

    public void setSaveDraftListener(View.OnClickListener listener) {
        saveDraftText.setOnClickListener(listener);
    }

    public void setTips(String tips) {
        saveTipsText.setText(tips);
    }

    public void setNotSaveDraftListener(View.OnClickListener listener) {
        notSaveDraftText.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent window setup runs on the first show.
        UiUtils.setupTransparentDialog(this);
    }

}
