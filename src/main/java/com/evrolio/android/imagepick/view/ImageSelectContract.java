package com.evrolio.android.imagepick.view;

/**
 * Image picker contract: prepare the storage with init, then load images.
 */
public interface ImageSelectContract {
    void loadImages();

    void init();
}
