/*
 * Drives one of the four proof slots in a skill item. It owns the slot's views, switches them
 * between empty, thumbnail and upload-overlay states, and wires taps on the slot to proof picking,
 * deletion and upload retry. bind must run before any tap, because the click handlers read the
 * skill info and indices it stores. loadImage draws a local image or video thumbnail;
 * loadProofImage draws an uploaded proof from a shared URL cache, signing and caching a private
 * URL in the background when none is cached. The proofKey field lets a late background result skip
 * a holder that has since been rebound.
 */
package com.evrolio.android.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.model.CertifyBitmapAndVideoHolder;
import com.evrolio.android.model.CertifySkillInfo;
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.network.image.VideoIdRequestHandler;
import com.evrolio.android.network.image.VideoPathRequestHandler;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.ChooseSkillProofsActivity;
import com.evrolio.android.ui.activity.NewCertifySkillActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class CertifyImageHolder {

    public View uploadFailView;
    /**
     * bind overwrites groupIndex and position, and the click handlers read them through the outer
     * instance at click time, so a rebound holder acts on its current slot and group.
     */
    public int groupIndex;
    public int position;
    private CertifySkillInfo skillInfo;
    /**
     * Key last requested through loadProofImage. loadImage resets it to null, so a pending signed
     * URL for an earlier key no longer draws here.
     */
    private String proofKey;

    public View container;
    public View iconView;
    public ImageView imageView;
    public ImageView deleteIcon;
    public UploadImageProgress progressView;
    public View uploadStateView;

    public CertifyImageHolder(View container, View iconView, ImageView imageView, ImageView deleteIcon,
                              UploadImageProgress progressView, View uploadStateView, View uploadFailView, int position,
                              int groupIndex) {
        this.container = container;
        this.iconView = iconView;
        this.imageView = imageView;
        this.deleteIcon = deleteIcon;
        this.progressView = progressView;
        this.uploadStateView = uploadStateView;
        this.uploadFailView = uploadFailView;
        this.position = position;
        this.groupIndex = groupIndex;
    }

    public void showEmpty() {
        container.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        deleteIcon.setVisibility(View.INVISIBLE);
        uploadStateView.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns a fraction into the ring's sweep angle: a progress of 0.25 gives 90, and 1.0 gives
     * 360. The fail view is hidden, so a retried upload shows only the ring.
     */
    public void showUploadProgress(float progress) {
        uploadStateView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        uploadFailView.setVisibility(View.GONE);
        progressView.setSwipeRotation((int) (progress * 360));
    }

    /**
     * STATE_SUCCESS hides the upload overlay and STATE_FAIL shows the failure view. Any other
     * value leaves the views unchanged.
     */
    public void showUploadState(int state) {
        if (state == CertifyBitmapAndVideoHolder.STATE_SUCCESS) {
            uploadStateView.setVisibility(View.GONE);
        } else if (state == CertifyBitmapAndVideoHolder.STATE_FAIL) {
            uploadStateView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            uploadFailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listeners are replaced on every call, so a recycled holder keeps no handler tied to an
     * earlier item.
     */
    public void bind(
            final CertifySkillInfo skillInfo,
            final NewCertifySkillActivity activity, final int position, final int groupIndex) {
        this.position = position;
        this.groupIndex = groupIndex;
        this.skillInfo = skillInfo;
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code packs slot and group: slot 3 in group 2 gives 4096 + 3 + (2 <<
                // 4) = 4131. With four slots per group, the slot never reaches the bits the group
                // uses.
                int key = 4096 + CertifyImageHolder.this.position;
                key = key + (CertifyImageHolder.this.groupIndex << 4);
                CertifyBitmapAndVideoHolder holder = skillInfo
                        .getHolders()[position];
                // Collects every proof in this item that has a path, skipping empty slots, so the
                // chooser receives the proofs already taken.
                ArrayList<SkillProof> skillProofs = new ArrayList<>();
                if (!ListUtils.isEmpty(skillInfo.getHolders())) {
                    for (CertifyBitmapAndVideoHolder certifyBitmapAndVideoHolder : skillInfo.getHolders()) {
                        if (certifyBitmapAndVideoHolder != null && certifyBitmapAndVideoHolder.getProof() != null &&
                                !StringUtils2.isEmpty(certifyBitmapAndVideoHolder.getProof().getPath())) {
                            skillProofs.add(certifyBitmapAndVideoHolder.getProof());
                        }
                    }
                }
                // Tapping a filled slot replaces its proof: that proof leaves the taken list and
                // only one pick is allowed. Tapping an empty slot allows filling the rest; with
                // two proofs taken the limit is 4 - 2 = 2.
                if (holder != null && holder.getProof() != null && !StringUtils2.isEmpty(holder.getProof().getPath())) {
                    skillProofs.remove(holder.getProof());
                    ChooseSkillProofsActivity.startForResult(
                            UiUtils.findActivity(view), skillProofs, 1, key);
                } else {
                    ChooseSkillProofsActivity.startForResult(
                            UiUtils.findActivity(view), skillProofs, 4 - skillProofs.size(), key);
                }
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The running task is cancelled before the slot is nulled, then the activity
                // re-lays out the group.
                CertifyBitmapAndVideoHolder holder = skillInfo
                        .getHolders()[CertifyImageHolder.this.position];
                if (holder != null) {
                    holder.cancelTask();
                }
                skillInfo.getHolders()[CertifyImageHolder.this.position] = null;
                activity.adjustCertifyBitmapAndVideoHolder(CertifyImageHolder.this.groupIndex);
            }
        });
        uploadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skillInfo.getHolders()[CertifyImageHolder.this.position].upload(UiUtils.findActivity(view));
            }
        });
    }

    /**
     * TYPE_IMAGE treats path as a local file. Any other type is a video, where path holds the
     * proof id as text and videoPath the file. An id of "0" builds the thumbnail from videoPath,
     * any other id from the id. Thumbnails are center-cropped to 300 by 300.
     */
    public void loadImage(String path, int type, String videoPath) {
        proofKey = null;
        container.setVisibility(View.VISIBLE);
        if (type == CertifyBitmapAndVideoHolder.TYPE_IMAGE) {
            Picasso.with(imageView.getContext()).load(new File(path))
                    .centerCrop().resize(300,
                    300)
                    .placeholder(R.drawable.small_default_image)
                    .into(imageView);
        } else {
            if ("0".equals(path)) {
                imageView.setImageResource(R.drawable.small_default_image);
                Picasso.with(imageView.getContext()).load(
                        VideoPathRequestHandler.buildVideoUri(videoPath)).centerCrop().resize(
                        300,
                        300)
                        .placeholder(R.drawable.small_default_image)
                        .into(imageView);
            } else {
                Picasso.with(imageView.getContext()).load(
                        VideoIdRequestHandler.buildVideoUri(path)).centerCrop().resize(
                        300,
                        300)
                        .placeholder(R.drawable.small_default_image)
                        .into(imageView);
            }
        }
        imageView.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A cached URL in map loads directly. Otherwise the default image shows while a signed private
     * URL is built on an io thread, stored in map and loaded on the main thread. The map is
     * shared, so a URL signed once serves later binds of the same key.
     */
    public void loadProofImage(
            final HashMap<String, String> map,
            final String key) {
        proofKey = key;
        container.setVisibility(View.VISIBLE);
        if (!StringUtils2.isEmpty(map.get(key))) {
            Picasso.with(imageView.getContext()).load(map.get(key))
                    .placeholder(R.drawable.small_default_image)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.small_default_image);
            rx.Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return OssManager.getInstance().presignPrivateUrl(
                            OssManager.getInstance().toObjectKey(key + OssImageUrls.skillProveImage()));
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onNext(String url) {
                            map.put(key, url);
                            // While the URL was signed, the holder may have been rebound to
                            // another key or to a local file. Loading only on a matching key keeps
                            // a late result from replacing the current image, while the cache
                            // still gets the URL.
                            if (key.equals(proofKey)) {
                                Picasso.with(imageView.getContext()).load(url).placeholder(
                                        R.drawable.small_default_image).into(imageView);
                            }
                        }
                    });
        }
        imageView.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.VISIBLE);
        showUploadState(CertifyBitmapAndVideoHolder.STATE_SUCCESS);
    }

    /**
     * INVISIBLE rather than GONE keeps the slot's space, so the visible slots keep their
     * positions.
     */
    public void hideItem() {
        container.setVisibility(View.INVISIBLE);
    }
}
