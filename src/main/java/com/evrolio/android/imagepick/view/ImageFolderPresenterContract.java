/*
 * Image loading contract where initData is expected before loadImages.
 */
package com.evrolio.android.imagepick.view;

public interface ImageFolderPresenterContract {
    void loadImages();

    void initData();
}
