/*
 * Runs a batch image upload that is not tied to any activity. Each start command carrying a
 * "selected_images" list replaces the current BatchUploader, and bound clients read or cancel it
 * through the binder. The binder keeps no state of its own and reads the same field, so every call
 * sees the uploader left by the latest start command, or null.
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
 * Started service holding one BatchUploader at a time. Bound clients query and control it through
 * DetailImageUploadBinder.
 */
public class UploadServiceDetailImageService extends Service {

    /**
     * Replaced on each start command, or set to null when that command's list is empty.
     */
    private BatchUploader uploader;

    @Override
    public IBinder onBind(Intent intent) {
        return new DetailImageUploadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system redelivers a null intent, and the current uploader is
        // kept unchanged.
        if (intent == null) {
            return START_STICKY;
        }
        ArrayList<String> imageList = intent.getStringArrayListExtra("selected_images");
        // A running uploader is cancelled before it is replaced, while a paused one is dropped
        // without a cancel call.
        if (uploader != null) {
            if (!uploader.isPaused()) {
                uploader.cancelAll();
            }
        }
        if (!ListUtils.isEmpty(imageList)) {
            uploader = new BatchUploader();
            uploader.start2(imageList);
        } else {
            // Clearing the field makes the binder report the upload as finished, with no uploaded
            // images.
            uploader = null;
        }
        return START_STICKY;
    }

    public class DetailImageUploadBinder extends Binder {

        public boolean isFinished() {
            return uploader == null || uploader.isFinished();
        }

        public LinkedHashMap<String, String> getUploadedImages() {
            // Null means no upload exists; otherwise the map comes straight from the uploader.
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
