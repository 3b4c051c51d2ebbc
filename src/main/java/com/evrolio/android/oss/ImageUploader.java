/*
 * Uploads queued images from its own thread, with two uploads in flight at most, and fixes the
 * size limit, bucket choice and key prefix at construction. Callers add UploadTask objects through
 * enqueue. run takes a permit and a task, decodes, rotates and JPEG-encodes the image, and passes
 * the bytes to OssManager.uploadBytes. The task's own callbacks receive progress, the result and
 * the created OSS task, and each result returns the permit that run took.
 */
package com.evrolio.android.oss;

import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ImageUploader extends Thread {
    /**
     * Holds up to 30 waiting tasks; enqueue blocks beyond that.
     */
    private BlockingQueue<UploadTask> uploadQueue = new ArrayBlockingQueue<>(30);
    /**
     * Two slots, filled at the start of run, limit the uploads in flight to two.
     */
    private BlockingQueue<Integer> permits = new ArrayBlockingQueue<>(2);
    private volatile boolean stopped = false;
    /**
     * Passed to ImageUtil.decodeSampledFileFit as its size argument.
     */
    private int maxDimension = 1440;
    private boolean privateBucket = false;
    /**
     * Placed in front of the epoch seconds and the generated name in every object key.
     */
    private final String keyPrefix;


    public ImageUploader(int maxDimension, boolean privateBucket, String keyPrefix) {
        this.maxDimension = maxDimension;
        this.privateBucket = privateBucket;
        this.keyPrefix = keyPrefix;
    }

    /**
     * Read only at the top of the run loop; an upload already started still completes and reports.
     */
    public void requestStop() {
        this.stopped = true;
    }

    /**
     * Removes the first waiting task whose image path equals the given one; a task already taken
     * by run is not affected, and no callback hears of the removal.
     */
    public void cancelUpload(UploadImage image) {
        Iterator<UploadTask> it = uploadQueue.iterator();
        UploadTask cancelImage = null;
        while (it.hasNext()) {
            UploadTask u = it.next();
            if (u.image != null && u.image.getPath() != null && u.image.getPath().equals(image.getPath())) {
                cancelImage = u;
                break;
            }
        }
        if (cancelImage != null) {
            uploadQueue.remove(cancelImage);
        }
    }

    /**
     * Blocks while 30 tasks are queued; if interrupted, the task is not queued.
     */
    public void enqueue(UploadTask task) {
        try {
            uploadQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // Without these two permits the first take below would block forever.
            permits.put(0);
            permits.put(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while (!stopped) {
            try {
                // With nothing queued the loop goes round again without taking a permit, so a stop
                // request is seen even while idle.
                if (uploadQueue.size()==0){
                    continue;
                }
                // Permit before task: a third image is not decoded until one of the two running
                // uploads reports.
                permits.take();
                final UploadTask task = uploadQueue.take();
                Logger.debug("honor-image","upload_image:"+task.image.getPath());
                Bitmap bitmap = ImageUtil.decodeSampledFileFit(task.image.getPath(), maxDimension);
                // An image that cannot be decoded fails at once and hands back its permit itself,
                // since no upload callback will do it.
                if (bitmap == null) {
                    task.resultCallback.onFailure2();
                    permits.put(0);
                    continue;
                }
                int rotate = ImageUtil.readExifRotation(task.image.getPath());
                if (rotate != 0) {
                    bitmap = ImageUtil.rotate(bitmap, rotate);
                }
                byte[] imgBytes = ImageUtil.toJpegBytes(bitmap);
                bitmap.recycle();

                // With keyPrefix p/ at 5,250 ms since the epoch the key is p/5/ followed by the
                // generated name.
                String objectKey = keyPrefix + System.currentTimeMillis() / 1000 + "/" + OssManager.getInstance().generateObjectKey();
                OssManager.getInstance().uploadBytes(privateBucket, imgBytes, objectKey, new OSSProgressCallback() {
                    public void reportProgress(PutObjectRequest request, long l, long l1) {
                        task.progressCallback.onProgress(request,l,l1);
                    }

                    @Override
                    public void onProgress(Object o, long l, long l1) {
                        // The SDK passes an untyped object; it is cast to the request and
                        // forwarded to the task's progress callback.
                        reportProgress((PutObjectRequest)o,l,l1);
                    }
                }, new OssManager.UploadCallback() {
                    @Override
                    public void onFailure2() {
                        // Both outcomes tell the task first, then return the permit that lets the
                        // next upload start.
                        task.resultCallback.onFailure2();
                        try {
                            permits.put(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess2(String url) {
                        task.resultCallback.onSuccess2(url);
                        try {
                            permits.put(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }, new OssManager.TaskCallback() {
                    @Override
                    public void onTaskCreated(OSSAsyncTask uploadTask) {
                        // Hands the OSS task to the caller, who can use it to cancel the upload.
                        task.taskCallback.onTaskCreated(uploadTask);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * An image plus the callbacks for its progress, result and created OSS task; the outer class
     * reads its fields directly.
     */
    public static class UploadTask {
        private UploadImage image;
        private OSSProgressCallback progressCallback;
        private OssManager.UploadCallback resultCallback;
        private OssManager.TaskCallback taskCallback;

        public UploadTask(UploadImage image, OSSProgressCallback progressCallback, OssManager.UploadCallback resultCallback, OssManager.TaskCallback taskCallback) {
            this.image = image;
            this.progressCallback = progressCallback;
            this.resultCallback = resultCallback;
            this.taskCallback = taskCallback;
        }
    }


}
