/*
 * On click, opens ProofImageActivity through its start helper with the context, proof list and
 * starting position stored at construction. The stored list is the one passed in, so changes made
 * to it before a click are passed along.
 */
package com.evrolio.android.ui.listener;

import android.content.Context;
import android.view.View;

import com.evrolio.android.network.result.Proof;
import com.evrolio.android.ui.activity.ProofImageActivity;

import java.util.ArrayList;

public class ProofImageClickListener implements View.OnClickListener {
    private Context context;
    private ArrayList<Proof> proofs;
    private int position;

    public ProofImageClickListener(Context context, ArrayList<Proof> proofs, int position) {
        this.context = context;
        this.proofs = proofs;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ProofImageActivity.start(context, proofs, position);
    }
}
