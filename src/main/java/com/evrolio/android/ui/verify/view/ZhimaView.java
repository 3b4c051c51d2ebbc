/*
 * View operations for loading, verification images and a URL string, and for supplying the shop.
 */
package com.evrolio.android.ui.verify.view;

import com.evrolio.android.network.result.MyShop;
import com.evrolio.android.network.result.VerifyImage;

import java.util.ArrayList;

public interface ZhimaView {
    void showZhimaLoading();
    void showVerifyImages(ArrayList<VerifyImage> images);
    void showZhimaUrl(String zhimaUrl);
    MyShop getShop();

}
