/*
 * Extends AbilityVerifyView with a third-party URL getter and the list of VerifyThirdPartData
 * entries.
 */
package com.evrolio.android.verify.view.ability;

import com.evrolio.android.model.VerifyThirdPartData;

import java.util.ArrayList;

public interface ThirdPartVerifyView extends AbilityVerifyView{

    String getThirdPartUrl();

    /**
     * 获取所有的第三方认证项
     */
    ArrayList<VerifyThirdPartData> getThirdPartItems();

}
