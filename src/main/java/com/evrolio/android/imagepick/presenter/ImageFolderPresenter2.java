/*
 * Scans the device media store off the main thread for JPEG and PNG images, groups their paths by
 * parent folder, and hands both the flat list and the folder map to the view on the main thread.
 * initData must run before loadImages, because it creates the map and list that the query loop
 * fills. It also reserves the first map slot for the "all images" entry. Paths already in
 * selectedPaths are left out of both collections.
 */
package com.evrolio.android.imagepick.presenter;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evrolio.android.R;
import com.evrolio.android.imagepick.view.ImageFolderPresenterContract;
import com.evrolio.android.mvp.home.TagListView;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageFolderPresenter2 implements ImageFolderPresenterContract {
    private List<String> allImages;
    private List<String> selectedPaths;
    private LinkedHashMap<String, List<String>> folderImages;
    private TagListView view;

    public ImageFolderPresenter2(TagListView v, List<String> selectedPaths) {
        this.view = v;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public void loadImages() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // JPEG and PNG images, newest first; already selected paths are skipped
                Cursor cursor = view.getBaseActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , null, "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?) and " + MediaStore.Images.Media.SIZE + " > 0"
                        , new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                try {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (!ListUtils.isEmpty(selectedPaths) && selectedPaths.contains(imagePath)) {
                        continue;
                    }
                    File imgFile = new File(imagePath);
                    // The grouping key is the file's parent directory, so /a/b/1.jpg and
                    // /a/b/2.png share one list. A folder's list is created on its first image and
                    // keeps the newest-first order of the query.
                    List<String> folderImage = folderImages.get(imgFile.getParent());
                    if (folderImage == null) {
                        folderImage = new ArrayList<>();
                        folderImages.put(imgFile.getParent(), folderImage);
                    }
                    folderImage.add(imagePath);
                    allImages.add(imagePath);
                }
                } finally {
                    cursor.close();
                }
                // One null item signals that scanning is done. The collections themselves are read
                // from the fields in onNext.
                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                Logger.debug("image_count", String.valueOf(allImages.size()));
                // initData already inserted the "all images" key, so replacing its null value here
                // keeps it at the front of the LinkedHashMap's iteration order instead of moving
                // it after the folders.
                folderImages.put(view.getBaseActivity().getResources().getString(R.string.all_images), allImages);
                view.bindData(allImages);
                view.bindData(folderImages);
            }
        });
    }

    @Override
    public void initData() {
        folderImages = new LinkedHashMap<>();
        folderImages.put(view.getBaseActivity().getResources().getString(R.string.all_images), null);
        allImages = new ArrayList<>();
    }
}
