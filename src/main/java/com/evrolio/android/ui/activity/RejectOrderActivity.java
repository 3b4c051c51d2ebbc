/*
 * Shows a reject-order screen where four checkboxes act as a single-choice group and a free-text
 * "other" reason is limited to 15 characters with a live counter. mRejectReason records the
 * current choice; checking one box unchecks the other three. Unchecking the selected box re-checks
 * it, so once chosen, a reason cannot be cleared, only replaced. Choosing "other" shows the text
 * field and counter, and any other choice hides them. onCreate sets up the title bar first, then
 * the views and listeners.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;

public class RejectOrderActivity extends BaseTitleActivity {

    private CheckBox mBusyCheckBox;
    private CheckBox mRequireOddCheckBox;
    private CheckBox mTooMuchMoneryCheckBox;
    private CheckBox mOtherCheckBox;
    private EditText mOtherReasonEdit;
    private TextView mOtherReasonLength;
    private static final String REJECT_REASON_BUSY = "busy";
    private static final String REJECT_REASON_REQUIRE_ODD = "require_odd";
    private static final String REJECT_REASON_TOO_MUCH_MONEY = "too_much_money";
    private static final String REJECT_REASON_OTHER = "other";
    /**
     * Null until the first box is checked; each listener compares it with its own constant to
     * decide whether to re-check itself.
     */
    private String mRejectReason;
    private static final int OTHER_REASON_MAX_LENGTH = 15;


    private void initView() {
        mBusyCheckBox = (CheckBox) findViewById(R.id.busy_checkbox);
        mRequireOddCheckBox = (CheckBox) findViewById(R.id.require_odd_checkbox);
        mTooMuchMoneryCheckBox = (CheckBox) findViewById(R.id.too_much_money_checkbox);
        mOtherCheckBox = (CheckBox) findViewById(R.id.other_checkbox);
        //设置四个选项按钮的点击事件
        setCheckBox();

        //设置其他原因的输入框
        mOtherReasonEdit = (EditText) findViewById(R.id.other_reason_edit);
        mOtherReasonLength = (TextView) findViewById(R.id.other_reason_length);
        //设置  0/OTHER_REASON_MAX_LENGTH
        mOtherReasonLength.setText("0/" + OTHER_REASON_MAX_LENGTH);
        mOtherReasonEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Replacing text inside afterTextChanged triggers this callback again on the
                // shortened text. Example: pasting 20 characters cuts them to 15, and the counter
                // reads "15/15".
                if (s.length() > OTHER_REASON_MAX_LENGTH) {
                    // 截断，保留前15个字符
                    s.replace(OTHER_REASON_MAX_LENGTH, s.length(), "");
                }
                mOtherReasonLength.setText(s.length() + "/" + OTHER_REASON_MAX_LENGTH);
            }

        });
    }

    /**
     * 四个选项只能同时选择一个
     * 用mRejectReason来表示当前选中的拒单理由
     * 当点击一个选项时，将mRejectReason做更新，由状态的变化来控制CheckBox的选中或不选中
     */
    private void setCheckBox() {
        mBusyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The reason is set before the other boxes are unchecked, so their listeners no
                // longer match and do not re-check themselves. Reversing this order would leave
                // the previous box checked as well.
                if (isChecked) {
                    mRejectReason = REJECT_REASON_BUSY;
                    mRequireOddCheckBox.setChecked(false);
                    mTooMuchMoneryCheckBox.setChecked(false);
                    mOtherCheckBox.setChecked(false);
                    setOtherReasonEditVisibility(false);
                } else {
                    // Tapping the selected box unchecks it, but the reason still matches, so it is
                    // checked again and the choice stays.
                    if (REJECT_REASON_BUSY.equals(mRejectReason)) {
                        //当前正在选中,再选把checkbox还原
                        mBusyCheckBox.setChecked(true);
                    }
                }
            }
        });

        mRequireOddCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRejectReason = REJECT_REASON_REQUIRE_ODD;
                    mBusyCheckBox.setChecked(false);
                    mTooMuchMoneryCheckBox.setChecked(false);
                    mOtherCheckBox.setChecked(false);
                    setOtherReasonEditVisibility(false);
                } else {
                    if (REJECT_REASON_REQUIRE_ODD.equals(mRejectReason)) {
                        mRequireOddCheckBox.setChecked(true);
                    }
                }
            }
        });

        mTooMuchMoneryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRejectReason = REJECT_REASON_TOO_MUCH_MONEY;
                    mRequireOddCheckBox.setChecked(false);
                    mBusyCheckBox.setChecked(false);
                    mOtherCheckBox.setChecked(false);
                    setOtherReasonEditVisibility(false);
                } else {
                    if (REJECT_REASON_TOO_MUCH_MONEY.equals(mRejectReason)) {
                        mTooMuchMoneryCheckBox.setChecked(true);
                    }
                }
            }
        });

        mOtherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRejectReason = REJECT_REASON_OTHER;
                    mRequireOddCheckBox.setChecked(false);
                    mBusyCheckBox.setChecked(false);
                    mTooMuchMoneryCheckBox.setChecked(false);
                    // Only "other" reveals the free-text field and its counter.
                    setOtherReasonEditVisibility(true);
                } else {
                    if (REJECT_REASON_OTHER.equals(mRejectReason)) {
                        mOtherCheckBox.setChecked(true);
                    }
                }
            }
        });

    }

    /**
     * Shows or hides the edit field and its length counter together.
     */
    private void setOtherReasonEditVisibility(boolean visibility) {
        if (visibility) {
            mOtherReasonEdit.setVisibility(View.VISIBLE);
            mOtherReasonLength.setVisibility(View.VISIBLE);
        } else {
            mOtherReasonEdit.setVisibility(View.GONE);
            mOtherReasonLength.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     */
    private void setTitle() {
        setIcon(1);
        //ICON设置为退出
        setIconClickListener(new FinishActivityClickListener());
        // 标题为拒单
        setLeftText(R.string.reject_order);
        // 设置动作button,为提交
        setRightText(R.string.submit_string);
        // 动作button的点击事件暂为空
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 右侧按钮可见
        setRightVisibility(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_order);
        setTitle();
        initView();

    }
}
