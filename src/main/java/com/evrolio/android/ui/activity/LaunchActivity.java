/*
 * Shows a launch screen that, one second after start, either opens a guide pager (when the flag
 * for the current app version is unset) or starts HomeActivity. A single Runnable drives both
 * paths. getAllNeedPermissions cancels its pending post whenever it must request a permission, and
 * onRequestPermissionsResult posts it again once the user answers. mHasPaused and canShowHomePage
 * put off the home-page start when the runnable fires while the activity is paused, and onResume
 * then performs it. The guide flag and the permission-asked flag live in the same preferences
 * store.
 */
package com.evrolio.android.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.adapter.pager.GuidePagerAdapter;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {

    /**
     * Stored with no version suffix, unlike the guide key, so once set it stays set across app
     * versions.
     */
    private static final String SP_KEY_HAS_ASK_FOR_PERMISSIONS = "has_ask_for_permissions";
    //SP_KEY_PREFIX_HAS_SHOW_GUIDE_PAGE是否显示过引导页
    private static final String SP_KEY_PREFIX_HAS_SHOW_GUIDE_PAGE = "has_show_guide_page";
    /**
     * Built during construction on the main thread, so every post of mRunnable runs there.
     */
    private Handler mHandler = new Handler();
    private boolean mShouldFinish = false;
    /**
     * Loaded once by getHasShowGuidePage in onCreate; both the runnable and
     * onRequestPermissionsResult branch on it.
     */
    private boolean mHasShowGuidePage = false;
    private GuidePagerAdapter mAdapter;
    private LinearLayout mGuideTab;
    private ViewPager mGuidePager;
    /**
     * Set when the runnable wants the home page but the activity is paused; onResume consumes and
     * clears it.
     */
    private boolean canShowHomePage = false;

    /**
     * 首先判断是否第一次进入，如果第一次进入，那么显示引导页，
     * 如果否，那么进入首页
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mHasShowGuidePage) {
                showGuidePage();
            } else {
                // Starting an activity while paused is put off: the flag is raised and onResume
                // starts HomeActivity instead.
                if (!mHasPaused) {
                    goToHomePage();
                } else {
                    canShowHomePage = true;
                }
                Logger.debug("launch_page", "runnable");
            }
        }
    };
    /**
     * True between onPause and the next onResume.
     */
    private boolean mHasPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // A ColorDrawable of 0 is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // When this activity is not the root of its task it finishes at once, and no runnable is
        // posted and no permission is asked.
        if (!isTaskRoot()) {
            finish();
        } else {
            mStatusBarSetter = ImmersiveStatusBar.create(this);
            mStatusBarSetter.apply();
            fixFocusedViewLeak(EvroLio.application);
            // Must run before the post so the runnable and the permission callback see the stored
            // flag.
            getHasShowGuidePage();
            // Posted before the permission check; if a request is needed, getAllNeedPermissions
            // removes it again.
            mHandler.postDelayed(mRunnable, 1000);
            getAllNeedPermissions();
        }
    }

    /**
     * LaunchActivity is not finished here, so it stays beneath HomeActivity.
     */
    private void goToHomePage() {
        startActivity(new Intent(LaunchActivity.this, HomeActivity.class));
    }

    private void getHasShowGuidePage() {
        Preferences preferences = PreferencesFactory.createPreferences("xuangshangbei");
        // The key is the prefix plus StringUtils2.getAppVersion(), so a new version value finds no
        // entry, defaults to false and shows the guide again.
        mHasShowGuidePage = preferences.getBoolean(SP_KEY_PREFIX_HAS_SHOW_GUIDE_PAGE + StringUtils2.getAppVersion(), false);
    }

    private void saveHasShowGuidePage() {
        Preferences preferences = PreferencesFactory.createPreferences("xuangshangbei");
        preferences.putBoolean(SP_KEY_PREFIX_HAS_SHOW_GUIDE_PAGE + StringUtils2.getAppVersion(), true);
    }

    /**
     * 申请读取手机状态和本地存储的权限
     */
    public void getAllNeedPermissions() {
        Preferences preferences = PreferencesFactory.createPreferences("xuangshangbei");
        // This local reads the permission-asked key, not the guide key.
        boolean hasShowGuidePage = preferences.getBoolean(SP_KEY_HAS_ASK_FOR_PERMISSIONS, false);
        List<String> permissionList = new ArrayList<String>();
        // Phone state is checked only while the asked flag is unset. The flag is written whether
        // or not a request follows, so later launches skip this block.
        if (!hasShowGuidePage) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
                // With the runnable removed, navigation waits for onRequestPermissionsResult.
                mHandler.removeCallbacks(mRunnable);
            }
            preferences.putBoolean(SP_KEY_HAS_ASK_FOR_PERMISSIONS, true);
        }
        // Runs on every launch. When it adds a permission, the result handler later finds
        // WRITE_EXTERNAL_STORAGE among the answers.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            mHandler.removeCallbacks(mRunnable);
        }
        // When nothing is needed the runnable stays posted and fires after the one-second delay.
        if (permissionList.size() > 0) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // Request code 2 matches the only handled case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 2);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // With empty results the runnable is not reposted, so the launch screen stays as
                // it is.
                if (grantResults.length == 0) {
                    break;
                }
                // Stays true when only phone state was requested; the runnable is then posted
                // whatever the answer was.
                boolean finishFlag = true;
                for (int index = 0; index < permissions.length; index++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[index])) {
                        finishFlag = false;
                        // The length check guards against a result array shorter than the
                        // permission array.
                        if (grantResults.length > index && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            // Both branches run the runnable next, which then picks the guide or
                            // the home page.
                            if (mHasShowGuidePage) {
                                mHandler.postDelayed(mRunnable, 1);
                            } else {
                                mHandler.post(mRunnable);
                            }
                        } else {
                            // When storage is denied, the runnable is never reposted; the dialog's
                            // two buttons both end the activity.
                            createSetPermissionDialog().show();
                        }
                        break;
                    }
                }
                if (finishFlag) {
                    mHandler.post(mRunnable);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built fresh on each denial and kept open against outside taps; each button dismisses it and
     * finishes this activity.
     */
    private Dialog createSetPermissionDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_need_storage_permission);
        UiUtils.setFullWidthDialog(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        TextView cancel = (TextView) dialog.findViewById(R.id.confirm_cancel);
        TextView goSet = (TextView) dialog.findViewById(R.id.go_set);
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
        goSet.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // This action string is the system settings screen that lists
                        // applications.
                        intent.setAction("android.settings.APPLICATION_SETTINGS");
                        startActivity(intent);
                        finish();
                    }
                });
        return dialog;
    }

    private void showGuidePage() {
        Logger.debug("launch_page", "showGuidePage");
        mGuideTab = (LinearLayout) findViewById(R.id.guide_page_tab_container);
        mGuideTab.setVisibility(View.VISIBLE);
        mGuidePager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new GuidePagerAdapter();
        mGuidePager.setAdapter(mAdapter);
        mGuidePager.setVisibility(View.VISIBLE);
        // Keeps up to three pages on each side of the current one alive.
        mGuidePager.setOffscreenPageLimit(3);
        // Must come before setSelectedTab, which returns early while the container has no
        // children.
        populateGuideTab();
        setSelectedTab(0);
        mGuidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTab(position);
            }

            @Override
            public void onPageScrolled(int state, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        // The start button only saves the version-scoped flag.
        mAdapter.setOnStartClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveHasShowGuidePage();
                        Logger.debug("launch_page", "hasSHowGuidePage");
                    }
                });
    }

    /**
     * Selects only the child at position and clears the rest; a position out of range clears them
     * all.
     */
    private void setSelectedTab(int position) {
        if (mGuideTab.getChildCount() <= 0) {
            return;
        }
        for (int index = 0; index < mGuideTab.getChildCount(); index++) {
            View tab = mGuideTab.getChildAt(index);
            if (index == position) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
    }

    private void populateGuideTab() {
        // Guards against adding a second set of indicators if called again.
        if (mGuideTab.getChildCount() > 0) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            ImageView tab = new ImageView(this);
            tab.setImageResource(R.drawable.guide_page_tab_selector);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the gaps between the four indicators get an 8 dp margin; the last one, index 3,
            // gets none.
            if (i != 3) {
                lp.rightMargin = StringUtils2.dpToPx(8.0F);
            }
            mGuideTab.addView(tab, lp);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHasPaused = true;
        Logger.debug("launch_page", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHasPaused = false;
        // Performs the home-page start that the runnable put off while paused.
        if (canShowHomePage) {
            goToHomePage();
            canShowHomePage = false;
        }
    }
}
