/*
 * Intro screen for the identity check whose only action opens VerifyZhimaActivity. Because that
 * activity's start method adds FLAG_ACTIVITY_FORWARD_RESULT, any result it sets passes to whatever
 * started this screen instead of coming back here.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class VerifyZhimaTipsActivity extends BaseTitleActivity {

    private TextView mGoNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_zhima_tips);
        setTitle();
        initView();
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.verify_zhima_real_name);
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray);
    }

    private void initView() {
        mGoNext = (TextView) findViewById(R.id.zhima_submit);
        mGoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyZhimaActivity.start(VerifyZhimaTipsActivity.this);
            }
        });
    }

}
