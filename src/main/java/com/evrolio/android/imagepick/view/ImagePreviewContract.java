package com.evrolio.android.imagepick.view;

/**
 * Single entry point for loading the local videos.
 */
public interface ImagePreviewContract {
    void loadVideos();
}
