/*
 * Media picker presenter calls; the implementation needs setChooseType, initData, then loadMedia.
 */
package com.evrolio.android.presenter.gallery.contract;

public interface ImagePickerContract {
    void loadMedia();
    void setChooseType(int chooseType);
    void initData();
}
