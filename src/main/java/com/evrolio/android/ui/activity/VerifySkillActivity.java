/*
 * Lets the user pick or type one skill name and a years-of-experience count, then returns both to
 * the caller. startForResult packs the industry id, skill and experience into the intent, and
 * onCreate reads them back and prefills the inputs. When an industry id was given, that industry's
 * tags are fetched and laid out as tappable chips; tapping one copies its name into the skill
 * field and moves the highlight to it. The title bar's save action checks both fields and finishes
 * with result code 0 and the extras "skill" and "skill_exp".
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.IndustryTag;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.ClearButtonBinder;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.LineByLineLayout;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class VerifySkillActivity extends BaseTitleActivity {

    /**
     * Chip that currently has the selected background; null until the first tap, and at most one
     * chip is highlighted at a time.
     */
    private TextView mCurrentSelected = null;

    /**
     * Tags from the last accepted industry-tag response; only addTags reads them.
     */
    private List<IndustryTag> mTags;

    private LineByLineLayout mLineByLineLayout;

    private EditText mSkillEdit;
    private EditText mExp;
    private TextView mSkillLength;

    private View mSkillClear;

    private ClearButtonBinder mDeleteEditTextSetter;
    private static final int MAX_SKILL_LENGTH = 15;
    private TextView mSkillTitle;

    /**
     * -1 means no industry was passed, which makes getIndustries skip the network request.
     */
    private int mIndustryId = -1;
    private int mExpCount;
    private String mSkill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_skill);
        setTitle();
        // Intent data must be read before initView, which prefills from mSkill and mExpCount, and
        // before getIndustries, which needs mIndustryId.
        getIntentData();
        initView();
        getIndustries();
    }

    private void getIntentData() {
        mIndustryId = getIntent().getIntExtra("industry_id", -1);
        mSkill = getIntent().getStringExtra("skill");
        // Defaults to 0 when absent, and is only shown when a skill was also passed.
        mExpCount = getIntent().getIntExtra("skill_exp", 0);
    }

    private void initView() {
        mLineByLineLayout = (LineByLineLayout) findViewById(R.id.line_by_line_layout);
        mSkillEdit = (EditText) findViewById(R.id.skill_edit);
        mSkillLength = (TextView) findViewById(R.id.skill_length);
        // On top of the handling LengthLimitWatcher does with MAX_SKILL_LENGTH, this keeps the
        // counter label in step, so 7 characters shows "7/15".
        mSkillEdit.addTextChangedListener(new LengthLimitWatcher(MAX_SKILL_LENGTH) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mSkillLength.setText(s.length() + "/" + MAX_SKILL_LENGTH);
            }
        });
        mSkillClear = findViewById(R.id.skill_clear);
        mDeleteEditTextSetter = new ClearButtonBinder(mSkillEdit, mSkillClear);
        mExp = (EditText) findViewById(R.id.exp_count);
        // Keeps the experience text to a count of one or two digits without a leading zero: "0" or
        // "000" becomes "1", "05" becomes "5", and "123" becomes "12". An empty field is left
        // empty and is rejected later by the save action.
        mExp.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                //不能全是0
                if (editable.toString().matches("^0+$")) {
                    editable.replace(0, editable.length(), "1");
                }
                //不能以0开头
                while (editable.toString().matches("^0[1-9][0-9]*$")) {
                    editable.replace(0, 1, "");
                }
                //最多两位数
                if (editable.toString().matches("^[0-9]{3,}$")) {
                    editable.replace(2, editable.length(), "");
                }
            }
        });
        // Prefills only when an existing skill was passed. Because the experience watcher is
        // already attached, a passed count of 0 is shown as 1. Both carets are moved to the end of
        // their text.
        if (!StringUtils2.isEmpty(mSkill)) {
            mSkillEdit.setText(mSkill);
            mSkillEdit.setSelection(mSkill.length());
            mExp.setText(String.valueOf(mExpCount));
            mExp.setSelection(mExp.getEditableText().length());
        }
        mSkillTitle = (TextView) findViewById(R.id.verify_skill_text);
        UiUtils.appendMaskSuffix(mSkillTitle, 2);
    }

    public void getIndustries() {
        // Without an industry id no tags are requested, so no chips are added.
        if (mIndustryId != -1) {
            HttpManager.getInstance()
                    .getApiManagerProxy()
                    .getIndustryTags(mIndustryId)
                    .subscribe(new LifecycleSubscriber(this) {
                        @Override
                        public void onNext(Object o) {
                            // The subscriber is untyped, so the payload is cast to the tag-list
                            // result here.
                            onTagsResult((BaseResult<List<IndustryTag>>) o);
                        }

                        public void onTagsResult(BaseResult<List<IndustryTag>> result) {
                            super.onNext(result);
                            // Tags are stored and drawn only when a response arrived and isType()
                            // is true; otherwise the existing chips stay as they are.
                            if (result != null && result.isType()) {
                                mTags = result.getData();
                                addTags();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    private void addTags() {
        // Clears the earlier chips so that a repeated response does not add duplicates.
        mLineByLineLayout.removeAllViews();
        for (IndustryTag tag : mTags) {
            final TextView tagView = new TextView(this);
            tagView.setText(tag.getName());
            tagView.setTextColor(Color.WHITE);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tagView.setBackgroundResource(R.drawable.verify_sekill_skills_item_bg);
            tagView.setGravity(Gravity.CENTER);
            // Each chip is 32dp tall, wraps its text with 12dp of horizontal padding, and has a
            // 16dp left margin.
            tagView.setPadding(StringUtils2.dpToPx(12f), 0, StringUtils2.dpToPx(12f), 0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, StringUtils2.dpToPx(32f));
            lp.setMargins(StringUtils2.dpToPx(16f), 0, 0, 0);
            tagView.setLayoutParams(lp);
            mLineByLineLayout.addView(tagView);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the chip that is already highlighted does nothing. Otherwise the
                    // tapped chip is highlighted, its text replaces the skill field, and the old
                    // chip is reset. Editing the field by hand does not clear the highlight.
                    if (tagView != mCurrentSelected) {
                        setTextViewBackground(tagView, true);
                        mSkillEdit.setText(tagView.getText());
                        mSkillEdit.setSelection(mSkillEdit.getEditableText().length());
                        if (mCurrentSelected != null) {
                            setTextViewBackground(mCurrentSelected, false);
                        }
                        mCurrentSelected = tagView;
                    }
                }
            });
        }
    }

    private void setTextViewBackground(TextView tv, boolean isSelected) {
        if (isSelected) {
            tv.setBackgroundResource(R.drawable.verify_skill_skills_item_selected_bg);
        } else {
            tv.setBackgroundResource(R.drawable.verify_sekill_skills_item_bg);
        }
    }

    private void setTitle() {
        setTitleBarBackground(R.color.white);
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.verify_skill);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skill is checked first, so when both fields are empty only the skill prompt
                // is shown.
                String skill = mSkillEdit.getEditableText().toString();
                String skillExp = mExp.getEditableText().toString();
                if (StringUtils2.isEmpty(skill)) {
                    UiUtils.showToast(VerifySkillActivity.this, R.string.please_input_skill);
                } else if (StringUtils2.isEmpty(skillExp)) {
                    UiUtils.showToast(VerifySkillActivity.this, R.string.please_input_word_years);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("skill", skill);
                    // Sent as an Integer parsed from the field's text.
                    intent.putExtra("skill_exp", Integer.valueOf(skillExp));
                    setResult(0, intent);
                    finish();
                }
            }
        });
        setContentBackground(R.color.usual_bg_gray);
    }

    /**
     * The extra keys match those read in getIntentData, and the caller receives the result under
     * reqCode.
     */
    public static void startForResult(Activity context, int indusType, String skill, int skillExp, int reqCode) {
        Intent intent = new Intent(context, VerifySkillActivity.class);
        intent.putExtra("industry_id", indusType);
        intent.putExtra("skill", skill);
        intent.putExtra("skill_exp", skillExp);
        context.startActivityForResult(intent, reqCode);
    }

}
