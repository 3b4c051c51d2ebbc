/*
 * Keeps one batch image upload running in a started service. A start command with a non-empty
 * "selected_images" list swaps in a new BatchUploader, and an empty list clears it.
 * ImageUploadBinder reads that same field on every call, so bound clients always see the uploader
 * from the most recent start command.
 */
package com.evrolio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evrolio.android.oss.BatchUploader;
import com.evrolio.android.ui.util.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds a single BatchUploader. ImageUploadBinder lets bound clients read its state and control
 * it.
 */
public class UploadServiceImageService extends Service {

    /**
     * Shared by onStartCommand, which writes it, and ImageUploadBinder, which reads it.
     */
    private BatchUploader uploader;

    @Override
    public IBinder onBind(Intent intent) {
        return new ImageUploadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart; the current uploader is left as it was.
        if (intent == null) {
            return START_STICKY;
        }
        ArrayList<String> imageList = intent.getStringArrayListExtra("selected_images");
        // Only an uploader that is not paused is cancelled before the field is overwritten.
        if (uploader != null) {
            if (!uploader.isPaused()) {
                uploader.cancelAll();
            }
        }
        if (!ListUtils.isEmpty(imageList)) {
            uploader = new BatchUploader();
            uploader.start2(imageList);
        } else {
            // With no uploader, isFinished returns true and getUploadedImages returns null.
            uploader = null;
        }
        return START_STICKY;
    }

    public class ImageUploadBinder extends Binder {

        public boolean isFinished() {
            // Also true when no upload was ever started.
            return uploader == null || uploader.isFinished();
        }

        public LinkedHashMap<String, String> getUploadedImages() {
            return uploader == null ? null : uploader.getUploadedUrls();
        }

        public void cancelUpload() {
            if (uploader != null) {
                uploader.cancelAll();
            }
        }

        public void pauseUpload() {
            if (uploader != null) {
                uploader.resume();
            }
        }

        public int getProgress() {
            return uploader == null ? 0 : uploader.getTotalCount();
        }

        public boolean isUploading() {
            return uploader == null || uploader.isPaused();
        }
    }
}
