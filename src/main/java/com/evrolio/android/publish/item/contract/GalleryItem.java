/*
 * Adds a picked image gallery with a title, image validation against paths, an upload with a
 * loading flag and progress, and access to the resulting ServiceImage list.
 */
package com.evrolio.android.publish.item.contract;

import com.evrolio.android.model.ServiceImage;

import java.util.ArrayList;

public interface GalleryItem extends PublishItem {
    String getGalleryTitle();

    boolean hasImages();

    void openGalleryPicker();

    void uploadImages();

    ArrayList<ServiceImage> getServiceImages();

    boolean validateImages(ArrayList<String> imagePaths);

    void setUploadState(boolean loading, int progress);

    void clearImages();

    boolean isUploading();
}
