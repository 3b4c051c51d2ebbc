/*
 * Shows the verified real name and a masked ID card number. ZhimaVerifiedPresenter, held under the
 * VerifyRetryView type, is started by retry() in onCreate and again from the state view's retry
 * click, and its result arrives in bindData.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.presenter.verify.impl.ZhimaVerifiedPresenter;
import com.evrolio.android.verify.view.VerifyRetryView;
import com.evrolio.android.verify.view2.ZhimaVerifiedView;
import com.evrolio.android.network.result.ZhimaVerfiedResult;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;

/**
 * 芝麻信用认证完成页
 */
public class ZhimaVerifiedActivity extends BaseTitleActivity implements ZhimaVerifiedView {

    private VerifyRetryView mPresenter;
    private TextView mRealNameTitle;
    private TextView mRealName;
    private TextView mIdCard;

    private void initPresenter() {
        mPresenter = new ZhimaVerifiedPresenter(this);
    }

    private void initView() {
        mRealNameTitle = (TextView) findViewById(R.id.payment_account_text);
        mRealName = (TextView) findViewById(R.id.payment_account_edit);
        mIdCard = (TextView) findViewById(R.id.confirm_payment_account_edit);
        UiUtils.appendMaskSuffix(mRealNameTitle, 1);
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.retry();
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.verify_real_name);
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ZhimaVerifiedActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void bindData(ZhimaVerfiedResult result) {
        mRealName.setText(result.getTruename());
        // Keeps the first and last four characters with exactly five asterisks between them,
        // whatever the length. An 18-character number becomes 4 + 5 + 4 = 13 characters. The ID
        // string needs at least four characters for these substrings.
        mIdCard.setText(result.getIdcard().substring(0, 4) + "*****" + result.getIdcard().substring(result
                .getIdcard().length() - 4, result.getIdcard().length()));
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhima_verified);
        initPresenter();
        setTitle();
        initView();
        // The first load runs after initView, so the text views exist when bindData runs.
        mPresenter.retry();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

}
