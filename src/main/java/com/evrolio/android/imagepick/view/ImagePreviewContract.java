package com.evrolio.android.imagepick.view;

/**
 * Single entry point for opening the image preview screen.
 */
public interface ImagePreviewContract {
    void showPreview();
}
