/*
 * Shows a feedback form with a contact field and a content field, each length-limited. The title
 * bar's submit button rejects empty content with a toast; otherwise it posts contact and content
 * with the user's token while a loading indicator is shown. A successful response toasts and
 * closes the page. A failed response shows the server's message and keeps the form open.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 功能描述：意见反馈  <br>
 */

public class FeedbackActivity extends BaseTitleActivity {
    //最大联系方式长度
    private static final int MAX_MOBILE_LENGTH = 30;
    //最大联系内容长度
    private static final int MAX_CONTENT_LENGTH = 1500;
    //联系方式
    private EditText mContact;
    //联系方式删除按钮
    private ImageView mContactDeleteIcon;
    //反馈内容
    private EditText mContent;

    /**
     * The first API argument is always null and the token comes from getValidUserToken. The
     * loading indicator shown here is dismissed in both onNext and onError so it never stays up
     * after the request ends.
     */
    private void feedback(String contact, String content) {
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().feedback(null, contact, content,
                UserManager.getInstance().getValidUserToken()).subscribe(new LifecycleSubscriber<BaseResult<Object>>(this) {
            @Override
            public void onNext(BaseResult<Object> result) {
                super.onNext(result);
                LoadingManager.getInstance().dismiss(FeedbackActivity.this);
                // isType() true is treated as success. A non-null result without it shows its
                // message, and a null result only clears the loading indicator.
                if (result != null && result.isType()) {
                    UiUtils.showToast(FeedbackActivity.this, "反馈成功");
                    FeedbackActivity.this.finish();
                } else if (result != null) {
                    UiUtils.showToast(FeedbackActivity.this, result.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network or subscriber errors are handled by the base class with the original
                // exception; only the loading indicator is cleared here.
                LoadingManager.getInstance().dismiss(FeedbackActivity.this);
            }
        });
    }

    private void initView() {
        mContact = (EditText) findViewById(R.id.feedback_contact);
        mContactDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mContent = (EditText) findViewById(R.id.feedback_content);
        // Caps the contact at 30 characters and the content at 1500.
        mContact.addTextChangedListener(new LengthLimitWatcher(MAX_MOBILE_LENGTH));
        mContent.addTextChangedListener(new LengthLimitWatcher(MAX_CONTENT_LENGTH));
        UiUtils.bindImeActionFocus(mContact, mContent);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("意见反馈");
        setRightText("提交");
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the content is required; the contact may be left empty. Neither value is
                // trimmed before sending.
                if (StringUtils2.isEmpty(mContent.getEditableText().toString())) {
                    UiUtils.showToast(FeedbackActivity.this, "请输入反馈内容");
                } else {
                    feedback(mContact.getEditableText().toString(), mContent.getEditableText().toString());
                }
            }
        });
        setRightVisibility(true);
    }

    /**
     * 跳转到意见反馈页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle();
        initView();
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }
}
