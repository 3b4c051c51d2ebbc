/*
 * Shows a score passed in the zhima_score extra as a number and a description string chosen by
 * score band, under a white title bar; nothing is loaded from the network.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;

public class ZhimaxinyongVerifiedActivity extends BaseTitleActivity {

    private int mScore;
    private TextView mScoreTitle;
    private TextView mScoreText;
    private TextView mScoreDescrip;

    private void getIntentData(){
        // A missing extra gives -1, which is shown as -1 with the description for scores below
        // 350.
        mScore = getIntent().getIntExtra("zhima_score", -1);
    }

    private int getZhimaScoreDescription() {
        // Same bands as ZhimaScoreActivity: below 350, 350 to 549, 550 to 599, 600 to 699, and 700
        // and up. For example, 650 gets the good string.
        if (mScore < 350) {
            return R.string.zhimaxingyong_score_descrip_bad;
        }
        if (mScore < 550) {
            return R.string.zhimaxingyong_score_descrip_mid;
        }
        if (mScore < 600) {
            return R.string.zhimaxingyong_score_descrip_little_good;
        }
        if (mScore < 700) {
            return R.string.zhimaxingyong_score_descrip_good;
        }
        return R.string.zhimaxingyong_score_descrip_very_good;
    }

    private void initView() {
        mScoreTitle = (TextView) findViewById(R.id.zhima_score_title);
        UiUtils.appendMaskSuffix(mScoreTitle, 1);
        mScoreText = (TextView) findViewById(R.id.zhima_score);
        mScoreDescrip = (TextView) findViewById(R.id.zhima_score_descrip);
        mScoreText.setText(String.valueOf(mScore));
        mScoreDescrip.setText(getZhimaScoreDescription());
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.zhima_xinyong);
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhimaxinyong_verified);
        // getIntentData runs before initView because initView writes mScore into the views.
        getIntentData();
        setTitle();
        initView();
    }

}
