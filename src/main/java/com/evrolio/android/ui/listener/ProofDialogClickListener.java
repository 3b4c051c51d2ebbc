/*
 * On each click, builds a new ProofImageDialog holding the proofs given at construction, sets its
 * current index to the stored position, and shows it. The stored list is the one passed in, so
 * changes made to it before a click appear in the dialog.
 */
package com.evrolio.android.ui.listener;

import android.content.Context;
import android.view.View;

import com.evrolio.android.network.result.Proof;
import com.evrolio.android.ui.dialog.ProofImageDialog;

import java.util.List;

public class ProofDialogClickListener implements View.OnClickListener {
    private Context context;
    private List<Proof> proofs;
    private int position;

    public ProofDialogClickListener(Context context, List<Proof> proofs, int position) {
        this.context = context;
        this.proofs = proofs;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ProofImageDialog proofDialog = new ProofImageDialog(context);
        proofDialog.setProofs(proofs);
        proofDialog.setCurrentIndex(position);
        proofDialog.show();
    }

}
