package com.evrolio.android.imagepick.view;

/**
 * Image picker contract: load images, refresh the current selection.
 */
public interface ImageSelectContract {
    void loadImages();

    void updateSelection();
}
