/*
 * Drives a proof-upload list. Position 0 is a note header (first constructor) or a refund-reason
 * header (second constructor, which also stores the refund values it shows), and every later
 * position shows one Proof, shifted by one. Both constructors seed the list with one empty Proof
 * that acts as the add slot. View holders get this adapter as their ProofUploadListener, so picks
 * and uploads come back keyed by a Proof's uuid: resolveTag fills a slot, showPreview stores the
 * bitmap and rebuilds the list, setUploadState rebinds one row by payload, and showUploadedImage
 * records the value that buildProofsJson emits.
 */
package com.evrolio.android.ui.adapter2;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.ui.refund.ProofUploadListener;
import com.evrolio.android.ui.refund.holder.NoteViewHolder;
import com.evrolio.android.ui.refund.holder.ProofImageViewHolder;
import com.evrolio.android.ui.refund.holder.RefundReasonViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProofUploadAdapter extends RecyclerView.Adapter implements ProofUploadListener {
    /**
     * True selects the note header at position 0 and false selects the refund-reason header; it is
     * also passed to each proof row's bind.
     */
    private boolean hasHeader = true;
    public ImageSelectionListener listener;
    private List<Proof> proofs;
    private String title;
    private String note;
    private String refundReason;
    /**
     * refreshProofs keeps adding an empty add-slot while the filled proofs number fewer than this.
     */
    private int maxCount = 6;
    private boolean uploadEnabled = true;
    /**
     * Y coordinate of the last ACTION_DOWN on the attached RecyclerView, exposed through
     * getTouchY.
     */
    private float touchY;
    private int refundType;
    private boolean canRefund;
    private double refundAmount;
    private boolean refundAgreed;
    private double refundPrice;

    public ProofUploadAdapter(ImageSelectionListener listener) {
        this.listener = listener;
        proofs = new ArrayList<>();
        Proof proof = new Proof();
        proofs.add(proof);
    }

    public ProofUploadAdapter(ImageSelectionListener listener, int type, boolean canRefund,
                              double refundAmount, String reason, boolean refundAgreed, double refundPrice) {
        this.hasHeader = false;
        this.refundType = type;
        this.canRefund = canRefund;
        this.refundAmount = refundAmount;
        this.refundReason = reason;
        this.refundAgreed = refundAgreed;
        this.refundPrice = refundPrice;
        this.listener = listener;
        proofs = new ArrayList<>();
        Proof proof = new Proof();
        proofs.add(proof);
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per proof entry, including the trailing empty slot.
        return ListUtils.size(proofs) + 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return hasHeader ? 0 : 1;//1表示退款原因抬头
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 builds the refund-reason header, which gets refundType only at creation time.
        return viewType == 0 ? new NoteViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upload_proofs_header, parent, false), this) :
                viewType == 2 ? new ProofImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.upload_proof_item, parent, false), this) :
                        new RefundReasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_proofs_header, parent, false), this, refundType);
    }

    @Override
    public String resolveTag(String path, int position) {
        // The position is used directly as an index into proofs, with no header shift.
        Proof proof = proofs.get(position);
        proof.setImagePath(path);
        // Marks the slot as in progress at zero before any upload result arrives.
        proof.setUploadState(Proof.STATE_IN_PROGRESS);
        proof.setUploadProgress(0f);
        return proof.getUuid();
    }

    @Override
    public void showPreview(Bitmap bitmap, String tag) {
        if (ListUtils.isEmpty(proofs) || StringUtils2.isEmpty(tag)) {
            return;
        }
        Iterator<Proof> it = proofs.iterator();
        while (it.hasNext()) {
            Proof proof = it.next();
            // Only the first proof whose uuid matches is updated. The refresh then rebuilds the
            // list, keeping this now-bitmapped proof and adding a new empty slot if there is room.
            if (tag.equals(proof.getUuid())) {
                proof.setBitmap(bitmap);
                refreshProofs();//刷新
                break;
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Each holder kind releases its own bindings when the view is recycled.
        if (holder instanceof NoteViewHolder) {
            ((NoteViewHolder) holder).unbind();
        } else if (holder instanceof RefundReasonViewHolder) {
            ((RefundReasonViewHolder) holder).unbind();
        } else if (holder instanceof ProofImageViewHolder) {
            ((ProofImageViewHolder) holder).unbind();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.debug("recycler_view", "position=" + position);
        if (getItemViewType(position) == 2) {
            // Adapter position minus one gives the proofs index, so position 1 maps to proofs[0].
            Proof proof = proofs.get(position - 1);
            ((ProofImageViewHolder) holder).bind(proof, position - 1, hasHeader);
        } else if (getItemViewType(position) == 0) {
            ((NoteViewHolder) holder).bind();
        } else {
            ((RefundReasonViewHolder) holder).bind(canRefund, refundAmount, refundReason, refundAgreed, refundPrice);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        Logger.debug("recycler_view", "paylopads, position=" + position);
        // A non-empty payload, such as the one setUploadState sends, refreshes only the upload
        // state. Anything else falls back to a full bind.
        if (holder instanceof ProofImageViewHolder && !ListUtils.isEmpty(payloads)) {
            Proof proof = proofs.get(position - 1);
            ((ProofImageViewHolder) holder).bindUploadState(proof, position - 1, hasHeader);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ProofUploadAdapter.this.touchY = event.getY();
                }
                // Returning false leaves the event unconsumed, so scrolling and taps still reach
                // the list.
                return false;
            }
        });
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void showUploadedImage(String path, String tag) {
        if (ListUtils.isEmpty(proofs) || StringUtils2.isEmpty(tag)) {
            return;
        }
        Iterator<Proof> it = proofs.iterator();
        while (it.hasNext()) {
            Proof proof = it.next();
            if (proof.getUuid().equals(tag)) {
                // Stores the uploaded value without notifying, so the row is not redrawn.
                // buildProofsJson reads this value later.
                proof.setImage(path);
                break;
            }
        }
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUploadState(String tag, int state) {
        if (ListUtils.isEmpty(proofs) || StringUtils2.isEmpty(tag)) {
            return;
        }
        for (int i = 0; i < proofs.size(); i++) {
            Proof proof = proofs.get(i);
            if (proof.getUuid().equals(tag)) {
                proof.setUploadState(state);
                // adapter position is shifted by one for the header row
                notifyItemChanged(i + 1, proof);
                break;
            }
        }

    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
        notifyDataSetChanged();
    }

    public boolean getUploadEnabled() {
        return uploadEnabled;
    }

    public String getNote() {
        return note;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        if (maxCount == 0) {
            // A zero limit drops the list, and refreshProofs then returns without rebuilding.
            proofs = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void refreshProofs() {
        if (proofs == null) {
            return;
        }
        // The rebuild keeps, in order, only the proofs that already have a preview bitmap.
        List<Proof> refreshProofs = new ArrayList<>();
        for (int i = 0; i < proofs.size(); i++) {
            Proof proof = proofs.get(i);
            if (proof.getBitmap() != null) {
                refreshProofs.add(proof);
            }
        }
        // keep an empty slot for adding another image while below the limit
        if (refreshProofs.size() < maxCount || refreshProofs.size() == 0) {
            // With maxCount 6, four filled proofs give five entries (four plus one empty slot),
            // and six filled give six entries with no slot. The size() == 0 test adds a slot even
            // when maxCount is not positive.
            refreshProofs.add(new Proof());
        }
        this.proofs = refreshProofs;
        // Row positions may shift after the rebuild, so every row is rebound.
        notifyDataSetChanged();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String buildProofsJson() {
        JsonArray proofArray = new JsonArray();
        for (Proof proof : proofs) {
            // Only proofs with a non-empty uploaded image are emitted, each as an object with
            // image and text. With none, the result is an empty JSON array.
            if (!StringUtils2.isEmpty(proof.getImage())) {
                JsonObject proofObj = new JsonObject();
                proofObj.addProperty("image", proof.getImage());
                proofObj.addProperty("text", proof.getText());
                proofArray.add(proofObj);
            }
        }
        return proofArray.toString();
    }

    public boolean hasValidProof() {
        if (!ListUtils.isEmpty(proofs)) {
            for (Proof proof : proofs) {
                if (proof == null) {
                    continue;
                }
                if (!StringUtils2.isEmpty(proof.getImagePath())) {
                    // Returns true as soon as any proof has a picked image path and an upload
                    // state other than STATE_SUCCESS. It returns false for an empty list or when
                    // every picked image has succeeded.
                    if (proof.getUploadState() != Proof.STATE_SUCCESS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public float getTouchY() {
        return touchY;
    }

    public interface ImageSelectionListener {
        void onProofChanged(String source, String tag);
    }
}
