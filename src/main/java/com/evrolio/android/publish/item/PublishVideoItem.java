/*
 * Tracks the video attached to a service: the uploaded video id, its cover URL and the local file
 * path. Values come from the picker's result Intent, from an existing MyServiceInfo, or from a
 * draft of three preference keys that are read or written together in one chain when persistable
 * is true. hasValue depends on the video id alone.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.publish.item.contract.VideoItem;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.PublishServiceVideoActivity;
import com.evrolio.android.util.StringUtils2;

public class PublishVideoItem implements VideoItem {
    private final boolean persistable;
    private final ServiceEditView view;
    private String videoId;
    private String coverUrl;
    private String videoPath;

    public PublishVideoItem(ServiceEditView view, boolean persistable) {
        this.view = view;
        this.persistable = persistable;
    }

    /**
     * Hands the current path, id and cover to the picker.
     */
    @Override
    public void openVideoPicker() {
        // 4107: request code for the video picker
        PublishServiceVideoActivity.startForResult(view.getBaseActivity(), videoPath, videoId, coverUrl, 4107);
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public void loadFromIntent(Intent intent) {
        videoId = intent.getStringExtra("video_id");
        coverUrl = intent.getStringExtra("video_cover");
        videoPath = intent.getStringExtra("video_path");
        // A result without both an id and a cover is treated as no video, and all three fields
        // become "". For example, id "v1" with an empty cover leaves id, cover and path all empty.
        if (StringUtils2.isEmpty(videoId) || StringUtils2.isEmpty(coverUrl)) {
            videoPath = videoId = coverUrl = "";
        }
    }

    @Override
    public void loadFromService(MyServiceInfo serviceInfo) {
        // With no video id on the service, the current fields are kept. Otherwise the thumbnail is
        // turned into a public URL through OssManager and the path is set to "".
        if (!StringUtils2.isEmpty(serviceInfo.getVideo_id())) {
            coverUrl = OssManager.getInstance().toPublicUrl(serviceInfo.getVideo_thumb());
            videoId = serviceInfo.getVideo_id();
            videoPath = "";
        }
    }

    @Override
    public boolean hasValue() {
        return !StringUtils2.isEmpty(videoId);
    }

    @Override
    public void save() {
        // Nothing is written without a video id, so an earlier draft survives; the three puts are
        // committed together by commitChain.
        if (persistable && !StringUtils2.isEmpty(videoId)) {
            PreferencesFactory.createDefaultPreferences().openChain()
                    .chainPutString("publish_service_video_path", videoPath)
                    .chainPutString("publish_service_video_id", videoId)
                    .chainPutString("publish_service_video_cover", coverUrl)
                    .commitChain();
        }
    }

    @Override
    public void restore() {
        if (persistable) {
            Preferences preferences = PreferencesFactory.createDefaultPreferences();
            preferences.openChain();
            videoPath = preferences.getString("publish_service_video_path", "");
            videoId = preferences.getString("publish_service_video_id", "");
            coverUrl = preferences.getString("publish_service_video_cover", "");
            preferences.commitChain();
            // Binds when either the id or the cover is non-empty, a looser test than
            // loadFromIntent, which needs both.
            if (!StringUtils2.isEmpty(videoId) || !StringUtils2.isEmpty(coverUrl)) {
                view.bindSaveVideo();
            }
        }
    }

    @Override
    public void clear() {
        if (persistable) {
            // Empties all three keys in one chain; the fields keep their values.
            PreferencesFactory.createDefaultPreferences().openChain()
                    .chainPutString("publish_service_video_path", "")
                    .chainPutString("publish_service_video_id", "")
                    .chainPutString("publish_service_video_cover", "")
                    .commitChain();
        }
    }

}
