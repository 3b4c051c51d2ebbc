/*
 * Edits a short text from the caller with a live length counter, then returns it. The text arrives
 * and leaves in the "ont_string" extra. The limit comes from "text_max_length", which
 * startForResult sets to 15, with 100 used when the extra is absent. A watcher trims text past the
 * limit, toggles the clear button and updates the counter, and saving refuses empty text.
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
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class PublishServiceIntroActivity extends BaseTitleActivity {

    private static final int MAX_TEXT_LENGTH = 100;
    /**
     * Limit read from the intent; 100 if the extra is absent.
     */
    private int mTextMaxLength;
    private EditText mNickNameEdit;
    private TextView mTextLength;
    private ImageView mClear;
    private TextView mTips;
    private int mType;
    private String mOneString;


    private void getIntentData() {
        mOneString = getIntent().getStringExtra("ont_string");
        mTextMaxLength = getIntent().getIntExtra("text_max_length", MAX_TEXT_LENGTH);
    }

    private int getToastText() {
        return R.string.please_input_service_abstract;
    }

    private void initEdit() {
        mNickNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Overlong text is cut to the limit. Editing the Editable here runs the watcher
                // again, and that second pass finds the text within bounds. For example, pasting
                // 20 characters with a limit of 15 leaves 15 and shows "15/15".
                if (s.length() > mTextMaxLength) {
                    s.replace(mTextMaxLength, s.length(), "");
                }
                // The clear button is hidden only while the text is empty; INVISIBLE keeps its
                // space in the layout.
                if (s.toString().equals("")) {
                    mClear.setVisibility(View.INVISIBLE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
                mTextLength.setText(s.length() + "/" + mTextMaxLength);
            }
        });
        // The counter starts at "0/max"; prefilling below runs the watcher, which replaces it.
        mTextLength.setText("0" + "/" + mTextMaxLength);
        if (!StringUtils2.isEmpty(mOneString)) {
            mNickNameEdit.setText(mOneString);
            // Puts the cursor after the prefilled text.
            mNickNameEdit.setSelection(mOneString.length());
        }
    }

    private void initTitle() {
        mTips = findViewById(R.id.edit_tips);
        setIcon(1);
        setLeftText(R.string.service_intro);
        mTips.setVisibility(View.VISIBLE);
        mTips.setText(R.string.service_intro_tips);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setIconClickListener(new FinishActivityClickListener());
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils2.isEmpty(mNickNameEdit.getEditableText().toString())) {
                    UiUtils.showToast(PublishServiceIntroActivity.this, getToastText());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ont_string", mNickNameEdit.getEditableText().toString());
                    // The text is returned under the same "ont_string" key with RESULT_CANCELED as
                    // the result code.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        });
        setContentBackground(R.color.usual_bg_gray);

    }

    private void initView() {

        mNickNameEdit = findViewById(R.id.nickname_edit_text);
        mTextLength = findViewById(R.id.text_length);
        mClear = findViewById(R.id.nickname_clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNickNameEdit.setText("");
            }
        });
        initEdit();
    }

    public static void startForResult(Activity activity,  String str, int requestCode) {
        Intent intent = new Intent(activity, PublishServiceIntroActivity.class);
        intent.putExtra("ont_string",str);
        // Callers going through this method always get a limit of 15 instead of the default 100.
        intent.putExtra("text_max_length", 15);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_intro);
        getIntentData();
        initView();
        initTitle();
    }
}
