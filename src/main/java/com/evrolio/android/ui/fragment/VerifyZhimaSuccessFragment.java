/*
 * Shows a fixed success layout; it inherits the loading helpers but wires no views and reads no
 * arguments.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;

public class VerifyZhimaSuccessFragment extends BaseLoadingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_zhima_success, container, false);
    }
}
