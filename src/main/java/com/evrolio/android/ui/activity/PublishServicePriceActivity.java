/*
 * Edits a service price and returns it. The caller passes the current price in the "price" extra,
 * which is shown only when positive. A watcher normalizes input and clamps values above 99999.99.
 * Saving runs verify, which parses the text into mPrice and rejects empty, zero, too large or
 * unparsable input, then returns mPrice in the same extra.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class PublishServicePriceActivity extends BaseTitleActivity {

    /**
     * -1 when the extra is missing; verify overwrites it with the parsed field text.
     */
    private double mPrice;

    private EditText mPriceEdit;

    private void bindData() {
        // A missing price (-1) or zero leaves the field empty.
        if (mPrice > 0) {
            mPriceEdit.setText(StringUtils2.formatAmount(mPrice));
            mPriceEdit.setSelection(mPriceEdit.getEditableText().length());
        }
    }


    private void getIntentData() {
        mPrice = getIntent().getDoubleExtra("price", -1);
    }

    private void initView() {
        mPriceEdit = findViewById(R.id.unit_edit);
        mPriceEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils2.isEmpty(s.toString())) {
                    //规范化输入
                    StringUtils2.formatAmountInput(s);
                    //如果输入超过了允许最大值，则自动设置为最大值
                    try {
                        // For example, "123456" parses above the maximum, so the whole text
                        // becomes "99999.99". Text that fails to parse is left as it is.
                        double price = Double.valueOf(s.toString());
                        if (price > 99999.99) {
                            s.replace(0, s.length(), "99999.99");
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
        });
        bindData();
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.service_unit_price);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()){
                    Intent data = new Intent();
                    // verify has just set mPrice from the field, so the parsed value is what gets
                    // returned.
                    data.putExtra("price", mPrice);
                    setResult(RESULT_CANCELED, data);
                    finish();
                }
            }
        });
        setTitleBarBackground(R.color.white);
        setContentBackground(R.color.usual_bg_gray_e);
    }

    private boolean verify(){
        // Checks run in this order: empty, unparsable, zero, above 99999.99.
        if (StringUtils2.isEmpty(mPriceEdit.getEditableText().toString())){
            UiUtils.showToast(this, R.string.service_price_cannot_empty);
            return false;
        }else{
            try{
                // Assigns mPrice as a side effect, which the save listener then returns.
                mPrice = Double.valueOf(mPriceEdit.getEditableText().toString());
                if (mPrice == 0) {
                    UiUtils.showToast(this, R.string.service_price_cannot_zero);
                    return false;
                } else if (mPrice > 99999.99) {
                    UiUtils.showToast(this, R.string.service_price_too_high);
                    return false;
                } else {
                    return true;
                }
            }catch (NumberFormatException e) {
                UiUtils.showToast(this, R.string.please_input_valid_price);
                return false;
            }
        }
    }

    public static void startForResult(Activity activity,  double price, int requestCode) {
        Intent intent = new Intent(activity, PublishServicePriceActivity.class);
        intent.putExtra("price",price);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_price);
        setTitle();
        // Read before initView, because bindData inside initView prefills the field from mPrice.
        getIntentData();
        initView();
    }
}
