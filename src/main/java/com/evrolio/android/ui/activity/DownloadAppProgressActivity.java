/*
 * Shows a full-width download screen that the user cannot cancel. It fetches the new APK named by
 * the AppVersionInfoWrapper passed in, drives a progress bar from the Downloader callbacks, and
 * hands the finished file to the system package installer. start() builds the intent from the
 * application context, and onCreate reads the extra, binds the views and begins the download at
 * once. mGoToInstall links the success callback to onResume: once the installer has been launched,
 * returning here closes the screen. A failed download reopens NewVersionActivity and closes.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.Base64Util;
import com.alibaba.sdk.android.vod.upload.common.utils.MD5;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.Downloader;
import com.evrolio.android.network.result.AppVersionInfoWrapper;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.CustomProgressBar;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.math.BigInteger;

/**
 * 下载app进度条
 */

public class DownloadAppProgressActivity extends FragmentActivity{
    private AppVersionInfoWrapper mAppInfo;

    private CustomProgressBar mProgressBar;

    private TextView mProgressText;

    /**
     * Uses the application context, so FLAG_ACTIVITY_NEW_TASK is required for startActivity
     * outside an activity; the wrapper travels as a Parcelable under "version_info".
     */
    public static void start(AppVersionInfoWrapper appInfo){
        Intent intent = new Intent(EvroLio.application,DownloadAppProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("version_info",appInfo);
        EvroLio.application.startActivity(intent);
    }


    /**
     * Set only after the installer intent is sent; onResume reads it to decide whether to leave
     * this screen.
     */
    private boolean mGoToInstall = false;

    /**
     * Back does nothing, so the screen closes only through the failure path or through onResume
     * after the installer was launched.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_apk_progress);
        // Widens the dialog-style window to the full screen width; the next line stops outside
        // touches from finishing it.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setFinishOnTouchOutside(false);
        getIntentData();
        initView();
        downloadApk();
    }

    private void getIntentData() {
        mAppInfo = getIntent().getParcelableExtra("version_info");
    }

    private void initView() {
        mProgressBar = (CustomProgressBar) findViewById(R.id.progress_bar);
        mProgressText = (TextView) findViewById(R.id.progress_text);

    }

    private void downloadApk(){

        Downloader.download(StringUtils2.getDownloadPath(), mAppInfo.getLatest().getAndroid_download_link(), new Downloader.DownloadCallback() {
            @Override
            public void onSuccess(String downloadPath) {
                // Hashes the downloaded file, parses the hex digest as a BigInteger to get raw
                // bytes, then logs both the hex and the Base64 forms.
                String encoderJsonData = MD5.calculateMD5(new File(downloadPath));
                Logger.debug("downloader", "md5=" + encoderJsonData);
                byte[] data = new BigInteger(encoderJsonData, 16).toByteArray();
                String strEncrypt = Base64Util.encode(data);
                Logger.debug("downloader", "base64=" + strEncrypt);
                if(StringUtils2.isSdkAtLeast(24)){
                    File file = new File(downloadPath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri imageUri = FileProvider.getUriForFile(DownloadAppProgressActivity.this, EvroLio.application.getApplicationInfo().processName + ".fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(imageUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    EvroLio.application.startActivity(intent);
                }else{
                    Logger.debug("downloader", "onSuccess");
                    // Older releases accept a plain file URI for the installer.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(downloadPath)), "application/vnd.android.package-archive");
                    EvroLio.application.startActivity(intent);
                }
                // Set after launch so that onResume, which runs when the user comes back from the
                // installer, finishes this screen.
                mGoToInstall = true;

            }

            @Override
            public void onFailed() {
                UiUtils.showToast(DownloadAppProgressActivity.this, "下载失败，请重新下载");
                // The restart and finish are posted with runOnUiThread, as progress updates are,
                // so they run on the main thread whatever thread Downloader calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("downloader","onFailed");
                        NewVersionActivity.start(mAppInfo);
                        finish();
                    }
                });
            }

            @Override
            public void onStart() {
                Logger.debug("downloader","onStart");
            }

            @Override
            public void onProgress(long current, long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("downloader","progress="+current*1.0f/total*100+"%");
                        // Progress is current/total as a float; e.g. 512 of 2048 gives 0.25 to the
                        // bar and "25%" to the label after the int cast truncates 25.0.
                        mProgressBar.setProgress(current*1.0f/total);
                        mProgressText.setText((int)(current*1.0f/total*100)+"%");
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but acts only after the installer was launched; if the current
        // version's getUseable() is anything but 1, the update screen is shown again before this
        // one finishes.
        if (mGoToInstall) {
            if (mAppInfo.getCurrent().getUseable() != 1) {
                NewVersionActivity.start(mAppInfo);
            }
            finish();
        }
    }
}
