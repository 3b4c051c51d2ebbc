/*
 * A LinearLayout that inflates layout_upload_skill_imag MAX_IMAGE_COUNT times into itself when it
 * is constructed. It also stores an array of CertifyBitmapAndVideoHolder objects passed in through
 * setHolders.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.model.CertifyBitmapAndVideoHolder;

public class CertifySkillUploadImageView extends LinearLayout {

    private static final int MAX_IMAGE_COUNT = 4;
    private CertifyBitmapAndVideoHolder[] mHolders;

    public CertifySkillUploadImageView(Context context) {
        super(context);
        initView();
    }

    public CertifySkillUploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CertifySkillUploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
            // Passing true for attachToRoot appends each inflated copy as a child of this layout.
            // After construction there are four copies, in order.
            LayoutInflater.from(getContext()).inflate(R.layout.layout_upload_skill_imag,this, true);
        }
    }

    /**
     * The reference is stored as given, and the array is not copied.
     */
    public void setHolders(CertifyBitmapAndVideoHolder[] holders) {
        this.mHolders = holders;
    }

    private void populateView() {

    }
}
