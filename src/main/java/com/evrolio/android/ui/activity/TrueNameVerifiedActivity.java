/*
 * Shows a fixed confirmation screen, titled as real-name verification finished, with a back icon
 * that closes it.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class TrueNameVerifiedActivity extends BaseTitleActivity {

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.true_name_verify_finished);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_true_name_verified);
        setTitle();
    }
}
