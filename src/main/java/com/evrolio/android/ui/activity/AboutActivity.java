/*
 * Shows the app's about screen: the installed version name, plus three rows that open the version
 * notes, the business cooperation page and the invite-friend screen. onCreate sets the layout
 * first, because initView looks up its views with findViewById and would get null without it. The
 * invite row is shown only to a logged-in user.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.util.StringUtils2;

/**
 * 关于我们
 */

public class AboutActivity extends BaseTitleActivity {
    private TextView mVersionInfo;
    private View mVersionInfoContainer;
    private View mCooperationContainer;
    private View mInviteFriendContainer;
    private View mInviteFriendDivider;

    private void initView() {
        mVersionInfo = (TextView) findViewById(R.id.version_info);
        mVersionInfoContainer = findViewById(R.id.version_info_container);
        mVersionInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes URL is the fixed intro address with the current version appended, so
                // each release opens its own notes page.
                WebActivity.start(AboutActivity.this, UrlManager.VERSION_INTRO_URL + StringUtils2.getVersion());
            }
        });
        mCooperationContainer = findViewById(R.id.cooperation_container);
        mCooperationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(AboutActivity.this, UrlManager.BUSINESS_COOPERATION_URL);
            }
        });
        mInviteFriendContainer = findViewById(R.id.invite_friend_container);
        mInviteFriendDivider = findViewById(R.id.invite_friend_divider);
        mInviteFriendContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteFriendActivity.start(AboutActivity.this, false, false);
            }
        });
        // Login state is read once, at creation, so a user who logs in while this screen is open
        // still has the invite row and its divider hidden.
        if (!UserManager.getInstance().isLoggedIn()) {
            mInviteFriendContainer.setVisibility(View.GONE);
            mInviteFriendDivider.setVisibility(View.GONE);
        }
        PackageManager packageManager = getPackageManager();
        try {
            // Flag 0 asks only for basic package data, which is enough to read versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            mVersionInfo.setText(String.format(getResources().getString(R.string.about_us_app_version), version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mVersionInfo.setText("示例应用Android版");
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("关于我们");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle();
        initView();
    }


    /**
     * Starts the screen with an empty intent; it reads no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
}
