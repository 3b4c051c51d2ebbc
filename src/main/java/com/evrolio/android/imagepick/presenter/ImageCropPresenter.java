/*
 * Crops one entry of an image list and later swaps the cropped file into that list. cropImage
 * creates an empty target file in the external cache "crop" directory, keeps it as croppedImage
 * and cropUri, and starts the crop with request code index + 4352. A remote image is first
 * downloaded with Picasso on an IO thread and saved as a JPEG in the same directory, with a
 * loading indicator shown meanwhile. replaceImage relies on cropImage having run for that image.
 * cancelTasks stops unfinished OSS tasks.
 */
package com.evrolio.android.imagepick.presenter;

import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.squareup.picasso.Picasso;
import com.soundcloud.android.crop.Crop;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.imagepick.view.ServiceImageContract;
import com.evrolio.android.mvp.home.CropView;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCropPresenter implements ServiceImageContract {

    private CropView view;
    /**
     * False gives a fixed 3:2 crop. True sets no aspect, and only the width is capped.
     */
    private boolean square = false;
    private ArrayList<ServiceImage> images;
    /**
     * Target of the most recent crop; each cropImage call overwrites it, and replaceImage writes
     * it into the list.
     */
    private ServiceImage croppedImage;
    List<OSSAsyncTask> ossTasks;
    private Uri cropUri;

    public ImageCropPresenter(CropView view) {
        this.view = view;
    }

    // The request code carries the index of the image being cropped
    private void startCrop(Uri uri, int innerIndex) {
        // Index 2 gives request code 4354. In the 3:2 branch, a 1080-pixel-wide screen caps the
        // output at 1080 by 720.
        if (square) {
            Crop.of(uri, cropUri).withMaxSize(StringUtils2.getScreenWidth(), Integer.MAX_VALUE).start(view.getBaseActivity(), innerIndex + 4352);
        } else {
            Crop.of(uri, cropUri).withAspect(3, 2).withMaxSize(StringUtils2.getScreenWidth(), StringUtils2.getScreenWidth() * 2 / 3).start(view.getBaseActivity(), innerIndex + 4352);
        }
    }

    @Override
    public ArrayList<ServiceImage> getImages() {
        return images;
    }

    @Override
    public void setImages(ArrayList<ServiceImage> images) {
        this.images = images;
    }

    @Override
    public void setSquare(boolean square) {
        this.square = square;
    }

    @Override
    public void cropImage(int index) {
        ServiceImage image = images.get(index);
        if (image.isLocalImage()) {
            File cacheDir = new File(EvroLio.application.getExternalCacheDir() + "/crop");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File originFile = new File(image.getUrlOrPath());
            // The name joins the current seconds, the original name and ".xsb"; for example
            // IMG_1.jpg becomes something like 1234_IMG_1.jpg.xsb. Crops of one file in different
            // seconds therefore get different targets. If createNewFile fails, only the stack
            // trace is printed.
            File file = new File(cacheDir.getAbsolutePath() + "/" + TimeUtil.currentTimeSeconds() + "_" + originFile.getName() + ".xsb");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            croppedImage = new ServiceImage(file.getAbsolutePath(), ServiceImage.TYPE_PATH);
            cropUri = Uri.fromFile(file);
            startCrop(Uri.fromFile(originFile), index);
        } else {
            // Remote images are downloaded into the cache before cropping
            LoadingManager.getInstance().show(view.getBaseActivity());
            rx.Observable.create(new rx.Observable.OnSubscribe<Uri>() {
                @Override
                public void call(rx.Subscriber<? super Uri> subscriber) {
                    try {
                        // Picasso's get() blocks, which is why this runs on the IO scheduler.
                        Bitmap bitmap = Picasso.with(EvroLio.application).load(image.getUrlOrPath()).get();
                        if (bitmap != null) {
                            File cacheDir = new File(EvroLio.application.getExternalCacheDir() + "/crop");
                            if (!cacheDir.exists()) {
                                cacheDir.mkdirs();
                            }
                            // The URL with its slashes turned into underscores names the file, so
                            // "a/b/c.jpg" becomes "a_b_c.jpg"; the same URL always reuses the same
                            // cached file.
                            File destFile = new File(cacheDir.getAbsolutePath() + "/" + image.getUrlOrPath().replace("/", "_"));
                            ImageUtil.saveJpeg(bitmap, destFile);
                            subscriber.onNext(Uri.fromFile(destFile));
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The IOException is wrapped as an error so that onError dismisses the
                        // loading indicator, cancels the crop in the view and shows a toast.
                        subscriber.onError(new NullPointerException("bitmap is null"));
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Uri>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    LoadingManager.getInstance().dismiss(view.getBaseActivity());
                    view.cancelCrop();
                    UiUtils.showToast(EvroLio.application, "图片下载失败，请重试");
                }

                @Override
                public void onNext(final Uri crop) {
                    LoadingManager.getInstance().dismiss(view.getBaseActivity());
                    File cacheDir = new File(EvroLio.application.getExternalCacheDir() + "/crop");
                    // Builds the crop target the same way as for local images, from the timestamp
                    // and the slash-free URL.
                    File file = new File(cacheDir.getAbsolutePath() + "/" + TimeUtil.currentTimeSeconds() + "_" + image.getUrlOrPath().replace("/", "_") + ".xsb");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    croppedImage = new ServiceImage(file.getAbsolutePath(), ServiceImage.TYPE_PATH);
                    cropUri = Uri.fromFile(file);
                    // The crop reads the downloaded local copy, not the remote URL.
                    startCrop(crop, index);
                }
            });
        }
    }

    @Override
    public void cancelTasks() {
        // A null or empty task list does nothing; already completed tasks are left alone.
        if (ossTasks != null && ossTasks.size() > 0) {
            for (OSSAsyncTask ossTask : ossTasks) {
                if (!ossTask.isCompleted()) {
                    ossTask.cancel();
                }
            }
        }
    }

    @Override
    public void replaceImage(int currentIndex) {
        // Writes the same croppedImage object into the list, so it should follow a finished crop
        // for that index.
        images.set(currentIndex, croppedImage);
    }
}
