/*
 * Scans the device media store for JPEG and PNG images and, depending on the choose type, for
 * videos, grouping them into folders on an IO thread and binding the result to the view on the
 * main thread. Callers must call setChooseType, then initData, then loadMedia, because initData
 * reads the choose type and loadMedia writes into the map and list that initData creates. The
 * folder map keeps insertion order, so the null placeholder keys that initData adds decide where
 * the all-images and video entries appear.
 */
package com.evrolio.android.presenter.gallery.impl;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evrolio.android.R;
import com.evrolio.android.mvp.gallery.ImageVideoView;
import com.evrolio.android.presenter.gallery.contract.ImagePickerContract;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.util.Logger;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImagePickerPresenter implements ImagePickerContract {
    /**
     * Maps a folder key to its media list, in insertion order; images are keyed by parent
     * directory path, and all videos share one fixed key.
     */
    private LinkedHashMap<String, List<ImageOrVideo>> imageFolders;
    /**
     * Every readable image found, newest first; videos are never added here.
     */
    private List<ImageOrVideo> allImages;
    private ImageVideoView view;
    private int chooseType;

    public ImagePickerPresenter(ImageVideoView viewInterface) {
        this.view = viewInterface;
    }

    @Override
    public void loadMedia() {
        // Content-resolver queries and file checks block, so the scan runs on an IO thread, and
        // only the binding in onNext runs on the main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (chooseType == ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE || chooseType == ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE_AND_VIDEO) {
                    Cursor cursor = view.getBaseActivity().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null, "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?) and "
                                    + MediaStore.Images.Media.SIZE + " > 0",
                            new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        File file = new File(path);
                        // Rows whose file is missing or unreadable are skipped, so the lists can
                        // hold fewer entries than the query returned.
                        if (!file.exists() || !file.canRead()) {
                            continue;
                        }
                        // Images are grouped by parent directory: a path such as
                        // /sdcard/DCIM/Camera/a.jpg goes into the list keyed /sdcard/DCIM/Camera,
                        // which is created on first use.
                        List<ImageOrVideo> list = imageFolders.get(file.getParent());
                        if (list == null) {
                            list = new ArrayList<>();
                            imageFolders.put(file.getParent(), list);
                        }
                        list.add(ImageOrVideo.createImage(path));
                        // A second ImageOrVideo is built for the all-images list rather than
                        // reusing the one in the folder list.
                        allImages.add(ImageOrVideo.createImage(path));
                    }
                    } finally {
                        cursor.close();
                    }
                }
                if (chooseType == ChooseImageAndVideoActivity.CHOOSE_TYPE_VIDEO
                        || chooseType == ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE_AND_VIDEO) {
                    Cursor videoCursor = view.getBaseActivity().getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.SIZE + " > 0",
                            null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    try {
                    while (videoCursor.moveToNext()) {
                        String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        File file = new File(path);
                        if (!file.exists() || !file.canRead()) {
                            continue;
                        }
                        long id = videoCursor.getLong(videoCursor.getColumnIndex("_ID"));
                        // All videos go into one list under a fixed key rather than by directory;
                        // this replaces the null placeholder that initData may have put there.
                        List<ImageOrVideo> list = imageFolders.get("视频");
                        if (list == null) {
                            list = new ArrayList<>();
                            imageFolders.put("视频", list);
                        }
                        ImageOrVideo imageOrVideo = ImageOrVideo.createVideo(path, id, videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                        list.add(imageOrVideo);
                    }
                    // If no video was added, the key still maps to its null placeholder, so the
                    // entry is dropped rather than handed to the view.
                    if (imageFolders.get("视频") == null) {
                        imageFolders.remove("视频");
                    }
                    } finally {
                        videoCursor.close();
                    }
                }
                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                Logger.debug("image_count", String.valueOf(allImages.size()));
                // Replaces the null placeholder from initData; a LinkedHashMap keeps a key's
                // original position when its value is replaced, so the all-images entry stays
                // first.
                imageFolders.put(view.getBaseActivity().getResources().getString(R.string.all_images), allImages);
                view.bindData(allImages);
                view.bindData(imageFolders);
            }
        });
    }

    @Override
    public void setChooseType(int type) {
        this.chooseType = type;
    }

    @Override
    public void initData() {
        imageFolders = new LinkedHashMap<>();
        // Null placeholder that reserves the first position for the all-images entry, which
        // loadMedia fills in later.
        imageFolders.put(view.getBaseActivity().getResources().getString(R.string.all_images), null);
        // A video slot is reserved for every type except image-only; after the video scan it is
        // removed if no video turns up.
        if (chooseType != ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE) {
            imageFolders.put("视频", null);
        }
        allImages = new ArrayList<>();
    }

}
