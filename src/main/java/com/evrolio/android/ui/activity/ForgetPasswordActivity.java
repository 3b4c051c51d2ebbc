/*
 * Resets a forgotten password: the user enters a mobile number, a new password and an SMS code,
 * requests the code, then submits all three to the forgetPasswordV2 endpoint. initView wires every
 * listener, and a shared text watcher keeps the submit button enabled only while all three fields
 * are non-empty. Requesting a code locks the code button, and on success a runnable that re-posts
 * itself on the submit button's queue counts down before unlocking it; onDestroy removes that
 * runnable. A successful reset finishes the activity, while errors restore the buttons and show a
 * toast.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.PhoneNumberTextWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.RegexValidator;
import com.evrolio.android.util.StringUtils2;

public class ForgetPasswordActivity extends BaseActivity {

    private View mShowPasswordContainer;
    private ImageView mShowPassword;
    /**
     * Passed to togglePasswordVisibility before being flipped, so it has to stay in step with what
     * the password field currently displays.
     */
    private boolean mShown = false;

    private EditText mMobile;
    private EditText mPassword;
    private ImageView mDeleteIcon;
    private EditText mSmsCode;
    private TextView mGetSmsCode;

    /**
     * Shared by the mobile, password and SMS code fields so that any edit re-checks whether the
     * submit button can be used.
     */
    private TextWatcher mTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            onMobileOrPasswordTextChanged();
        }
    };

    private TextView mProtocol;
    private ImageView mProtocolIcon;

    private TextView mRegister;

    private TextView mPasswordText;


    private View mTitleBar;
    private View mBack;


    public static void start(Context context) {
        context.startActivity(new Intent(context,ForgetPasswordActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        // Created after initView because it needs mTitleBar, and before onResume, which applies
        // it.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    private void initView() {

        mTitleBar = findViewById(R.id.title_bar);
        mBack = findViewById(R.id.register_fragment_back);
        mMobile = (EditText) findViewById(R.id.register_fragment_mobile);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mPassword = (EditText) findViewById(R.id.register_fragment_password);
        mSmsCode = (EditText) findViewById(R.id.register_fragment_sms_code);
        mGetSmsCode = (TextView) findViewById(R.id.register_fragment_get_sms_code);
        mProtocol = (TextView) findViewById(R.id.register_fragment_service_protocol);
        mProtocolIcon = (ImageView) findViewById(R.id.register_fragment_service_protocol_icon);
        mRegister = (TextView) findViewById(R.id.register_fragment_register);
        mRegister.setEnabled(false);
        mBack.setOnClickListener(new FinishActivityClickListener());
        mGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before the regex check so that a number containing spaces
                // still validates.
                String mobile = StringUtils2.removeSpaces(mMobile.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(mobile)) {
                    UiUtils.showToast(ForgetPasswordActivity.this, "请输入正确的手机号");
                } else {
                    // The button is switched to its locked colour and made unclickable before the
                    // request so it cannot be tapped twice; the error paths and the end of the
                    // countdown restore both.
                    mGetSmsCode.setTextColor(0xff999999);
                    mGetSmsCode.setClickable(false);
                    getSmsCode(mobile);
                }
            }
        });
        mMobile.addTextChangedListener(mTextWatcher);
        mPassword.addTextChangedListener(mTextWatcher);
        mSmsCode.addTextChangedListener(mTextWatcher);
        // The SMS code field also gets a LengthLimitWatcher created with 4, alongside the shared
        // watcher.
        mSmsCode.addTextChangedListener(LengthLimitWatcher.create(4));
        mProtocolIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click can only turn the icon on, never off; selecting it re-runs the
                // submit-button check, which reads only the three text fields.
                if (!mProtocolIcon.isSelected()) {
                    mProtocolIcon.setSelected(true);
                    onMobileOrPasswordTextChanged();
                }
            }
        });
        mProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceAgreementActivity.start(ForgetPasswordActivity.this);
            }
        });
        mProtocolIcon.setSelected(false);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: phone number, then password rule, and only then is the SMS
                // code read; the code itself is checked only by the button staying disabled while
                // it is empty.
                String mobile = StringUtils2.removeSpaces(mMobile.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(mobile)) {
                    UiUtils.showToast(ForgetPasswordActivity.this, "请输入手机号");
                } else {
                    String password = mPassword.getEditableText().toString();
                    if (!RegexValidator.isPassword(password)) {
                        UiUtils.showToast(ForgetPasswordActivity.this, R.string.password_rule_tips);
                    } else {
                        String smsCode = mSmsCode.getEditableText().toString();
                        register(mobile, password, smsCode);
                        // Clickability is dropped once the request starts to block double
                        // submission; the error and result callbacks turn it back on, and an edit
                        // that leaves all three fields non-empty also restores it.
                        mRegister.setClickable(false);
                    }
                }
            }
        });
        mShowPassword = (ImageView) findViewById(R.id.show_password_icon);
        mShowPasswordContainer = findViewById(R.id.show_password_icon_container);
        mShowPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the old state and then flips the flag, so afterwards mShown describes
                // what the field now shows.
                UiUtils.togglePasswordVisibility(mShown, mPassword, mShowPassword);
                mShown = !mShown;
            }
        });
        mMobile.addTextChangedListener(new PhoneNumberTextWatcher(mMobile));
        mPasswordText = (TextView) findViewById(R.id.password_text);
        UiUtils.appendMaskSuffix(mPasswordText, 1);
        UiUtils.bindImeActionFocus(mMobile, mPassword);
        UiUtils.bindImeActionFocus(mPassword, mSmsCode);
    }

    private void onMobileOrPasswordTextChanged() {
        // True only when none of the three fields is empty; a field holding only spaces counts as
        // filled. Setting clickable as well re-arms a button that a pending request had made
        // unclickable.
        boolean able = !(mMobile.getEditableText().toString().equals("") || mPassword.getEditableText().toString().equals("") || mSmsCode.getEditableText().toString().equals(""));
        mRegister.setEnabled(able);
        mRegister.setClickable(able);
    }

    private void register(String mobile, String pwd, String smsCode) {
        LoadingManager.getInstance().show(ForgetPasswordActivity.this);
        JsonObject obj = new JsonObject();
        obj.addProperty("action", "forget");
        obj.addProperty("mobile", mobile);
        obj.addProperty("password", pwd);
        // The action is forget, the same purpose passed to getSmsCode when the code was requested.
        obj.addProperty("smscode", smsCode);
        HttpManager.getInstance().getApiManagerProxy().forgetPasswordV2(obj).subscribe(new BaseSubscriber() {
            @Override
            public void onError(Throwable e) {
                LoadingManager.getInstance().dismiss(ForgetPasswordActivity.this);
                mRegister.setClickable(true);
                if (e instanceof ApiException) {
                    UiUtils.showToast(ForgetPasswordActivity.this, ((ApiException) e).getMsg());
                } else {
                    super.handleOtherError(e);
                }
            }

            @Override
            public void onNext(Object o) {
                handleRegisterResult((BaseResult) o);
            }

            public void handleRegisterResult(BaseResult baseResult) {
                LoadingManager.getInstance().dismiss(ForgetPasswordActivity.this);
                mRegister.setClickable(true);
                // isType marks success: success toasts and finishes the activity, a false result
                // is reported as a wrong code, and a null result only clears the loading indicator
                // and re-enables the button.
                if (baseResult != null && baseResult.isType()) {
                    UiUtils.showToast(ForgetPasswordActivity.this, "重置密码成功，请重新登录");
                    finish();
                } else if (baseResult != null && !baseResult.isType()) {
                    UiUtils.showToast(ForgetPasswordActivity.this, "验证码错误");
                }
            }
        });
    }

    private void getSmsCode(final String phoneNumber) {
        HttpManager.getInstance().getApiManagerProxy().getSmsCode(phoneNumber, null, "forget").subscribe(new BaseSubscriber() {
            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiException) {
                    UiUtils.showToast(ForgetPasswordActivity.this, ((ApiException) e).getMsg());
                } else {
                    super.handleOtherError(e);
                }
                // Unlocks the code button after any failure so the user can request again.
                mGetSmsCode.setClickable(true);
                mGetSmsCode.setTextColor(0xff0d80f5);
            }

            @Override
            public void onNext(Object o) {
                handleSmsCodeResult((BaseResult<Object>) o);
            }

            public void handleSmsCodeResult(BaseResult<Object> result) {
                // A null result is treated as success, the same as isType being true; only then
                // does the countdown start on mRegister's queue.
                if (result == null || result.isType()) {
                    UiUtils.showToast(ForgetPasswordActivity.this, "验证码发送成功，请注意查收");
                    mRegister.post(mCountDownRunnable);
                } else {
                    // On a false result the server's message is shown and the code button is
                    // unlocked without any countdown.
                    UiUtils.showToast(ForgetPasswordActivity.this, result.getMsg());
                    mGetSmsCode.setClickable(true);
                    mGetSmsCode.setTextColor(0xff0d80f5);
                }
            }
        });
    }

    /**
     * Ticks once per second by re-posting itself with a 1000 ms delay. The counter is decremented
     * before use, so the first tick shows 59, then 58 down to 0; the tick that reaches -1 stops
     * re-posting and resets.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        int countDown = 60;

        @Override
        public void run() {
            countDown -= 1;
            if (countDown >= 0) {
                setSmsCountDownState(true, countDown);
                mRegister.postDelayed(this, 1000);
            } else {
                // Reset to 61 so that the next countdown's first decrement yields 60; the index is
                // not displayed in the stopped state.
                countDown = 60 + 1;
                setSmsCountDownState(false, countDown);
            }
        }
    };

    /**
     * With start true only the label and colour change and clickability is left locked from the
     * click; with start false the label drops its seconds and the button becomes clickable again.
     */
    private void setSmsCountDownState(boolean start, int index) {
        if (start) {
            mGetSmsCode.setText("重新发送(" + index + "s)");
            mGetSmsCode.setTextColor(0xff999999);
        } else {
            mGetSmsCode.setText("重新发送");
            mGetSmsCode.setClickable(true);
            mGetSmsCode.setTextColor(0xff0d80f5);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the submit button from the current field contents on every resume.
        onMobileOrPasswordTextChanged();
        mStatusBarSetter.apply();
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so it no longer posts updates to the views of a destroyed
        // activity.
        mRegister.removeCallbacks(mCountDownRunnable);
        super.onDestroy();
    }
}
