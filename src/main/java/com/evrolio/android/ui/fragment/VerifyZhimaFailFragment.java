/*
 * Inflates the failure layout and wires its bind_again button to the host's retry. The host is
 * checked for VerifyCenterActivity first; any other host is cast to VerifyZhimaActivity.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyZhimaActivity;

/**
 * Failure screen. Retrying hands this fragment to the host's retry; the host is a
 * VerifyZhimaActivity or a VerifyCenterActivity.
 */
public class VerifyZhimaFailFragment extends BaseLoadingFragment {
    private View retryButton;

    private void initViews(View view) {
        retryButton = view.findViewById(R.id.bind_again);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at click time, so the check follows whichever activity
                // hosts the fragment at that moment.
                if (getActivity() instanceof VerifyCenterActivity) {
                    ((VerifyCenterActivity) getActivity()).retry(VerifyZhimaFailFragment.this);
                } else {
                    ((VerifyZhimaActivity) getActivity()).retry(VerifyZhimaFailFragment.this);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_zhima_fail, container, false);
        initViews(view);
        return view;
    }
}
