/*
 * Shows the user agreement layout under a title bar whose back icon finishes the activity; start
 * launches it from any Context.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class UserAgreementActivity extends BaseTitleActivity {

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        // The title text is a fixed literal here, not a string resource.
        setLeftText("用户协议");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        setTitle();
    }
}
