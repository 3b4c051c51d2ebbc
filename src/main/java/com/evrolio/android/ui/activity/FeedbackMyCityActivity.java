/*
 * Collects a city and an industry, then trims and validates both before submitting them with the
 * user token. Empty input is reported with a toast, checking the city first. Any response that
 * reaches onNext shows a success dialog, and cancelling that dialog closes the page. Errors only
 * clear the loading indicator and defer to the base subscriber.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

/**
 * 功能描述：反馈城市及行业信息页面  <br>
 */

public class FeedbackMyCityActivity extends BaseTitleActivity {
    /**
     * 城市Edittext
     */
    private EditText mMyCity;
    /**
     * 行业EditText
     */
    private EditText mMySkilled;
    /**
     * 城市maxlength
     */
    private static final int MAX_CITY_LENGTH = 10;
    /**
     * 行业maxlength
     */
    private static final int MAX_SKILL_LENGTH = 50;

    /**
     * 创建反馈成功的Dialog
     *
     * @return 反馈成功的Dialog
     */
    private Dialog createFeedbackDialog() {
        // A fresh dialog is built on each successful submit.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_feedbac_city_success);
        UiUtils.setupTransparentDialog(dialog);
        // Runs only on cancel (back key or outside touch, where allowed), not on a plain dismiss.
        // It dismisses the dialog and then finishes the activity, so backing out of the success
        // message also leaves the page.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        return dialog;
    }

    /**
     * Null inputs skip trimming. Trimming turns "  Paris " into "Paris" and a spaces-only entry
     * into an empty string, which then fails the check. City is tested before industry, so at most
     * one toast appears per tap.
     */
    private void feedbackCity(String city, String skilled) {
        if (city != null) {
            city = city.trim();
        }
        if (skilled != null) {
            skilled = skilled.trim();
        }
        if (StringUtils2.isEmpty(city)) {
            UiUtils.showToast(this, R.string.city_cannot_empty);
        } else if (StringUtils2.isEmpty(skilled)) {
            UiUtils.showToast(this, R.string.industry_cannot_empty);
        } else {
            LoadingManager.getInstance().show(this);
            HttpManager.getInstance().getApiManagerProxy().feedbackCity(city, skilled
                    , UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult>(this) {
                @Override
                public void onNext(BaseResult baseResult) {
                    // Shows the success dialog for any delivered result; unlike the general
                    // feedback page, baseResult is not inspected.
                    super.onNext(baseResult);
                    LoadingManager.getInstance().dismiss(FeedbackMyCityActivity.this);
                    createFeedbackDialog().show();
                }

                @Override
                public void onError(Throwable e) {
                    // Clears the loading indicator before the base class handles the error, so it
                    // does not remain on screen after a failure.
                    LoadingManager.getInstance().dismiss(FeedbackMyCityActivity.this);
                    super.onError(e);
                }
            });
        }
    }

    private void initView() {
        mMyCity = (EditText) findViewById(R.id.my_city);
        mMySkilled = (EditText) findViewById(R.id.my_skilled);
        // City is capped at 10 characters and industry at 50, using the watcher's factory method.
        mMyCity.addTextChangedListener(LengthLimitWatcher.create(MAX_CITY_LENGTH));
        mMySkilled.addTextChangedListener(LengthLimitWatcher.create(MAX_SKILL_LENGTH));
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setTitleBarBackground(R.color.white);
        setLeftText(R.string.my_city);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw field text; trimming and empty checks all happen inside
                // feedbackCity.
                feedbackCity(mMyCity.getEditableText().toString(), mMySkilled.getEditableText().toString());
            }
        });
        setRightText(R.string.submit_string);
        setRightVisibility(true);
        setContentBackground(R.color.usual_bg_gray);
    }

    /**
     * 跳转到城市反馈页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackMyCityActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_my_city);
        setTitle();
        initView();
    }
}
