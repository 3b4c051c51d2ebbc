/*
 * Failure screen with two actions: return_verify_center finishes through a
 * FinishActivityClickListener, and bind_again asks the host activity, cast to ZhimaVerifyCallback,
 * to run verifyZhimaxinyong again. The views are found and wired in initViews, called from
 * onCreateView.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.fragment.callback.ZhimaVerifyCallback;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class VerifyZhimaxinyongFailFragment extends BaseLoadingFragment {
    private TextView returnCenterView;
    private TextView bindAgainView;

    private void initViews(View view) {
        returnCenterView = (TextView) view.findViewById(R.id.return_verify_center);
        bindAgainView = (TextView) view.findViewById(R.id.bind_again);

        returnCenterView.setOnClickListener(new FinishActivityClickListener());
        // The host is cast at click time, so it must implement ZhimaVerifyCallback or the click
        // throws a ClassCastException.
        bindAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verify again
                ((ZhimaVerifyCallback) getActivity()).verifyZhimaxinyong();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_zhimaxinyong_fail, container, false);
        initViews(view);
        return view;
    }
}
