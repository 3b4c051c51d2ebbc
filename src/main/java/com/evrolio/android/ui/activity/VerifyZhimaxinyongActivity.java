/*
 * Hosts the credit-binding flow driven by a ZhimaPresenter, which calls back into this activity
 * through its view and callback interfaces. onCreate and the state-view retry both call the
 * presenter's showNotice. getZhimaScoreSuccess swaps in the verify fragment, and
 * verifyZhimaxinyong opens the presenter's notice text as an ACTION_VIEW URI in an external app.
 * On the user's return, onResume sees mIsVerifing and calls hideNotice. A successful query returns
 * the level code to the caller and finishes.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.verify.view.VerifyNoticeView;
import com.evrolio.android.presenter.verify.impl.ZhimaPresenter;
import com.evrolio.android.verify.view2.ZhimaScoreView;
import com.evrolio.android.ui.fragment.VerifyZhimaxinyongFailFragment;
import com.evrolio.android.ui.fragment.VerifyZhimaxinyongFragment;
import com.evrolio.android.ui.fragment.VerifyZhimaxinyongSuccessFragment;
import com.evrolio.android.ui.fragment.callback.ZhimaVerifyCallback;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

/**
 * 芝麻信用
 */
public class VerifyZhimaxinyongActivity extends BaseTitleActivity implements ZhimaScoreView, ZhimaVerifyCallback {
    public static final int FRAGMENT_VERIFY = 0x1001;
    public static final int FRAGMENT_VERIFY_FAIL =  0x1002;
    public static final int FRAGMENT_VERIFY_SUCCESS = 0x1003;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsVerifing;

    private VerifyZhimaxinyongFragment mVerifyZhimaxinyongFragment;

    private VerifyZhimaxinyongFailFragment mVerifyZhimaxinyongFailFragment;
    private VerifyZhimaxinyongSuccessFragment mVerifyZhimaxinyongSuccessFragment;
    private VerifyNoticeView mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_zhimaxinyong);
        initPresenter();
        setTitle();
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showNotice();
            }
        });
        mPresenter.showNotice();
    }


    private void initPresenter() {
        mPresenter = new ZhimaPresenter(this);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.bind_zhima_xinyong);
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray);
    }


    /**
     * Creates and commits each fragment only the first time its code is requested. Later requests
     * for the same code do nothing, even if another fragment has since replaced it. Any code other
     * than FRAGMENT_VERIFY and FRAGMENT_VERIFY_FAIL selects the success fragment.
     */
    private void switchFragment(int fragmentCode) {
        if (fragmentCode == FRAGMENT_VERIFY) {
            if (mVerifyZhimaxinyongFragment == null) {
                mVerifyZhimaxinyongFragment = new VerifyZhimaxinyongFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mVerifyZhimaxinyongFragment).commit();
            }
        } else if (fragmentCode == FRAGMENT_VERIFY_FAIL) {
            if (mVerifyZhimaxinyongFailFragment == null) {
                mVerifyZhimaxinyongFailFragment = new VerifyZhimaxinyongFailFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mVerifyZhimaxinyongFailFragment).commit();
            }
        } else {
            if (mVerifyZhimaxinyongSuccessFragment == null) {
                mVerifyZhimaxinyongSuccessFragment = new VerifyZhimaxinyongSuccessFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mVerifyZhimaxinyongSuccessFragment).commit();
            }
        }
    }

    /**
     * Starts the external app only when some activity resolves the URI, and only then sets
     * mIsVerifing so onResume knows the user is returning from it; otherwise a toast is shown.
     */
    private void bindZhimaxinyong() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mPresenter.getNoticeText()));
        PackageManager manager = getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            startActivity(intent);
            mIsVerifing = true;
        } else {
            UiUtils.showToast(this, R.string.no_alipay_found);
        }

    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    /**
     * On success, sets verify_zhimaxinyong_result true and the level code as extras under
     * RESULT_CANCELED, then finishes. A false result leaves the screen open with no result set.
     */
    @Override
    public void queryZhimaXinyongSuccess(boolean success, int levelCode) {
        if (success) {
            // 处理finish传递参数
            Intent intent = new Intent();
            intent.putExtra("verify_zhimaxinyong_result", true);
            intent.putExtra("verify_zhimaxinyong_SCORE", levelCode);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void getZhimaScoreSuccess() {
        switchFragment(FRAGMENT_VERIFY);
    }

    @Override
    public void verifyZhimaxinyong() {
        bindZhimaxinyong();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * The flag is cleared before hideNotice, so the call happens once per launch of the external
     * app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsVerifing) {
            mIsVerifing = false;
            mPresenter.hideNotice();
        }
    }


}
