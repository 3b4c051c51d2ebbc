/*
 * Shows the verification prompt whose zhima_submit view asks the host activity, through
 * ZhimaVerifyCallback, to start verifyZhimaxinyong. The view is found in onCreateView and the
 * listener is attached in onActivityCreated(Bundle).
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.fragment.callback.ZhimaVerifyCallback;

public class VerifyZhimaxinyongFragment extends BaseLoadingFragment {
    private TextView submitView;

    /**
     * Bound from onActivityCreated(Bundle), so submitView must already be set by view creation. The host must
     * implement ZhimaVerifyCallback.
     */
    private void bindSubmitListener() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZhimaVerifyCallback) getActivity()).verifyZhimaxinyong();
            }
        });
    }

    private void initViews(View view) {
        // Kept in a field because the listener is attached in a later lifecycle step.
        submitView = (TextView) view.findViewById(R.id.zhima_submit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_zhimaxinyong, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindSubmitListener();
    }
}
