/*
 * Adds a video picker and read access to the video id and cover URL.
 */
package com.evrolio.android.publish.item.contract;

public interface VideoItem extends PublishItem {
    void openVideoPicker();

    String getVideoId();

    String getCoverUrl();
}
