package com.evrolio.android.imagepick.view;

import com.evrolio.android.model.ServiceImage;

import java.util.ArrayList;

/**
 * Holds the image list and crops one image of it at a time; cropImage and replaceImage take list
 * positions.
 */
public interface ServiceImageContract {
    void setImages(ArrayList<ServiceImage> images);

    ArrayList<ServiceImage> getImages();

    void setSquare(boolean square);

    void cropImage(int index);

    void cancelTasks();

    void replaceImage(int currentIndex);
}
