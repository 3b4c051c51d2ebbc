/*
 * Edits a single skill text of up to 30 characters and saves it to the user profile. onCreate
 * builds the title bar, then the views, and only then fills the field from the "skill" extra,
 * because getIntentData needs mSkillEdit to exist and its setText should pass through the watcher
 * that trims the text and updates the counter. On save an empty field only shows a toast;
 * otherwise updateSkill posts the text and, on a positive result, returns it to the caller with
 * result code 276.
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

import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class EditSkillActivity extends BaseTitleActivity {

    /**
     * Limit enforced by trimming in the text watcher and shown in the length counter as "n/30".
     */
    private static final int SKILL_MAX_LENGTH = 30;

    private EditText mSkillEdit;
    private ImageView mDeleteIcon;
    private TextView mTextLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skill);
        initTitle();
        initView();
        getIntentData();
    }

    /**
     * Runs after initView, so the prefilled text goes through the watcher and the counter shows
     * its length right away.
     */
    private void getIntentData() {
        String skill = getIntent().getStringExtra("skill");
        mSkillEdit.setText(skill);
        mSkillEdit.setSelection(skill.length());
    }

    private void initTitle() {
        setLeftText("\u6280\u80fd");
        setRightText(R.string.app_save);
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; the length is already held to 30 by the
                // watcher.
                if (StringUtils2.isEmpty(mSkillEdit.getEditableText().toString())) {
                    UiUtils.showToast(EditSkillActivity.this, R.string.please_input_skill);
                } else {
                    updateSkill();
                }
            }
        });
        setRightVisibility(true);
        setContentBackground(R.color.usual_bg_gray);
    }

    private void initView() {
        mSkillEdit = (EditText) findViewById(R.id.skill_edit);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mTextLength = (TextView) findViewById(R.id.text_length);

        mSkillEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 35 characters removes characters 30 to 35, leaving 30; that replace
                // fires afterTextChanged again, where the length is now 30, so no further trimming
                // happens and the counter reads "30/30".
                if (s.length() > SKILL_MAX_LENGTH) {
                    //超过最大长度字段自动截取
                    s.replace(SKILL_MAX_LENGTH, s.length(), "");
                }
                mTextLength.setText(s.length() + "/" + SKILL_MAX_LENGTH);
            }
        });
    }


    /**
     * The text travels under "skill", the key getIntentData reads.
     */
    public static void startForResult(Activity context, String skill, int requestCode) {
        Intent intent = new Intent(context, EditSkillActivity.class);
        intent.putExtra("skill", skill);
        context.startActivityForResult(intent, requestCode);
    }

    private void updateSkill() {
        LoadingManager.getInstance().show(this);
        // The request body carries only the skill property.
        JsonObject bodyJson = new JsonObject();
        bodyJson.addProperty("skill", mSkillEdit.getEditableText().toString());
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(bodyJson).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                // Success needs a non-null result whose isType() is true; otherwise the server's
                // message is shown and the screen stays open for another try.
                if (result != null && result.isType()) {
                    Intent data = new Intent();
                    data.putExtra("skill", mSkillEdit.getEditableText().toString());
                    // The caller matches on result code 276 and reads the text under "skill".
                    setResult(276, data);
                    finish();
                } else {
                    if (result != null) {
                        UiUtils.showToast(EditSkillActivity.this, result.getMsg());
                    }
                }
            }

            // The dialog is dismissed both on completion and on error, so it closes whichever way
            // the request ends.
            @Override
            public void onCompleted() {
                super.onCompleted();
                LoadingManager.getInstance().dismiss(EditSkillActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(EditSkillActivity.this);
            }
        });
    }
}
