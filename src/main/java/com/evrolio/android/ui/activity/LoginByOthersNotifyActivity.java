/*
 * A dialog-style activity shows a tip passed in the intent. For type 1 (logout by another device)
 * it clears AccountManager's stored notification and offers a way to log in again. start launches
 * it from the application context with no history. mHandled records whether the user answered
 * through confirm, cancel or back. If it stops without an answer, onStop raises AccountManager's
 * logout-by-other-device flag again and saves the tip; onStart clears that flag. For type 1,
 * finish opens the home tab of HomeActivity, unless confirm was pressed, which opens
 * NewLoginActivity instead.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.app.Notification;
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
import com.evrolio.android.util.Logger;

public class LoginByOthersNotifyActivity extends Activity {
    public static final int TYPE_LOGOUT_BY_OTHER_DEVICE = 1;
    /**
     * 记录最近一次退出的时间
     */
    public static long finishTime = 0;
    private TextView mCancelText;
    private String mTips;
    private int mType;
    private TextView mTipsText;
    private TextView mConfirmText;
    private TextView mTitleText;
    /**
     * Set only by the confirm button; finish reads it to skip opening HomeActivity.
     */
    private boolean mIsFinishBySubmit = false;

    /**
     * Becomes true on confirm, cancel or back; onStop checks it.
     */
    private boolean mHandled = false;

    private void getIntentData() {
        mTips = getIntent().getStringExtra("tips_text");
        mType = getIntent().getIntExtra("dialog_type", 0);
        //退出登录，需要取消通知
        if (mType == TYPE_LOGOUT_BY_OTHER_DEVICE) {
            // The notification is cancelled only when AccountManager still holds one, and its
            // reference is then dropped; the logout flag is cleared either way.
            if (AccountManager.getInstance().getNotification() != null) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(4369);
                AccountManager.getInstance().setNotification((Notification) null);
            }
            AccountManager.getInstance().setLogoutByOtherDevice(false);
        }
    }

    private void initView() {
        // Stretches the dialog window to full width.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mTitleText = (TextView) findViewById(R.id.one_line_title);
        mTipsText = (TextView) findViewById(R.id.one_line_tips);
        mConfirmText = (TextView) findViewById(R.id.confirm_text);
        mCancelText = (TextView) findViewById(R.id.cancel_text);
        mTitleText.setText(R.string.tips_string);
        mTipsText.setText(mTips);
        mConfirmText.setText(R.string.confirm_string);
        //退出登录需要重新登录
        mConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandled = true;
                if (mType == TYPE_LOGOUT_BY_OTHER_DEVICE) {
                    // Only type 1 opens the login screen; other types just close.
                    NewLoginActivity.start(LoginByOthersNotifyActivity.this, true, 4097);
                }
                // Must be set before finish(), which reads it.
                mIsFinishBySubmit = true;
                finish();
            }
        });
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandled = true;
                finish();
            }
        });
    }

    public static void start(String tips, int type) {
        Intent intent = new Intent(EvroLio.application, LoginByOthersNotifyActivity.class);
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity; NO_HISTORY removes it once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("tips_text", tips);
        intent.putExtra("dialog_type", type);
        EvroLio.application.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate," + this);
        setContentView(R.layout.activity_login_by_others_notify);
        getIntentData();
        // Touches outside the dialog do not close it.
        setFinishOnTouchOutside(false);
        initView();
    }

    private final String TAG = "LoginByOthersNotifyActivity";

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy," + this);
        // onStop records the same time, so finishTime holds whichever ran last.
        finishTime = System.currentTimeMillis();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // For type 1, every finish except through confirm, such as cancel or back, opens the home
        // tab.
        if (mType == TYPE_LOGOUT_BY_OTHER_DEVICE) {
            //只有退出登录的且不是通过确认按钮结束的界面才跳转到首页
            if (!mIsFinishBySubmit) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
                startActivity(intent);
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        mHandled = true;
        super.onBackPressed();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart," + this);
        // Clears the flag each time the dialog becomes visible.
        if (AccountManager.getInstance().isLogoutByOtherDevice()) {
            AccountManager.getInstance().setLogoutByOtherDevice(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop," + this);
        finishTime = System.currentTimeMillis();
        // Leaving without an answer, for instance by moving to another app, raises the flag again
        // and stores the tip through setPushTarget.
        if (!mHandled) {
            AccountManager.getInstance().setLogoutByOtherDevice(true);
            AccountManager.getInstance().setPushTarget(mTips);
        }
    }
}
