/*
 * Uploads a list of local image files to the public bucket, four at a time at most, and records
 * the object key each one gets. start2 starts a feeder thread that supplies four permits and
 * queues the pending paths. An UploadWorker thread takes a permit and a path, decodes, rotates and
 * JPEG-encodes the image, and hands the bytes to OssManager. Results come back through
 * uploadListener: a failure queues the path and a permit again, and a success stores the key,
 * lowers pendingCount and returns the permit. pendingCount, pendingPaths, tasks and uploadedUrls
 * are shared across these threads and changed under lock.
 */
package com.evrolio.android.oss;

import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 图片批量上传
 */
public class BatchUploader {

    /**
     * Paths waiting for the worker; put blocks once 30 are queued, so the feeder thread waits for
     * the worker to drain them.
     */
    private BlockingQueue<String> pathQueue = new ArrayBlockingQueue<>(30);
    /**
     * Used as a counting semaphore, where each queued 0 is one free upload slot; the worker takes
     * one before each path, and each finished, retried or skipped path puts one back.
     */
    private BlockingQueue<Integer> permits = new ArrayBlockingQueue<>(4);
    /**
     * Paths not yet uploaded or skipped; kept across calls to start2, so a later call carries on
     * with the leftovers.
     */
    private List<String> pendingPaths;
    private volatile int pendingCount;
    /**
     * Every OSS task created so far, kept so cancelAll can cancel those still running.
     */
    private List<OSSAsyncTask> tasks;
    private final Object lock = new Object();
    private volatile boolean paused = false;
    private UploadWorker worker;
    private ArrayList<String> paths;
    /**
     * Local path mapped to the object key reported by OssManager, in completion order.
     */
    private LinkedHashMap<String, String> uploadedUrls;

    private OssManager.UploadListener uploadListener = new OssManager.UploadListener() {
        @Override
        public void onRetry(String path) {
            try {
                // The failed path goes back on the queue together with a fresh permit, so the
                // worker will pick it up again.
                pathQueue.put(path);
                permits.put(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUploaded(String path, String url) {
            synchronized (lock) {
                uploadedUrls.put(path,url);
                pendingCount--;
                Logger.debug("upload_image",pendingCount+"");
                pendingPaths.remove(path);
                // The worker may be blocked in take; the interrupt wakes it, the
                // InterruptedException is caught, and the loop condition then ends the thread.
                if (pendingCount == 0 && worker != null) {
                    worker.interrupt();
                }
            }
            try {
                // Returned outside the lock because put blocks while the queue already holds four
                // permits.
                permits.put(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    public void cancelAll() {
        // paused only feeds isPaused and is cleared again by resume.
        paused = true;
        // The worker reads its stop flag only at the top of its loop, so a take that is already
        // waiting keeps waiting.
        if (worker != null) {
            worker.requestStop();
        }
        synchronized (lock) {
            if (!ListUtils.isEmpty(tasks)) {
                for (OSSAsyncTask t : tasks) {
                    if (t != null && !t.isCompleted()) {
                        if (!t.isCompleted())
                            t.cancel();
                    }
                }
            }
        }
    }

    public void start2(ArrayList<String> theImages) {
        paths = theImages;
        // Only the first call copies the input; later calls keep the earlier pending list, tasks
        // and results and only recount.
        if (pendingPaths == null) {
            pendingPaths = (List<String>) paths.clone();
            tasks = new ArrayList<>();
            uploadedUrls = new LinkedHashMap<>();
        }
        pendingCount = pendingPaths.size();
        // Runs apart from the caller because both kinds of put can block.
        new Thread() {
            @Override
            public void run() {
                try {
                    permits.put(0);
                    permits.put(0);
                    permits.put(0);
                    permits.put(0);
                    List<String> snapshot;
                    // Copied under lock because callbacks remove finished paths from pendingPaths
                    // meanwhile.
                    synchronized (lock) {
                        snapshot = new ArrayList<>(pendingPaths);
                    }
                    for (String p : snapshot) {
                        pathQueue.put(p);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();

        worker = new UploadWorker();
        worker.start();
    }

    public void resume() {
        paused = false;
        // The queues are not refilled here, so the new worker uses whatever permits and paths are
        // still queued.
        if (pendingCount > 0) {
            worker = new UploadWorker();
            worker.start();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFinished() {
        // True only once both the counter and the list are empty; each success or skipped file
        // lowers both under lock.
        return pendingCount == 0 && pendingPaths.size() == 0;
    }

    public int getTotalCount() {
        // The current input list plus uploaded paths that are not in it. A path found in both is
        // counted once.
        int total = paths == null ? 0 : paths.size();
        if (uploadedUrls != null) {
            synchronized (lock) {
                for (String p : uploadedUrls.keySet()) {
                    if (paths == null || !paths.contains(p)) {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    public LinkedHashMap<String, String> getUploadedUrls() {
        // Returns the live map, which is null until start2 has run.
        return uploadedUrls;
    }

    /**
     * Consumer thread that starts uploads asynchronously and does not wait for them, so up to four
     * run at once.
     */
    private class UploadWorker extends Thread {

        private volatile boolean stopped = false;

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            while (!stopped && pendingCount > 0 && pendingPaths.size()>0) {
                try {
                    // Taking the permit before the path means a fifth image is not decoded until
                    // an earlier upload has returned its permit.
                    permits.take();
                    final String path = pathQueue.take();
                    final File file = new File(path);
                    if (file.exists()) {
                        // ImageUtil is given 1440 as its size argument; the bitmap is turned by
                        // its EXIF rotation and recycled once its JPEG bytes exist.
                        Bitmap bitmap = ImageUtil.decodeSampledFile(path, 1440);
                        int rotate = ImageUtil.readExifRotation(path);
                        if (rotate != 0) {
                            bitmap = ImageUtil.rotate(bitmap, rotate);
                        }
                        byte[] imgBytes = ImageUtil.toJpegBytes(bitmap);
                        bitmap.recycle();

                        // Key shape upload/srv/<user id>/<epoch seconds>/<generated key>; at 5,250
                        // ms since the epoch the seconds part is 5.
                        final String objectKey = "upload/srv/" + UserManager.getInstance().getUserId() + "/"
                                + System.currentTimeMillis() / 1000 + "/" + OssManager.getInstance().generateObjectKey();
                        OssManager.getInstance().uploadBytes(false, imgBytes, objectKey, null, new OssManager.UploadCallback() {

                            @Override
                            public void onFailure2() {
                                uploadListener.onRetry(path);
                            }

                            @Override
                            public void onSuccess2(String url) {
                                uploadListener.onUploaded(path, url);
                            }
                        }, new OssManager.TaskCallback() {
                            @Override
                            public void onTaskCreated(OSSAsyncTask task) {
                                synchronized (lock) {
                                    tasks.add(task);
                                }
                            }
                        });
                    } else {
                        // A missing file counts as done: it is counted down, removed, given back
                        // its permit, and gets no entry in uploadedUrls.
                        synchronized (lock) {
                            pendingCount--;
                            Logger.debug("upload_image",pendingCount+"");
                            pendingPaths.remove(path);
                        }
                        try {
                            permits.put(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
