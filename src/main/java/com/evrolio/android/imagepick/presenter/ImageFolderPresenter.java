/*
 * Lists every JPEG and PNG entry in the device media store, newest first, grouped by parent
 * directory. A query on an IO thread fills a flat path list and an insertion-ordered folder map.
 * On the main thread the flat list goes under the "all images" key and both are bound to the view.
 * Unlike the picker that checks each file, every matching row is kept, with no check on disk or
 * against a selection. init() must run first to create the collections.
 */
package com.evrolio.android.imagepick.presenter;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evrolio.android.R;
import com.evrolio.android.imagepick.view.ImageFolderContract;
import com.evrolio.android.mvp.home.GroupedEditView;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageFolderPresenter implements ImageFolderContract {

    /**
     * Keys come from each file's parent directory, ordered by the first image seen in newest-first
     * order.
     */
    private LinkedHashMap<String, List<String>> folderImages;
    private GroupedEditView view;
    private List<String> imagePaths;

    public ImageFolderPresenter(GroupedEditView view) {
        this.view = view;
    }

    @Override
    public void loadImages() {
        rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(rx.Subscriber<? super Object> subscriber) {
                // SIZE > 0 plus the two MIME placeholders limit rows to non-empty JPEG and PNG
                // images.
                Cursor mCursor = view
                        .getBaseActivity()
                        .getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                null, "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                        + MediaStore.Images.Media.MIME_TYPE + "=?) and " + MediaStore.Images.Media.SIZE + " > 0",
                                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                try {
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    // A new directory gets an empty list on first sight, and later rows append to
                    // it.
                    List<String> imageList = folderImages.get(file.getParent());
                    if (imageList == null) {
                        imageList = new ArrayList<>();
                        folderImages.put(file.getParent(), imageList);
                    }
                    imageList.add(path);
                    imagePaths.add(path);
                }
                } finally {
                    mCursor.close();
                }
                // The null value only marks completion; the data stays in the fields.
                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                Logger.debug("image_count", String.valueOf(imagePaths.size()));
                // Overwrites the null placeholder from init(), so the key keeps its first
                // position.
                folderImages.put(view.getBaseActivity().getResources().getString(R.string.all_images), imagePaths);
                view.bindData(imagePaths);
                view.bindData(folderImages);
            }
        });
    }

    @Override
    public void init() {
        folderImages = new LinkedHashMap<>();
        // Putting the key now fixes "all images" as the first entry of the map.
        folderImages.put(view.getBaseActivity().getResources().getString(R.string.all_images), null);
        imagePaths = new ArrayList<>();
    }
}
