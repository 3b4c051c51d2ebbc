/*
 * Shows an update prompt that lists release notes from an AppVersionInfoWrapper and installs the
 * latest APK. The wrapper comes from the "version_info" extra set by start:
 * getCurrent().getUseable() decides whether the prompt can be dismissed, and getLatest() supplies
 * the notes and the download link. Submit asks Downloader whether the APK is already in the
 * download path; if it is, the package installer is launched, and if not,
 * DownloadAppProgressActivity takes over and this screen closes. When the current version is not
 * usable (useable != 1), pressing back finishes all activities and ends the process.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.ActivityStackManager;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.Downloader;
import com.evrolio.android.network.result.AppVersionInfoWrapper;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

/**
 * Activity: NewVersionActivity
 * Usage: 更新app
 */
public class NewVersionActivity extends FragmentActivity {
    private TextView mSubmit;
    private LinearLayout mVersionInfoContainer;
    private AppVersionInfoWrapper mAppInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        // Read before initView, which uses it for the click handler, the outside-touch rule and
        // the notes.
        mAppInfo = getIntent().getParcelableExtra("version_info");
    }

    private void initView() {
        mVersionInfoContainer = (LinearLayout) findViewById(R.id.version_info_container);
        mSubmit = (TextView) findViewById(R.id.submit_button);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Downloader.checkFileDownloaded(StringUtils2.getDownloadPath(), mAppInfo.getLatest().getAndroid_download_link(), new Downloader.SimpleDownloadCallback() {
                    @Override
                    public void onFailed() {
                        // When no downloaded file is found, the download screen takes over and
                        // this prompt closes.
                        super.onFailed();
                        DownloadAppProgressActivity.start(mAppInfo);
                        NewVersionActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(String path) {
                        super.onSuccess(path);
                        if (StringUtils2.isSdkAtLeast(24)) {
                            File file = new File(path);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            //安装APK
                            Uri apkUri = FileProvider.getUriForFile(NewVersionActivity.this, EvroLio.application.getApplicationInfo().processName + ".fileprovider", file);
                            //对目标应用临时授权该Uri所代表的文件
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Started from the application context, which is why
                            // FLAG_ACTIVITY_NEW_TASK is added in both branches.
                            EvroLio.application.startActivity(intent);
                        } else {
                            Logger.debug("downloader", "onSuccess");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                            EvroLio.application.startActivity(intent);
                        }
                    }
                });
            }
        });
        // A usable current version makes the prompt optional, so a touch outside closes it;
        // otherwise it stays until the user acts.
        if (mAppInfo.getCurrent().getUseable() == 1){
            setFinishOnTouchOutside(true);
        } else {
            setFinishOnTouchOutside(false);
        }
        populateVersionContainer();
    }

    private void populateVersionContainer() {
        // Clears the container first so that calling this again does not duplicate rows.
        mVersionInfoContainer.removeAllViews();
        // Adds one 14 dp text row per description line, with 10 dp top and 16 dp side margins; an
        // empty list adds nothing.
        if (!ListUtils.isEmpty(mAppInfo.getLatest().getDescription())) {
            for (String description : mAppInfo.getLatest().getDescription()) {
                TextView version = new TextView(this);
                version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                version.setTextColor(0XFF3e3e3e);
                version.setText(description);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.topMargin = StringUtils2.dpToPx(10.0F);
                linearLayoutParams.leftMargin = StringUtils2.dpToPx(16.0F);
                linearLayoutParams.rightMargin = StringUtils2.dpToPx(16.0F);
                mVersionInfoContainer.addView(version, linearLayoutParams);
            }
        }
    }


    /**
     * Launches from the application context with NEW_TASK, so it can be called without an
     * activity.
     */
    public static void start(AppVersionInfoWrapper versionInfo) {
        Intent intent = new Intent(EvroLio.application, NewVersionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("version_info", versionInfo);
        EvroLio.application.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // An optional update just closes. Otherwise the update is mandatory: declining it finishes
        // every activity tracked by ActivityStackManager and exits the process with
        // System.exit(0).
        if (mAppInfo.getCurrent().getUseable()==1) {
            finish();
        } else {
            finish();
            ActivityStackManager.getInstance().finishAllActivities();
            System.exit(0);
        }
    }
}
