/*
 * Lets the user edit a shop's contact number, either a landline split into region code and number
 * or a single mobile number, chosen by a boolean extra. startForResult builds the intent, and
 * onCreate reads the extras before building the title bar and views so that both follow the chosen
 * mode. The save button runs verify and then submitNumber, which sends the number to the server
 * and hands it back to the caller on success. In landline mode the two parts are joined with a
 * hyphen, and that hyphen is how startForResult and initView tell the two formats apart.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.RegexValidator;
import com.evrolio.android.util.StringUtils2;

public class EditShopTelephoneActivity extends BaseTitleActivity {

    /**
     * Extra keys written by startForResult and read back by getIntentData.
     */
    private static final String INTENT_KEY_IS_TELEPHONE = "is_telephone";
    private static final String INTENT_KEY_PHONE_NUMBER = "phone_number";

    //座机区号最大长度
    private static final int MAX_REGION_CODE_LENGTH = 5;
    //座机号码最大长度
    private static final int MAX_TELEPHONE_NUMBER_LENGTH = 8;
    //手机号码最大长度
    private static final int MAX_MOBILE_NUMBER_LENGTH = 11;

    /**
     * Mode flag read from the intent; when the extra is absent it stays true, so the screen falls
     * back to landline mode.
     */
    private boolean mIsTelephone = true;

    //区号
    private EditText mRegionCodeEdit;
    //号码
    private EditText mNumberEdit;
    private View mRegionCodeContainer;
    private View mRegionCodeDivider;

    /**
     * Prefilled number from the intent; null when startForResult left it out because its format
     * did not match the mode.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_telephone);
        // Must run before setTitle and initView, since both branch on mIsTelephone and initView
        // also reads mPhone.
        getIntentData();
        setTitle();
        initView();
    }

    private void getIntentData() {
        mIsTelephone = getIntent().getBooleanExtra(INTENT_KEY_IS_TELEPHONE, true);
        mPhone = getIntent().getStringExtra(INTENT_KEY_PHONE_NUMBER);
    }

    private void initView() {
        mRegionCodeEdit = (EditText) findViewById(R.id.region_code);
        // The region-code field gets its length watcher in both modes, even though mobile mode
        // hides it.
        mRegionCodeEdit.addTextChangedListener(LengthLimitWatcher.create(MAX_REGION_CODE_LENGTH));
        mNumberEdit = (EditText) findViewById(R.id.phone_number);
        mRegionCodeContainer = findViewById(R.id.region_code_container);
        mRegionCodeDivider = findViewById(R.id.region_code_divider);
        if (mIsTelephone) {
            mNumberEdit.addTextChangedListener(LengthLimitWatcher.create(MAX_TELEPHONE_NUMBER_LENGTH));
            //座机号码展示
            if(!StringUtils2.isEmpty(mPhone)) {
                try{
                    // "0755-1234567" splits into "0755" and "1234567"; a value with no hyphen
                    // gives one element, so the region field receives the whole value and
                    // result[1] throws, which the catch swallows, leaving the number field empty.
                    String[] result = mPhone.split("-");
                    mRegionCodeEdit.setText(result[0]);
                    mNumberEdit.setText(result[1]);
                }catch (Exception e){
                    //格式不完整时忽略
                }

            }
            UiUtils.bindImeActionFocus(mRegionCodeEdit, mNumberEdit);
        } else {
            mNumberEdit.addTextChangedListener(LengthLimitWatcher.create(MAX_MOBILE_NUMBER_LENGTH));
            // Hiding both the container and its divider leaves only the number field visible.
            mRegionCodeContainer.setVisibility(View.GONE);
            mRegionCodeDivider.setVisibility(View.GONE);
            //手机号码展示
            if(!StringUtils2.isEmpty(mPhone)) {
                mNumberEdit.setText(mPhone);
            }
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (mIsTelephone) {
            setLeftText("\u5ea7\u673a\u53f7\u7801");
        } else {
            setLeftText("\u624b\u673a\u53f7\u7801");
        }
        setContentBackground(R.color.usual_bg_gray);
        setRightText("\u4fdd\u5b58");
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    submitNumber();
                }
            }
        });
    }

    /**
     * The number is passed on only if its shape fits the mode: landline needs a hyphen, mobile
     * must have none. For example, isTelephone false with "010-1234567" sends no number, so the
     * screen opens empty.
     */
    public static void startForResult(Activity context, boolean isTelephone, String number, int requestCode) {
        Intent intent = new Intent(context, EditShopTelephoneActivity.class);
        intent.putExtra(INTENT_KEY_IS_TELEPHONE, isTelephone);
        if(isTelephone) {
            if(!StringUtils2.isEmpty(number) && number.contains("-")) {
                intent.putExtra(INTENT_KEY_PHONE_NUMBER, number);
            }
        }else {
            if(!StringUtils2.isEmpty(number) && !number.contains("-")) {
                intent.putExtra(INTENT_KEY_PHONE_NUMBER, number);
            }
        }
        context.startActivityForResult(intent, requestCode);
    }

    private void submitNumber() {
        LoadingManager.getInstance().show(this);
        // Both fields are read in either mode, but the region code is only used for landlines.
        String regionCode = mRegionCodeEdit.getEditableText().toString();
        String number = mNumberEdit.getEditableText().toString();
        if (mIsTelephone) {
            // For example, "0755" and "1234567" become "0755-1234567", the same shape that
            // initView splits on.
            number = regionCode + "-" + number;
        }
        // Final copy so the anonymous subscriber can return the exact value that was sent.
        final String phoneNumber = number;
        HttpManager.getInstance().getApiManagerProxy().setShopPhoneInfo(UserManager.getInstance().getUserToken(), null, number).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                // The loading dialog shown above is dismissed here and in onError, so it closes on
                // either outcome.
                LoadingManager.getInstance().dismiss(EditShopTelephoneActivity.this);
                UiUtils.showToast(EvroLio.application, "\u4fdd\u5b58\u6210\u529f");
                Intent intent = new Intent();
                // The key matches INTENT_KEY_PHONE_NUMBER, so the caller reads the result with the
                // same name it used to pass the number in.
                intent.putExtra("phone_number", phoneNumber);
                setResult(0, intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(EditShopTelephoneActivity.this);
            }
        });
    }

    /**
     * Landline rules: both parts non-empty, a region code of at least 3 characters, and a number
     * of exactly 7 or 8 characters; "01" with "12345678" fails on the region code, and "010" with
     * "123456" fails on length. Mobile rules: exactly 11 characters that also pass
     * RegexValidator.isPhoneNumber. Each failure shows a toast and returns false, so submitNumber
     * is not called.
     */
    private boolean verify() {
        String regionCode = mRegionCodeEdit.getEditableText().toString();
        String number = mNumberEdit.getEditableText().toString();
        if (mIsTelephone) {
            if (StringUtils2.isEmpty(regionCode) || StringUtils2.isEmpty(number)) {
                UiUtils.showToast(this, "\u8bf7\u586b\u5199\u5b8c\u6574\u5ea7\u673a\u53f7\u7801");
                return false;
            }
            if (regionCode.length() < 3) {
                UiUtils.showToast(this, "\u8bf7\u586b\u5199\u6b63\u786e\u5ea7\u673a\u53f7\u7801");
                return false;
            }
            if (number.length() != 7 && number.length() != MAX_TELEPHONE_NUMBER_LENGTH) {
                UiUtils.showToast(this, "\u8bf7\u586b\u5199\u6b63\u786e\u5ea7\u673a\u53f7\u7801");
                return false;
            }
        } else {
            if (StringUtils2.isEmpty(number)) {
                UiUtils.showToast(this, "\u8bf7\u586b\u5199\u5b8c\u6574\u624b\u673a\u53f7\u7801");
                return false;
            }
            if (number.length() != MAX_MOBILE_NUMBER_LENGTH || !RegexValidator.isPhoneNumber(number)) {
                UiUtils.showToast(this, "\u8bf7\u586b\u5199\u6b63\u786e\u624b\u673a\u53f7\u7801");
                return false;
            }
        }
        return true;
    }

}
