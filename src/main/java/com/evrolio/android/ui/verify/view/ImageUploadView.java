/*
 * View callback that receives the path of an uploaded image.
 */
package com.evrolio.android.ui.verify.view;

public interface ImageUploadView {
    void showUploadResult(String imagePath);
}
