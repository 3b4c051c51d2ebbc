/*
 * Binds one skill-certification item in a list: its numbered title, a delete control, a
 * length-limited description field with a counter, and four proof slots handled by
 * CertifyImageHolder. bindViews must run once on the inflated item view before bind. bind fills
 * the views from a CertifySkillInfo and may run again when the view is reused for another item.
 * Edits to the description write straight into the bound info. Deleting goes back to the activity,
 * which either removes the item or, for the last one, sees it cleared and repopulated.
 */
package com.evrolio.android.ui.holder;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.model.CertifyBitmapAndVideoHolder;
import com.evrolio.android.model.CertifySkillInfo;
import com.evrolio.android.ui.activity.NewCertifySkillActivity;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.EditScrollTouchListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.StringUtils2;

import java.util.HashMap;

public class CertifySkillItemHolder {
    private NewCertifySkillActivity activity;
    private int maxInfoLength;
    /**
     * Paint sized to 15dp text, handed to the description field's scroll touch listener.
     */
    private final TextPaint textPaint;

    public CertifySkillItemHolder(NewCertifySkillActivity activity, int maxInfoLength) {
        this.activity = activity;
        this.maxInfoLength = maxInfoLength;
        textPaint = new TextPaint();
        textPaint.setTextSize(StringUtils2.dpToPx(15.0F));
    }

    /**
     * One holder per proof slot, indexed like the info's holder array; filled by bindImageViews.
     */
    private CertifyImageHolder[] imageHolders = new CertifyImageHolder[4];
    /**
     * URL cache shared by the slots for uploaded proofs, keyed by proof path.
     */
    private HashMap<String, String> proofUrls;
    private TextView nameView;
    private View deleteContainer;
    private EditText infoEdit;
    /**
     * Watcher currently attached to infoEdit, kept so the next bind can detach it.
     */
    private TextWatcher textWatcher = null;
    private TextView countView;
    private View dividerView;

    /**
     * Confirmation dialog whose submit removes the item at the given list position and then closes
     * itself.
     */
    private Dialog createDeleteDialog(final int position, Context context) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(context);
        dialog.setTitle("提示").setTips("是否删除此项证明材料？").setSubmitText("确定")
                .setSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.removeItem(position);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Looks up the four slot view sets by their numbered ids and wraps each in a holder with slot
     * index 0 to 3 and the given group index.
     */
    private void bindImageViews(View view, int groupIndex) {
        View container = view.findViewById(R.id.certify_skill_image_container1);
        View iconView = view.findViewById(R.id.certify_skill_image_icon1);
        ImageView imageView = (ImageView) view.findViewById(R.id.certify_skill_image1);
        ImageView deleteIcon = (ImageView) view
                .findViewById(R.id.certify_skill_delete_icon1);
        UploadImageProgress progressView = (UploadImageProgress) view.findViewById(R.id.upload_progress1);
        View uploadStateView = view.findViewById(R.id.upload_state_container1);
        View uploadFailView = view.findViewById(R.id.upload_fail1);
        imageHolders[0] = new CertifyImageHolder(container, iconView, imageView, deleteIcon, progressView,
                uploadStateView, uploadFailView, 0, groupIndex);

        container = view.findViewById(R.id.certify_skill_image_container2);
        iconView = view.findViewById(R.id.certify_skill_image_icon2);
        imageView = (ImageView) view.findViewById(R.id.certify_skill_image2);
        deleteIcon = (ImageView) view
                .findViewById(R.id.certify_skill_delete_icon2);
        progressView = (UploadImageProgress) view.findViewById(R.id.upload_progress2);
        uploadStateView = view.findViewById(R.id.upload_state_container2);
        uploadFailView = view.findViewById(R.id.upload_fail2);
        imageHolders[1] = new CertifyImageHolder(container, iconView, imageView, deleteIcon, progressView,
                uploadStateView, uploadFailView, 1, groupIndex);

        container = view.findViewById(R.id.certify_skill_image_container3);
        iconView = view.findViewById(R.id.certify_skill_image_icon3);
        imageView = (ImageView) view.findViewById(R.id.certify_skill_image3);
        deleteIcon = (ImageView) view
                .findViewById(R.id.certify_skill_delete_icon3);
        progressView = (UploadImageProgress) view.findViewById(R.id.upload_progress3);
        uploadStateView = view.findViewById(R.id.upload_state_container3);
        uploadFailView = view.findViewById(R.id.upload_fail3);
        imageHolders[2] = new CertifyImageHolder(container, iconView, imageView, deleteIcon, progressView,
                uploadStateView, uploadFailView, 2, groupIndex);

        container = view.findViewById(R.id.certify_skill_image_container4);
        iconView = view.findViewById(R.id.certify_skill_image_icon4);
        imageView = (ImageView) view.findViewById(R.id.certify_skill_image4);
        deleteIcon = (ImageView) view
                .findViewById(R.id.certify_skill_delete_icon4);
        progressView = (UploadImageProgress) view.findViewById(R.id.upload_progress4);
        uploadStateView = view.findViewById(R.id.upload_state_container4);
        uploadFailView = view.findViewById(R.id.upload_fail4);
        imageHolders[3] = new CertifyImageHolder(container, iconView, imageView, deleteIcon, progressView,
                uploadStateView, uploadFailView, 3, groupIndex);
    }

    /**
     * The position given here is every slot's group index until bind runs bindImages, which passes
     * its own position to each slot.
     */
    public void bindViews(View view, int position, HashMap<String, String> proofUrls) {
        this.proofUrls = proofUrls;
        nameView = (TextView) view
                .findViewById(R.id.certify_skill_item_name);
        deleteContainer = view.findViewById(R.id.delete_item_icon_container);
        infoEdit = (EditText) view.findViewById(R.id.certify_info);
        countView = (TextView) view.findViewById(R.id.certify_skill_info_text_count);
        dividerView = view.findViewById(R.id.certifier_divider);
        bindImageViews(view, position);
    }

    public void bind(final CertifySkillInfo info, final int position) {
        // The title shows the one-based number, so position 0 reads as item 1.
        nameView.setText(String.format(nameView.getContext().getResources()
                        .getString(R.string.skill_certifier_max_count),
                position + 1));
        deleteContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With several items the user confirms and the item is removed. The last item is
                // instead emptied in place: its slots' uploads are cancelled, the info is cleared,
                // the text is emptied and the activity redraws.
                if (activity.getSkillInfos().size() > 1) {
                    createDeleteDialog(position, view.getContext()).show();
                } else {
                    if (info != null) {
                        for (int i  = 0; i < info.getHolders().length; ++i ) {
                            CertifyBitmapAndVideoHolder holder = info.getHolders()[i];
                            if (holder != null) {
                                holder.cancelTask();
                            }
                        }
                        info.clear();
                    }
                    infoEdit.setText("");
                    activity.populateView();
                }
            }
        });
        // The old watcher is detached before the text is replaced. Otherwise setting the new
        // item's text would run a watcher whose info belongs to the item this view showed before.
        infoEdit.removeTextChangedListener(textWatcher);
        String infoText = info.getInfo();
        if (!StringUtils2.isEmpty(infoText)) {
            infoEdit.setText(infoText);
            infoEdit.setSelection(infoText.length());
            countView.setText(infoText.length() + "/" + maxInfoLength);
        } else {
            infoEdit.setText("");
            countView.setText("0/" + maxInfoLength);
        }
        // Each bind makes a watcher that captures this info, so edits land in the item now shown.
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Text past the limit is cut off: with a limit of 200, pasting up to 205
                // characters drops the last 5. The replace re-enters this watcher once at length
                // 200, and that pass only refreshes the counter and the info.
                if (editable.length() > maxInfoLength) {
                    editable.replace(maxInfoLength, editable.length(), "");
                }
                countView.setText(editable.length() + "/" + maxInfoLength);
                info.setInfo(editable.toString());
            }
        };
        infoEdit.addTextChangedListener(textWatcher);
        bindImages(info, position);
        // The divider is hidden above the first item only.
        if (position == 0) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        infoEdit.setOnTouchListener(new EditScrollTouchListener(infoEdit, textPaint));
    }

    /**
     * Binds each of the four slots to this item and group position. Slots with an index above
     * getShowImageCount are hidden, so a count of 1 shows slots 0 and 1. A visible slot is shown
     * empty when it has no holder, or a local holder without a path. A holder not marked local is
     * drawn from the URL cache by its path. A local one is drawn as an image or video thumbnail
     * and then shows its progress ring or final upload state.
     */
    public void bindImages(CertifySkillInfo info, int position) {
        for (int i = 0; i < 4; ++i) {
            CertifyBitmapAndVideoHolder holder = info.getHolders()[i];
            CertifyImageHolder certifyImageHolder = imageHolders[i];
            certifyImageHolder.bind(info, activity, i, position);
            if (i > info.getShowImageCount()) {
                certifyImageHolder.hideItem();
            } else {
                if (holder != null) {
                    // Position and notifier are refreshed on every bind, so a holder whose item
                    // moved in the list carries the current position.
                    holder.setPosition(position);
                    holder.setNotifier(activity.getNotifier());
                    if (!holder.isLocal()) {
                        certifyImageHolder.loadProofImage(proofUrls,
                                holder.getProof().getPath());
                    } else {
                        if (holder.getProof() != null && !StringUtils2.isEmpty(
                                holder.getProof().getPath())) {
                            if (holder.getType() == CertifyBitmapAndVideoHolder.TYPE_IMAGE) {
                                certifyImageHolder.loadImage(holder.getProof().getPath(), CertifyBitmapAndVideoHolder.TYPE_IMAGE, null);
                            } else if (holder.getType() == CertifyBitmapAndVideoHolder.TYPE_VIDEO) {
                                // Video proofs pass their id as text and their file path as the
                                // third argument. loadImage treats any type other than TYPE_IMAGE
                                // as video.
                                certifyImageHolder.loadImage(
                                        String.valueOf(holder.getProof().getId()),
                                        2, holder.getProof().getPath());
                            }
                            // An upload still running shows the ring at its current progress; any
                            // other state goes to showUploadState.
                            if (holder.getState() == CertifyBitmapAndVideoHolder.STATE_IN_PROGRESS) {
                                certifyImageHolder.showUploadProgress(holder.getProgress());
                            } else {
                                certifyImageHolder.showUploadState(holder.getState());
                            }
                        } else {
                            certifyImageHolder.showEmpty();
                        }
                    }
                } else {
                    certifyImageHolder.showEmpty();
                }
            }
        }
    }
}
