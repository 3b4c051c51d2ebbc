/*
 * Binds one proof-image slot in the refund proof list. The slot shows either a pick-image button
 * or the chosen bitmap with a delete button, a note of up to 15 characters, and an upload overlay
 * for progress or failure. Each bound holder subscribes to the default EventBus for
 * ProofUploadProgressChanged events and acts only on those whose uuid matches its Proof. Every
 * bind must be followed by unbind, because bind registers with the bus and unbind unregisters.
 */
package com.evrolio.android.ui.refund.holder;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.proof.ProofUploadProgressChanged;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.ui.adapter2.ProofUploadAdapter;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProofImageViewHolder extends RecyclerView.ViewHolder {

    private ProofUploadAdapter adapter;
    private View topDivider;
    private View uploadView;
    private ImageView uploadedImage;
    private ImageView delete;
    private EditText noteEdit;
    private View imageContainer;
    private TextView maxCountView;

    private View uploadState;
    private UploadImageProgress progressView;
    private View uploadFail;

    private LengthLimitWatcher noteWatcher;
    /**
     * The bound model; unbind sets it to null, which makes onMessage ignore later events.
     */
    private Proof proof = null;

    public ProofImageViewHolder(View itemView, ProofUploadAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        topDivider = itemView.findViewById(R.id.topo_divider);
        uploadView = itemView.findViewById(R.id.upload_image_view);
        uploadedImage = (ImageView) itemView.findViewById(R.id.uploaded_image);
        delete = (ImageView) itemView.findViewById(R.id.upload_delete);
        noteEdit = (EditText) itemView.findViewById(R.id.uploaded_image_note);
        imageContainer = itemView.findViewById(R.id.uploaded_image_container);
        maxCountView = (TextView) itemView.findViewById(R.id.upload_proof_max_count);
        uploadState = itemView.findViewById(R.id.upload_state_container);
        progressView = (UploadImageProgress) itemView.findViewById(R.id.upload_progress);
        uploadFail = itemView.findViewById(R.id.upload_fail1);
    }

    /**
     * Redraws only the upload overlay from the Proof's state, without registering with the bus or
     * rebinding the image and note.
     */
    public void bindUploadState(Proof proof, int position, boolean showTopDivider) {
        this.proof = proof;
        if(proof.getUploadState()==Proof.STATE_IN_PROGRESS){
            uploadState.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            uploadFail.setVisibility(View.GONE);
            // Maps progress to a sweep angle, e.g. 0.25 gives 90.
            progressView.setSwipeRotation((int)(proof.getUploadProgress()*360));
        }else if(proof.getUploadState()==Proof.STATE_FAIL){
            uploadState.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            uploadFail.setVisibility(View.VISIBLE);
            // Tapping the failure mark hides it and passes the same path and uuid back to the
            // adapter's listener so the upload can start again.
            uploadFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadFail.setVisibility(View.INVISIBLE);
                    adapter.listener.onProofChanged(proof.getImagePath(),proof.getUuid());
                }
            });
        }else{
            uploadState.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            uploadFail.setVisibility(View.GONE);
        }
    }

    public void bind(Proof proof, int position, boolean showTopDivider) {
        // The default EventBus refuses a second registration of the same subscriber, so a holder
        // must be unbound before it is bound again.
        EventBus.getDefault().register(this);
        this.proof = proof;
        // The divider is hidden only when it is requested and the position is below 3, e.g.
        // position 1 hides it and position 4 shows it.
        if (showTopDivider&&position<3) {
            topDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
        }
        // The old watcher still writes to the previously bound Proof, so it is removed before
        // setText refills the field.
        if (noteWatcher != null) {
            noteEdit.removeTextChangedListener(noteWatcher);
        }
        if (proof.getBitmap() == null) {
            uploadView.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            // INVISIBLE instead of GONE keeps the note's space in the layout while no image is
            // chosen.
            noteEdit.setVisibility(View.INVISIBLE);
        } else {
            uploadView.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            uploadedImage.setImageBitmap(proof.getBitmap());
            // The note is editable only while uploads are enabled; an empty stored text clears
            // whatever a recycled holder was showing.
            if (adapter.getUploadEnabled()) {
                noteEdit.setVisibility(View.VISIBLE);
                if (!StringUtils2.isEmpty(proof.getText())) {
                    noteEdit.setText(proof.getText());
                }else {
                    noteEdit.setText("");
                }
            } else {
                noteEdit.setVisibility(View.INVISIBLE);
            }
        }
        // The new watcher captures this bind's Proof and is attached after setText, so filling the
        // field does not write back.
        noteWatcher = new LengthLimitWatcher(15) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                proof.setText(s.toString());
            }
        };
        noteEdit.addTextChangedListener(noteWatcher);
        //上传图片
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The request code carries the slot, e.g. position 2 gives 4098.
                int request = position+4096;//用于标识点击上传图片的位置
                UiUtils.findActivity(v).startActivityForResult(intent, request);
            }
        });
        //点击图片重新选择
        uploadedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the picker flow, so tapping the image replaces it.
                uploadView.performClick();
            }
        });
        //删除图片
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proof.setBitmap(null);
                proof.setBitmap(null);
                // Clears image and note on the model, then the adapter rebuilds its rows from the
                // updated proofs.
                proof.setText(null);
                adapter.refreshProofs();
            }
        });

        // Only 3 and 6 change the label; any other maximum leaves the text already in the view.
        if (adapter.getMaxCount() == 3) {
            maxCountView.setText("(最多三张)");
        } else if (adapter.getMaxCount() == 6) {
            maxCountView.setText("(最多六张)");
        }
        if(proof.getUploadState()==Proof.STATE_IN_PROGRESS){
            uploadState.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            uploadFail.setVisibility(View.GONE);
            progressView.setSwipeRotation((int)(proof.getUploadProgress()*360));
        }else if(proof.getUploadState()==Proof.STATE_FAIL){
            uploadState.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            uploadFail.setVisibility(View.VISIBLE);
            uploadFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadFail.setVisibility(View.INVISIBLE);
                    adapter.listener.onProofChanged(proof.getImagePath(),proof.getUuid());
                }
            });
        }else{
            uploadState.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            uploadFail.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ProofUploadProgressChanged event) {
        //更新图片上传进度
        if(proof!=null&&proof.getUploadState()!=Proof.STATE_SUCCESS&&proof.getUuid().equals(event.uuid)){
            // State and progress are written to the model as well, so a later bind draws the same
            // progress.
            proof.setUploadState(Proof.STATE_IN_PROGRESS);
            proof.setUploadProgress(event.progress);
            uploadState.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            uploadFail.setVisibility(View.GONE);
            progressView.setSwipeRotation((int)(event.progress*360));
        }
    }

    public void unbind() {
        // Clearing the model first makes an event arriving before unregistration do nothing.
        proof = null;
        EventBus.getDefault().unregister(this);
    }
}
