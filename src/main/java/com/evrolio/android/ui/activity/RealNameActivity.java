/*
 * Text editor screen reused for several profile and service fields, chosen by the integer type
 * extra. startForResult passes the type, the starting text and a character limit. onCreate reads
 * them, builds the edit view with its counter and clear button, then sets up the title bar, whose
 * save action returns the text. The text watcher keeps the input within the limit, and the save
 * action refuses blank text with a type-specific toast.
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

/**
 * 设置昵称的界面
 */
public class RealNameActivity extends BaseTitleActivity {

    /**
     * Limit used when the launching intent carries no text_max_length extra.
     */
    private static final int MAX_TEXT_LENGTH = 100;

    private EditText mNickNameEdit;
    private TextView mTextLength,mTips;
    private ImageView mClear;
    /**
     * Starting text, read from and returned under the same "ont_string" extra key.
     */
    private String mOneString;
    private int mType;
    private int mTextMaxLength;//输入的最大字数


    /**
     * Missing extras fall back to type 1, null text and MAX_TEXT_LENGTH.
     */
    private void getIntentData(){
        mType = getIntent().getIntExtra("type",1);
        mOneString = getIntent().getStringExtra("ont_string");
        mTextMaxLength = getIntent().getIntExtra("text_max_length",MAX_TEXT_LENGTH);
    }

    /**
     * Maps the type to the toast for blank input: 1 nickname, 2 region, 3 position, 4 company, 5
     * service title, 6 service abstract. Any other value keeps the generic can_not_empty message.
     */
    private int getToastText(){
        int result = R.string.can_not_empty;
        if(mType==1){
            result = R.string.please_input_nickname;
        }else if(mType==3){
            result = R.string.please_input_position_name;
        }else if(mType==2){
            result = R.string.please_input_region_name;
        }else if(mType==4){
            result = R.string.please_input_company_name;
        }else if(mType == 5){
            result = R.string.please_input_service_title;
        }else if(mType == 6){
            result = R.string.please_input_service_abstract;
        }
        return result;
    }

    /**
     * Sets the title for the type. Only types 5 and 6 also reveal and fill the tips line, so mTips
     * must already be found, as initTitle does before calling this.
     */
    private void initTipsWithType() {
        if(mType==1){
            setLeftText(R.string.edit_real_name);
        }else if(mType==3){
            setLeftText(R.string.user_position_title);
        }else if(mType==2){
            setLeftText(R.string.service_region);
        }else if(mType == 4){
            setLeftText("(曾)任职机构");
        }else if(mType==5){
            setLeftText(R.string.service_title);
            mTips.setVisibility(View.VISIBLE);
            mTips.setText(R.string.service_title_tips);
        }else if (mType==6){
            setLeftText(R.string.service_intro);
            mTips.setVisibility(View.VISIBLE);
            mTips.setText(R.string.service_intro_tips);
        }
    }

    private void initTitle() {
        mTips = (TextView)findViewById(R.id.edit_tips);
        setIcon(1);
        initTipsWithType();
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setIconClickListener(new FinishActivityClickListener());
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input only shows the toast and keeps the screen open.
                if (StringUtils2.isBlank(mNickNameEdit.getEditableText().toString())) {
                    UiUtils.showToast(RealNameActivity.this, getToastText());
                } else {
                    //回传nickname
                    Intent data = new Intent();
                    data.putExtra("ont_string", mNickNameEdit.getEditableText().toString());
                    // Result code 0 is the value of Activity.RESULT_CANCELED, so callers must look
                    // for the ont_string extra instead of testing for RESULT_OK.
                    setResult(0, data);
                    finish();
                }
            }
        });
        setContentBackground(R.color.usual_bg_gray);
    }

    private void initView() {
        mNickNameEdit = (EditText) findViewById(R.id.nickname_edit_text);
        mTextLength = (TextView)findViewById(R.id.text_length);
        mClear = (ImageView) findViewById(R.id.nickname_clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNickNameEdit.setText("");
            }
        });
        mTextLength.setText("0/"+mTextMaxLength);
        mNickNameEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the excess edits the Editable again, which re-enters this method; on
                // that pass the length equals the limit and nothing is cut. Example with limit
                // 100: pasting up to 105 characters removes positions 100 to 104, leaving 100 and
                // a counter of 100/100.
                if (s.length() > mTextMaxLength) {
                    s.replace(mTextMaxLength, s.length(), "");
                }
                if (s.toString().equals("")) {
                    mClear.setVisibility(View.INVISIBLE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
                mTextLength.setText(s.length()+"/"+mTextMaxLength);
            }
        });
        // Setting the text runs the watcher above, so the counter and clear button already reflect
        // the prefilled value. The cursor is then placed at its end.
        if(!StringUtils2.isBlank(mOneString)) {
            mNickNameEdit.setText(mOneString);
            mNickNameEdit.setSelection(mOneString.length());
        }

    }

    public static void startForResult(Activity context, int type,String oneString,int maxLength,int requestCode) {
        Intent intent = new Intent(context, RealNameActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("ont_string",oneString);
        intent.putExtra("text_max_length",maxLength);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        getIntentData();
        initView();
        initTitle();
    }
}
