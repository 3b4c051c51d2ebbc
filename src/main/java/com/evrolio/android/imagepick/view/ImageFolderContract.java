package com.evrolio.android.imagepick.view;

/**
 * Shows or hides the folder chooser in the image picker.
 */
public interface ImageFolderContract {
    void showFolders();

    void hideFolders();
}
