package com.evrolio.android.imagepick.view;

/**
 * Image picker grouped by folder: init prepares the storage that loadImages fills; call it first.
 */
public interface ImageFolderContract {
    void loadImages();

    void init();
}
