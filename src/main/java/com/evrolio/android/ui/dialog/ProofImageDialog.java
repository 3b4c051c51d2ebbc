/*
 * Full-screen pager of proof images with a row of dot indicators. Callers set the proof list and
 * the starting index, then show the dialog. The first show runs onCreate, which builds the
 * adapter, the dots and the listeners from those values once, so later calls to the setters do not
 * change a dialog that is already created. Changing the page moves the dot highlight, tapping an
 * image dismisses, and cancelling cancels Picasso requests tagged with this dialog.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.ui.adapter.pager.ServiceImagePagerAdapter;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ProofImageDialog extends Dialog {

    private ViewPager viewPager;
    private ServiceImagePagerAdapter imageAdapter;
    private LinearLayout tagContainer;

    private int currentIndex;

    private List<Proof> proofs;

    /**
     * The layout is set in the constructor so that findViewById works in initViews, which onCreate
     * calls later.
     */
    public ProofImageDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_view_service_detail_images);
        UiUtils.setFullScreenDialog(this);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter receives this dialog, the same object that the cancel listener below passes
        // to cancelTag.
        imageAdapter = new ServiceImagePagerAdapter(this);
        imageAdapter.setProofs(proofs);
        imageAdapter.setOnImageTapListener(new ServiceImagePagerAdapter.ImageTapListener() {
            @Override
            public void onImageTap() {
                dismiss();
            }
        });
        viewPager.setAdapter(imageAdapter);
        tagContainer = (LinearLayout) findViewById(R.id.scroll_tag);
        // Registered before setCurrentItem, so the jump to currentIndex also moves the dot
        // selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTagSelection(position);
            }
        });

        // Needs a non-null proofs list. The dots start with index 0 selected. For example, with
        // four proofs and currentIndex 2, setCurrentItem(2) fires onPageSelected(2), which clears
        // dot 0 and selects dot 2.
        buildTags(proofs);
        viewPager.setCurrentItem(currentIndex);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // Only a cancel runs this. The image tap calls dismiss, which does not fire the cancel
        // listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Picasso.with(EvroLio.application)
                        .cancelTag(ProofImageDialog.this);
            }
        });
    }

    /**
     * Selects the dot at position and deselects the others, calling requestLayout only on dots
     * whose state changes. A position at or past the child count leaves every dot deselected.
     */
    private void updateTagSelection(int position) {
        int count = tagContainer.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = tagContainer.getChildAt(i);
            if (position == i) {
                if (!child.isSelected()) {
                    child.setSelected(true);
                    child.requestLayout();
                }
            } else {
                if (child.isSelected()) {
                    child.setSelected(false);
                    child.requestLayout();
                }
            }
        }
    }

    // banner indicator
    private void buildTags(List<Proof> proofs) {
        // Zero or one proof hides the row. Otherwise the old dots are removed first, so a rebuild
        // adds exactly one dot per proof with no duplicates.
        if (proofs.size() <= 1) {
            tagContainer.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
            tagContainer.removeAllViews();
            for (int i = 0; i < proofs.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.home_banner_scroll_icon_selector);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
                // An 8 dp right margin spaces the dots apart.
                lp.setMargins(0, 0, StringUtils2.dpToPx(8.0F), 0);
                if (i == 0) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
                tagContainer.addView(imageView, lp);
            }
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setProofs(List<Proof> proofs) {
        this.proofs = proofs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
