/*
 * Shows a credit score on a full-screen page: the score number, a description chosen by score
 * band, and a ZhimaScoreDrawable background drawn from the score. A score passed in the
 * zhima_score extra is used directly. Without it, the score is fetched through getZhimaScore with
 * the user token, showing loading, success and failure page states, and the retry click fetches
 * again. The window background is transparent, and the status bar setter is applied on every
 * resume.
 */
package com.evrolio.android.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ZhimaxinyongScoreResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.loading.ZhimaScoreDrawable;
import com.evrolio.android.ui.util.ImmersiveStatusBar;

/**
 * 芝麻信用评分查看和提示
 */
public class ZhimaScoreActivity extends BaseActivity{

    private FrameLayout mLinearLayout;
    private TextView mScoreText;
    private TextView mScoreDescription;
    private View mTitleBar;
    private View mBack;
    private ZhimaxinyongScoreResult mScoreResult;
    /**
     * -1 means no score was passed; any other value, including 0, skips the network request.
     */
    private int mScore = -1;

    private void getIntentData() {
        mScore = getIntent().getIntExtra("zhima_score", -1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhima_score);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getIntentData();
        mLinearLayout = (FrameLayout) findViewById(R.id.linear_layout);
        mScoreText = (TextView) findViewById(R.id.score_text);
        mScoreDescription = (TextView) findViewById(R.id.score_description);
        mTitleBar = findViewById(R.id.title_bar);
        mBack = findViewById(R.id.left_icon_container);
        mBack.setOnClickListener(new FinishActivityClickListener());
        // mStatusBarSetter is inherited. It is created here for the custom title bar and applied
        // in onResume.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar);
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryZhimaxinyong();
            }
        });
        if (mScore != -1) {
            // Builds a local result so bindData reads the passed score the same way as a fetched
            // one.
            mScoreResult = new ZhimaxinyongScoreResult();
            mScoreResult.setScore(mScore);
            bindData();
        } else {
            queryZhimaxinyong();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    private void bindData() {
        mLinearLayout.setBackground(new ZhimaScoreDrawable(this, mScoreResult.getScore()));
        mScoreText.setText(String.valueOf(mScoreResult.getScore()));
        mScoreDescription.setText(getZhimaScoreDescription());
    }

    private int getZhimaScoreDescription() {
        // Bands: below 350 bad, 350 to 549 mid, 550 to 599 little good, 600 to 699 good, 700 and
        // up very good. For example, 580 falls in the little-good band.
        if (mScoreResult.getScore() < 350) {
            return R.string.zhimaxingyong_score_descrip_bad;
        }
        if (mScoreResult.getScore() < 550) {
            return R.string.zhimaxingyong_score_descrip_mid;
        }
        if (mScoreResult.getScore() < 600) {
            return R.string.zhimaxingyong_score_descrip_little_good;
        }
        if (mScoreResult.getScore() < 700) {
            return R.string.zhimaxingyong_score_descrip_good;
        }
        return R.string.zhimaxingyong_score_descrip_very_good;
    }


    public void queryZhimaxinyong() {
        showPageLoading();
        HttpManager
                .getInstance()
                .getApiManagerProxy()
                .getZhimaScore(UserManager
                        .getInstance()
                        .getUserToken(), null)
                .subscribe(new LifecycleSubscriber<BaseResult<ZhimaxinyongScoreResult>>(this) {
                    @Override
                    public void onNext(BaseResult<ZhimaxinyongScoreResult> zhimaxinyongScoreResultBaseResult) {
                        super.onNext(zhimaxinyongScoreResultBaseResult);
                        // The fetched data replaces any earlier result and is bound before the
                        // page state switches to success.
                        mScoreResult = zhimaxinyongScoreResultBaseResult.getData();
                        bindData();
                        showPageSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showPageFail();
                    }
                });
    }
}
