/*
 * Reads every video row from the media store on an IO thread, with no filter or sort order, and
 * turns each one into a ServiceVideoModel. Each model holds the row's id, duration, size and file
 * path. On the main thread the collected list is bound to the view. The list is created lazily and
 * kept between calls, so calling loadVideos again appends to it rather than replacing it.
 */
package com.evrolio.android.imagepick.presenter;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evrolio.android.model.ServiceVideoModel;
import com.evrolio.android.imagepick.view.ImagePreviewContract;
import com.evrolio.android.mvp.home.VideoListView;
import com.evrolio.android.network.subscriber.SimpleSubscriber;

import java.util.ArrayList;
import java.util.List;

public class VideoPresenter implements ImagePreviewContract {

    private VideoListView view;
    /**
     * Stays null until the first row is read, so a query with no rows binds null to the view.
     */
    private List<ServiceVideoModel> videos;

    public VideoPresenter(VideoListView view) {
        this.view = view;
    }

    @Override
    public void loadVideos() {
        rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(rx.Subscriber<? super Object> subscriber) {
                // Null selection, arguments and sort order return all external videos in the
                // provider's default order.
                Cursor mCursor = view
                        .getBaseActivity()
                        .getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                null, null,
                                null, null);
                try {
                while (mCursor.moveToNext()) {
                    mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    String videoPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                    long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                    // Created on the first row only, which makes repeated loads add onto earlier
                    // results.
                    if(videos == null)
                        videos = new ArrayList<>();
                    videos.add(new ServiceVideoModel(id, duration, size, videoPath));
                }
                } finally {
                    mCursor.close();
                }
                // The single null value only triggers the main-thread bind of the videos field.
                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                view.bindData(videos);
            }
        });
    }
}
