/*
 * Stores a certification form's description, filled-slot count and holder specs as plain fields.
 * CertifySkillInfo.createFromSpec reads them back, placing each non-null holder spec at the same
 * index.
 */
package com.evrolio.android.model;

public class CertifySkillSpec {
    private String mInfo;
    private int mShowImageCount = 0;
    private CertifyBitmapAndVideoHolderSpec[] mHolders;

    public CertifyBitmapAndVideoHolderSpec[] getHolders() {
        return mHolders;
    }

    public String getInfo() {
        return mInfo;
    }

    public int getShowImageCount() {
        return mShowImageCount;
    }

    public void setHolders(CertifyBitmapAndVideoHolderSpec[] holders) {
        mHolders = holders;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public void setShowImageCount(int showImageCount) {
        mShowImageCount = showImageCount;
    }
}
