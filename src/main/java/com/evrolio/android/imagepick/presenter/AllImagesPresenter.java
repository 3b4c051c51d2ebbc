/*
 * Finds the device's JPEG and PNG images for a picker, leaving out paths already selected. It also
 * leaves out files that are missing, unreadable or hidden. A media store query runs on an IO
 * thread, newest first, and puts each path into a flat list and into the list for its parent
 * directory. On the main thread the flat list is stored under the "all images" key and both
 * structures go to the view. init() must run before loadImages(), because it creates the map and
 * the list that the query fills.
 */
package com.evrolio.android.imagepick.presenter;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evrolio.android.R;
import com.evrolio.android.imagepick.view.ImageSelectContract;
import com.evrolio.android.mvp.home.GroupedDataView;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AllImagesPresenter implements ImageSelectContract {

    /**
     * Keyed by parent directory, in order of first appearance in the newest-first query; for
     * example /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg share the key /sdcard/DCIM.
     */
    private LinkedHashMap<String, List<String>> folderImages;
    private GroupedDataView view;
    private List<String> allImages;
    /**
     * Paths to exclude from the results; when the list is empty, the exclusion check is skipped.
     */
    private List<String> selectedPaths;

    public AllImagesPresenter(GroupedDataView view, List<String> selectedPaths) {
        this.view = view;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public void loadImages() {
        rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(rx.Subscriber<? super Object> subscriber) {
                // The two placeholders are bound to image/jpeg and image/png, and SIZE > 0 drops
                // zero-length entries.
                Cursor mCursor = view
                        .getBaseActivity()
                        .getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                null, "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                        + MediaStore.Images.Media.MIME_TYPE + "=?) and " + MediaStore.Images.Media.SIZE + " > 0",
                                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // The finally block closes the cursor even when reading a row throws.
                try {
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Images that are already selected are left out
                    if(!ListUtils.isEmpty(selectedPaths)) {
                        if(selectedPaths.contains(path)) {
                            continue;
                        }
                    }
                    File file = new File(path);
                    // The media store can list files that are gone or unreadable, so each path is
                    // checked on disk before it is kept.
                    if (!file.exists() || !file.canRead() || file.isHidden()) {
                        continue;
                    }
                    List<String> imageList = folderImages.get(file.getParent());
                    if (imageList == null) {
                        imageList = new ArrayList<>();
                        folderImages.put(file.getParent(), imageList);
                    }
                    imageList.add(path);
                    allImages.add(path);
                }
                } finally {
                    mCursor.close();
                }
                // A single null onNext only signals that loading is done; the results are read
                // from the fields on the main thread.
                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                Logger.debug("image_count", String.valueOf(allImages.size()));
                // Replaces the null placeholder that init() inserted. A LinkedHashMap keeps the
                // original position of a replaced key, so "all images" stays first.
                folderImages.put(view.getBaseActivity().getResources().getString(R.string.all_images), allImages);
                view.bindData(allImages);
                view.bindData(folderImages);
            }
        });
    }

    @Override
    public void init() {
        folderImages = new LinkedHashMap<>();
        // Reserves the first map position for the "all images" entry before any folder is added.
        folderImages.put(view.getBaseActivity().getResources().getString(R.string.all_images), null);
        allImages = new ArrayList<>();
    }
}
