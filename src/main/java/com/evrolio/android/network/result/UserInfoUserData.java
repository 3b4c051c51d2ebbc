/*
 * Bundles intro text, a gallery of strings and a ShopVerifyInfo. setGallery stores the given list
 * reference as is, so the caller and this object share the same list.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class UserInfoUserData {
    private String intro;
    private List<String> gallery;
    private ShopVerifyInfo verify;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public void setGallery(List<String> gallery) {
        this.gallery = gallery;
    }

    public ShopVerifyInfo getVerify() {
        return verify;
    }

    public void setVerify(ShopVerifyInfo verify) {
        this.verify = verify;
    }
}
