/*
 * Lets the user edit a nickname capped at 15 characters and saves it through NicknamePresenter.
 * The save action in the title bar runs verify first, so only a non-empty value that passes
 * RegexValidator.isNickname reaches the presenter. The presenter calls notifySuccess, which
 * returns the text under "nickname" with result code 275. The text watcher keeps the clear button,
 * the length counter and the cap in step with every edit.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.profile.presenter.NicknamePresenter;
import com.evrolio.android.mvp.user.UpdateSuccessView;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.RegexValidator;

/**
 * 编辑昵称
 */

public class EditNicknameActivity extends BaseTitleActivity implements UpdateSuccessView {

    /**
     * Upper bound enforced by the text watcher and shown in the counter as n/15.
     */
    private static final int NAME_MAX_LENGTH = 15;

    private EditText mNickNameEdit;

    private ImageView mClear;

    private NicknamePresenter mPresenter;

    private TextView mTextLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick_name);
        initPresenter();
        initTitle();
        initView();
        // Must follow initView, because it writes into mNickNameEdit, which initView looks up.
        getIntentData();
    }

    private void initPresenter() {
        mPresenter = new NicknamePresenter(this);
    }

    private void getIntentData() {
        String nickName = getIntent().getStringExtra("nickname");
        mNickNameEdit.setText(nickName);
        // Places the cursor after the last character of the prefilled name.
        mNickNameEdit.setSelection(mNickNameEdit.getEditableText().length());
    }

    private void initTitle() {
        setIcon(1);
        setLeftText(R.string.nickname_title);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setIconClickListener(new FinishActivityClickListener());
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    mPresenter.showUploadResult(mNickNameEdit.getEditableText().toString());
                }
            }
        });
        setContentBackground(R.color.usual_bg_gray);
    }

    private void initView() {
        mNickNameEdit = (EditText) findViewById(R.id.nickname_edit_text);
        mClear = (ImageView) findViewById(R.id.nickname_clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNickNameEdit.setText("");
            }
        });
        mTextLength = (TextView) findViewById(R.id.text_length);
        mNickNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is made INVISIBLE rather than GONE when the field is empty, so
                // it keeps its space in the layout.
                if (s.toString().equals("")) {
                    mClear.setVisibility(View.INVISIBLE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
                // Text beyond 15 characters is cut off; e.g. pasting up to 18 deletes positions 15
                // to 18. The replace fires this watcher again, which sees 15 and leaves it, and
                // the counter reads 15/15.
                if (s.length() > NAME_MAX_LENGTH) {
                    s.replace(NAME_MAX_LENGTH, s.length(), "");
                }
                mTextLength.setText(s.length() + "/" + NAME_MAX_LENGTH);
            }
        });
    }

    /**
     * Empty text and text failing the regex each show their own toast and return false; only text
     * passing both checks returns true.
     */
    private boolean verify() {
        boolean success = false;
        if (mNickNameEdit.getEditableText().toString().equals("")) {
            UiUtils.showToast(this, R.string.please_input_nickname);
        } else if (!RegexValidator.isNickname(mNickNameEdit.getEditableText().toString())) {
            UiUtils.showToast(this, R.string.please_input_correct_nickname);
        } else {
            success = true;
        }
        return success;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    /**
     * Reads the field when the callback runs, so the returned nickname is whatever the field holds
     * when the presenter reports success.
     */
    @Override
    public void notifySuccess() {
        Intent intent = new Intent();
        intent.putExtra("nickname", mNickNameEdit.getEditableText().toString());
        setResult(275, intent);
        finish();
    }

    @Override
    public void showSuccess() {

    }

    /**
     * Opens the editor prefilled with nickname; the saved value comes back through
     * onActivityResult with result code 275.
     */
    public static void startForResult(Activity activity, String nickname, int requestCode) {
        Intent intent = new Intent(activity, EditNicknameActivity.class);
        intent.putExtra("nickname", nickname);
        activity.startActivityForResult(intent, requestCode);
    }
}
