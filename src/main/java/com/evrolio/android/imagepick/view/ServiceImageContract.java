package com.evrolio.android.imagepick.view;

import com.evrolio.android.model.ServiceImage;

import java.util.ArrayList;

/**
 * Holds the image list; select and remove take list positions.
 */
public interface ServiceImageContract {
    void setImages(ArrayList<ServiceImage> images);

    ArrayList<ServiceImage> getImages();

    void selectImage(int position);

    void removeImage(int position);

    void showEmpty();

    void setUploading(boolean isUploading);
}
