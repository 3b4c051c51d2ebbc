/*
 * Adds a list of UploadImage entries and a way to pick images.
 */
package com.evrolio.android.publish.item.contract;

import com.evrolio.android.model.UploadImage;

import java.util.ArrayList;

public interface ImagesItem extends PublishItem {
    ArrayList<UploadImage> getImages();

    void openImagePicker();
}
