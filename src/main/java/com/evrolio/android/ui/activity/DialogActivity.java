/*
 * Shows a one-button tips dialog as an activity, launched through the application context in a new
 * task and kept out of history. For the other-device logout type it clears the stored notification
 * and the logout flag when it is created. Confirm opens the login screen; any other way of closing
 * sends the user to HomeActivity through the overridden finish.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.login.AccountManager;

public class DialogActivity extends Activity {
    private TextView mTitleText;
    private TextView mTipsText;
    private TextView mSubmitText;

    /**
     * Set by the confirm button before finish, so the overridden finish can tell a confirm apart
     * from a back press or an outside touch.
     */
    private boolean mIsFinishBySubmit = false;

    private String mTips;
    private int mType;

    /**
     * Starting from the application context, which is not an activity, needs
     * FLAG_ACTIVITY_NEW_TASK. NO_HISTORY removes the dialog once the user leaves it.
     */
    public static void start(String tips, int dialogType) {
        Intent intent = new Intent(EvroLio.application, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("tips_text", tips);
        intent.putExtra("dialog_type", dialogType);
        EvroLio.application.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // An outside touch closes the dialog through finish, so it also ends up at HomeActivity.
        setFinishOnTouchOutside(true);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        mTips = getIntent().getStringExtra("tips_text");
        mType = getIntent().getIntExtra("dialog_type", 0);
        // Only for the other-device logout type. It cancels notification 4369 and clears the
        // stored notification if one is stored, and always resets the logout-by-other-device flag.
        if (mType == TYPE_LOGOUT_BY_OTHER_DEVICE) {
            if (AccountManager.getInstance().getNotification() != null) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(4369);
                AccountManager.getInstance().setNotification(null);
            }
            AccountManager.getInstance().setLogoutByOtherDevice(false);
        }
    }

    private void initView() {
        // Stretches the dialog window to the full screen width.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mTitleText = (TextView) findViewById(R.id.one_line_title);
        mTipsText = (TextView) findViewById(R.id.one_line_tips);
        mSubmitText = (TextView) findViewById(R.id.one_line_submit);
        mTitleText.setText(R.string.tips_string);
        mTipsText.setText(mTips);
        mSubmitText.setText(R.string.confirm_string);
        mSubmitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType == TYPE_LOGOUT_BY_OTHER_DEVICE) {
                    NewLoginActivity.start(DialogActivity.this, true, -1);
                } else {
                    NewLoginActivity.start(DialogActivity.this, true, -1);
                }
                // Must be set before finish, so that finish skips opening HomeActivity.
                mIsFinishBySubmit = true;
                finish();
            }
        });
    }

    /**
     * Any close other than the confirm button (back key, outside touch) opens HomeActivity. It
     * passes TAB_HOME for other-device logout and TAB_USER_CENTER for every other type. Confirm
     * skips this and opens the login screen instead.
     */
    @Override
    public void finish() {
        if (mType == TYPE_LOGOUT_BY_OTHER_DEVICE && !mIsFinishBySubmit) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
            startActivity(intent);
        } else {
            if (!mIsFinishBySubmit) {

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_USER_CENTER);
                startActivity(intent);
            }
        }
        // Reached on every path, so the activity closes whichever screen was started.
        super.finish();
    }

    public static final int TYPE_LOGOUT_BY_OTHER_DEVICE = 1;
}
