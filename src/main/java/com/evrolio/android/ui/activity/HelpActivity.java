/*
 * Shows the static help layout under a title bar labelled 使用帮助 whose icon closes the activity.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class HelpActivity extends BaseTitleActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle();
    }

    /**
     * A private no-argument helper, so it sits beside Activity's own setTitle overloads without
     * replacing them.
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("使用帮助");
    }
}
