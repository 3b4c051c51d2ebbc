/*
 * Edits the user's email: the field is prefilled from the "EMAIL" extra, checked only for
 * emptiness, sent as the "email" property of a profile update, and returned to the caller under
 * the same key. onCreate builds the title bar, then the views, then fills the field, because
 * getIntentData writes into the EditText that initView looks up. mNickNameEdit is the field that
 * holds the email text.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

public class EditUserEmailActivity extends BaseTitleActivity {

    private EditText mNickNameEdit;

    /**
     * One key serves both the incoming extra and the outgoing result.
     */
    private static final String EXTRA_EMAIL = "EMAIL";

    private String mEmail;

    private static final int NAME_MAX_LENGTH = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_email);
        setTitle();
        initView();
        getIntentData();
    }

    private void getIntentData() {
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mNickNameEdit.setText(mEmail);
        // The cursor goes to the end using the field's own length, which is zero when no email was
        // passed.
        mNickNameEdit.setSelection(mNickNameEdit.getEditableText().length());
    }

    private void initView() {
        mNickNameEdit = (EditText) findViewById(R.id.nickname_edit_text);
        mNickNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("\u8bbe\u7f6e\u90ae\u7bb1");
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    updateEmail();
                }
            }
        });
        // Opaque ARGB colour value given directly instead of a colour resource.
        setContentBackgroundColor(0xfff7f4f8);
    }

    /**
     * The userName argument is the email placed under EXTRA_EMAIL.
     */
    public static void startForResult(Activity context, String userName, int requestCode) {
        Intent intent = new Intent(context, EditUserEmailActivity.class);
        intent.putExtra(EXTRA_EMAIL, userName);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the exact empty string is rejected; no format check is done, so text with only spaces
     * passes.
     */
    private boolean verify() {
        if (mNickNameEdit.getEditableText().toString().equals("")) {
            UiUtils.showToast(this, "\u8bf7\u586b\u5199\u90ae\u7bb1");
            return false;
        }
        return true;
    }

    /**
     * 提交成功后
     */
    public void notifySuccess() {
        Intent data = new Intent();
        data.putExtra(EXTRA_EMAIL, mNickNameEdit.getEditableText().toString());
        setResult(0, data);
        finish();
    }

    /**
     * Any value reaching onNext is treated as success, since its contents are not checked before
     * notifySuccess runs.
     */
    public void updateEmail() {
        LoadingManager.getInstance().show(this);
        JsonObject m = new JsonObject();
        m.addProperty("email", mNickNameEdit.getEditableText().toString());
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(m).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                LoadingManager.getInstance().dismiss(EditUserEmailActivity.this);
                notifySuccess();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Dismissing in onNext, onCompleted and onError closes the loading dialog on every
                // path the request can take.
                LoadingManager.getInstance().dismiss(EditUserEmailActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(EditUserEmailActivity.this);
            }
        });
    }


}
