/*
 * Extends AbilityVerifyView with an upload token getter and the list of UploadImage entries.
 */
package com.evrolio.android.verify.view.ability;

import com.evrolio.android.model.UploadImage;

import java.util.ArrayList;

public interface UploadImageView extends AbilityVerifyView {


    /**
     * 获取凭证
     */
    String getUploadToken();


    ArrayList<UploadImage> getUploadImages();

}
