/*
 * Builds folder-grouped lists of images and videos from the media store for choosing skill proofs,
 * leaving out items the caller has already selected. showSkillProofs must run first: it stores the
 * selection and creates the map and list that clearSkillProofs fills on an IO thread. The results
 * are then bound to the view on the main thread. Folder keys keep insertion order, with
 * placeholders reserving the first two positions.
 */
package com.evrolio.android.presenter.verify.impl;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evrolio.android.R;
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.verify.view2.SkillProofView;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class SkillProofPresenter implements com.evrolio.android.verify.view.SkillProofView {

    /**
     * Image folders are keyed by parent directory and all videos sit under one fixed key; the
     * all-images entry is added when the scan finishes.
     */
    private LinkedHashMap<String, List<SkillProof>> proofFolders;
    private List<SkillProof> allProofs;
    /**
     * The caller's own set object, assigned without copying, and read on the IO thread during the
     * scan.
     */
    private HashSet<SkillProof> selectedProofs;

    private SkillProofView view;

    public SkillProofPresenter(SkillProofView view) {
        this.view = view;
    }

    @Override
    public void clearSkillProofs() {
        // Both queries always run and both block, so the work is done on an IO thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> emitter) {
                Cursor imageCursor = view.getBaseActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?) and "
                                + MediaStore.Images.Media.SIZE + " > 0",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                try {
                while (imageCursor.moveToNext()) {
                    String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // An already-selected item is skipped by building an image proof from its path
                    // and testing membership, so matching depends on SkillProof equality.
                    if (!ListUtils.isEmpty(selectedProofs) && selectedProofs.contains(SkillProof.createImageProof(path))) {
                        continue;  // 该图片已选中
                    }
                    // No file-existence check is made here, so every row that passes the selection
                    // test is listed, grouped by parent directory.
                    File file = new File(path);
                    List<SkillProof> list = proofFolders.get(file.getParent());
                    if (list == null) {
                        list = new ArrayList<>();
                        proofFolders.put(file.getParent(), list);
                    }
                    list.add(SkillProof.createImageProof(path));
                    // Only images are added to allProofs; videos appear only in the video folder.
                    allProofs.add(SkillProof.createImageProof(path));
                }
                } finally {
                    imageCursor.close();
                }
                Cursor videoCursor = view.getBaseActivity().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.SIZE + " > 0",
                        null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                try {
                while (videoCursor.moveToNext()) {
                    String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // Selected videos are also tested with an image proof, built from the video's
                    // path.
                    if (!ListUtils.isEmpty(selectedProofs) && selectedProofs.contains(SkillProof.createImageProof(path))) {
                        continue;  // 该视频已选中
                    }
                    long id = videoCursor.getLong(videoCursor.getColumnIndex("_ID"));
                    List<SkillProof> list = proofFolders.get("视频");
                    if (list == null) {
                        list = new ArrayList<>();
                        proofFolders.put("视频", list);
                    }
                    // The size is set separately from the size column after the proof is created
                    // from path and id.
                    SkillProof proof = SkillProof.createVideoProof(path, id);
                    proof.setSize(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    list.add(proof);
                }
                // If no video row was added, the key still holds the null placeholder from
                // showSkillProofs, so it is removed.
                if (proofFolders.get("视频") == null) {
                    proofFolders.remove("视频");
                }
                } finally {
                    videoCursor.close();
                }
                emitter.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                Logger.debug("image_count", String.valueOf(allProofs.size()));
                // Fills the all-images placeholder; a LinkedHashMap keeps the key's first position
                // when its value is replaced.
                proofFolders.put(view.getBaseActivity().getResources().getString(R.string.all_images), allProofs);
                view.bindData(allProofs);
                view.bindData(proofFolders);

            }
        });
    }

    @Override
    public void showSkillProofs(HashSet<SkillProof> selectedProofs) {
        this.selectedProofs = selectedProofs;
        proofFolders = new LinkedHashMap<>();
        proofFolders.put(view.getBaseActivity().getResources().getString(R.string.all_images), null);
        // Null placeholders reserve the first two positions for the all-images and video entries.
        proofFolders.put("视频", null);
        allProofs = new ArrayList<>();
    }
}
