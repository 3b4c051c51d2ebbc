/*
 * Implements phone registration: the user enters a phone number, password, SMS code and an
 * optional invite code, then submits them to AccountManager.register. A single shared TextWatcher,
 * also run from onResume, keeps the register button enabled only while the phone, password and SMS
 * fields are all non-empty. Requesting an SMS code validates the number, disables the request
 * button and calls the API. On success it posts mCountDownRunnable on mRegister, which ticks once
 * a second and finally re-enables the button. After a successful registration, the navigation
 * depends on the login_to_page extra read in getIntentData.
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

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.evrolio.android.R;
import com.evrolio.android.manager.ActivityStackManager;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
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

public class RegisterActivity extends BaseActivity {

    private TextView mRegister;

    private View mBack;
    private EditText mMobile;
    private EditText mPassword;
    private ImageView mDeleteIcon;
    private EditText mSmsCode;
    private EditText mInviteCode;
    private TextView mGetSmsCode;
    private TextView mProtocol;
    private TextView mPrivacy;
    private ImageView mShowPassword;
    private View mShowPasswordContainer;
    private TextView mPasswordText;
    /**
     * Extra key for the boolean passed to every start overload; getIntentData reads it into
     * mIsGoToHome, defaulting to false.
     */
    private static final String KEY_GO_TO_HOME_IS_CANCEL = "go_to_home_is_cancel";
    private boolean mIsGoToHome;
    /**
     * Tracks whether the password is currently visible; it is passed to togglePasswordVisibility
     * before being flipped, so the toggle always receives the state prior to the click.
     */
    private boolean mShown = false;

    /**
     * Stays -1 unless the login_to_page extra is given. In register's success path, 4097 and 4098
     * each pick their own route, and any other value, including -1, clears the activity stack and
     * finishes.
     */
    private int mLoginToPage = -1;

    private View mTitleBar;

    private String mInviteCodeStr;

    /**
     * Attached to the mobile, password and SMS fields, so every edit to any of them recomputes
     * whether the register button is usable.
     */
    private TextWatcher mTextWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            onMobileOrPasswordTextChanged();
        }
    };


    /**
     * 启动注册Activity
     */
    public static void start(Context context, boolean isFinishWhenLoginSuccess) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(KEY_GO_TO_HOME_IS_CANCEL, isFinishWhenLoginSuccess);
        context.startActivity(intent);
    }

    /**
     * The intent is built against the application context, but it is launched from the caller's
     * context; login_to_page later drives the post-registration route.
     */
    public static void start(Context context, boolean isFinishWhenLoginSuccess, int loginToPage) {
        Intent intent = new Intent(EvroLio.application, RegisterActivity.class);
        intent.putExtra(KEY_GO_TO_HOME_IS_CANCEL, isFinishWhenLoginSuccess);
        intent.putExtra("login_to_page", loginToPage);
        context.startActivity(intent);
    }

    /**
     * Adds an invite code on top of the previous overload; initView copies it into the invite
     * field when it is non-empty.
     */
    public static void start(Context context, boolean isFinishWhenLoginSuccess, int loginToPage, String InviteCode) {
        Intent intent = new Intent(EvroLio.application, RegisterActivity.class);
        intent.putExtra(KEY_GO_TO_HOME_IS_CANCEL, isFinishWhenLoginSuccess);
        intent.putExtra("invite_code", InviteCode);
        intent.putExtra("login_to_page", loginToPage);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_activtiy);
        getIntentData();
        initView();
        // Created after initView because it needs mTitleBar, which initView looks up; onResume
        // calls apply on it, so it must exist before the first resume.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the register button from the current field contents each time the screen
        // returns to the foreground.
        onMobileOrPasswordTextChanged();
        mStatusBarSetter.apply();
    }

    @Override
    public void onDestroy() {
        // Drops any pending countdown tick posted on mRegister, so the runnable never touches
        // views after the activity is destroyed.
        mRegister.removeCallbacks(mCountDownRunnable);
        super.onDestroy();
    }

    private void getIntentData() {
        mIsGoToHome = getIntent().getBooleanExtra(KEY_GO_TO_HOME_IS_CANCEL, false);
        mLoginToPage = getIntent().getIntExtra("login_to_page", -1);
        mInviteCodeStr = getIntent().getStringExtra("invite_code");
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mBack = findViewById(R.id.register_fragment_back);
        mMobile = (EditText) findViewById(R.id.register_fragment_mobile);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mPassword = (EditText) findViewById(R.id.register_fragment_password);
        mSmsCode = (EditText) findViewById(R.id.register_fragment_sms_code);
        mInviteCode = (EditText) findViewById(R.id.register_fragment_invite_code);
        mGetSmsCode = (TextView) findViewById(R.id.register_fragment_get_sms_code);
        mProtocol = (TextView) findViewById(R.id.register_fragment_service_protocol);
        mPrivacy = (TextView) findViewById(R.id.register_fragment_privacy_protocol);
        mRegister = (TextView) findViewById(R.id.register_fragment_register);
        // Starts disabled; only onMobileOrPasswordTextChanged enables it, once the required fields
        // have text.
        mRegister.setEnabled(false);
        mBack.setOnClickListener(new FinishActivityClickListener());
        mGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取短信验证码
                String phoneNumber = StringUtils2.removeSpaces(mMobile.getEditableText().toString());
                // Spaces are stripped before validation, so spaces in the field affect neither the
                // regex check nor the number sent in the request.
                if (!RegexValidator.isPhoneNumber(phoneNumber)) {
                    UiUtils.showToast(RegisterActivity.this, "请输入正确的手机号");
                } else {
                    // The button is greyed and made unclickable before the request. It comes back
                    // through getSmsCode's error paths, or through setSmsCountDownState once the
                    // countdown ends.
                    mGetSmsCode.setTextColor(0xff999999);
                    mGetSmsCode.setClickable(false);

                    getSmsCode(phoneNumber);

                    // Register is blocked while the SMS request is in flight; each getSmsCode
                    // callback path sets it clickable again.
                    mRegister.setClickable(false);
                }
            }
        });

        //监听输入变化
        mMobile.addTextChangedListener(mTextWatcher);
        mPassword.addTextChangedListener(mTextWatcher);
        mSmsCode.addTextChangedListener(mTextWatcher);
        mSmsCode.addTextChangedListener(LengthLimitWatcher.create(4));


        mProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(RegisterActivity.this, UrlManager.SERVICE_AGREEMENT);
            }
        });
        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(RegisterActivity.this, UrlManager.PRIVACY_POLICY);
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = StringUtils2.removeSpaces(mMobile.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(phoneNumber)) {
                    UiUtils.showToast(RegisterActivity.this, "请输入手机号");
                } else {
                    String pwd = mPassword.getEditableText().toString();
                    if (!RegexValidator.isPassword(pwd)) {
                        UiUtils.showToast(RegisterActivity.this, R.string.password_rule_tips);
                    } else {
                        String verifyCode = mInviteCode.getEditableText().toString();
                        // The invite code is optional: an empty field skips the isVerifyCode check
                        // entirely. Only non-empty text that fails isVerifyCode shows the toast
                        // and stops the registration.
                        if (StringUtils2.isEmpty(verifyCode) ? false : !RegexValidator.isVerifyCode(verifyCode)) {
                            UiUtils.showToast(RegisterActivity.this, "请输入6位有效邀请码");
                        } else {
                            String smsCode = mSmsCode.getEditableText().toString();
                            // Sends the space-stripped phone number, the raw password and SMS
                            // code, and the invite code, which may be empty.
                            register(phoneNumber, pwd, smsCode, verifyCode);
                        }
                    }
                }
            }
        });

        mShowPassword = (ImageView) findViewById(R.id.show_password_icon);
        mShowPasswordContainer = findViewById(R.id.show_password_icon_container);
        mShowPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.togglePasswordVisibility(mShown, mPassword, mShowPassword);
                mShown = !mShown;
            }
        });
        mMobile.addTextChangedListener(new PhoneNumberTextWatcher(mMobile));
        mPasswordText = (TextView) findViewById(R.id.password_text);
        UiUtils.appendMaskSuffix(mPasswordText, 1);

        mInviteCode.addTextChangedListener(new LengthLimitWatcher(6));

        //绑定IME enter跳转焦点
        UiUtils.bindImeActionFocus(mMobile, mPassword);
        UiUtils.bindImeActionFocus(mPassword, mSmsCode);
        UiUtils.bindImeActionFocus(mSmsCode, mInviteCode);

        // Prefills the invite field only when the intent carried a non-empty code. This early
        // return ends initView, so any setup added later must go above it.
        if (StringUtils2.isEmpty(this.mInviteCodeStr)) {
            return;
        }
        mInviteCode.setText(this.mInviteCodeStr);
    }

    private void onMobileOrPasswordTextChanged() {
        // The invite code plays no part here. Example: mobile "138 0000 0000", password "", SMS
        // "1234" gives isOk false, and the button stays disabled. The mobile field is checked raw,
        // so spaces alone count as text.
        boolean isOk = !mMobile.getEditableText().toString().equals("") && !mPassword.getEditableText().toString().equals("") && !mSmsCode.getEditableText().toString().equals("");
        mRegister.setEnabled(isOk);
        // Both flags are set because other paths (SMS request, register) change only clickability;
        // this call brings both back in line with the field contents.
        mRegister.setClickable(isOk);
    }

    private void register(final String mobile, String password, String smsCode, final String captureCode) {
        // Prevents a second submit while the request runs; onError makes the button clickable
        // again.
        mRegister.setClickable(false);
        LoadingManager.getInstance().show(this);
        AccountManager.getInstance()
                .register(mobile, password, smsCode, captureCode, new BaseSubscriber<BaseResult<User>>() {

                    @Override
                    public void onError(Throwable e) {

                        LoadingManager.getInstance().dismiss(RegisterActivity.this);
                        RegisterActivity.this.mRegister.setClickable(true);
                        if (e instanceof ApiException) {
                            UiUtils.showToast(RegisterActivity.this, ((ApiException) e).getMsg());
                        } else {
                            handleOtherError(e);
                        }
                    }

                    @Override
                    public void onNext(BaseResult<User> userBaseResult) {
                        super.onNext(userBaseResult);
                        LoadingManager.getInstance().dismiss(RegisterActivity.this);
                        // A null result just returns, with the loading dialog already dismissed. A
                        // result whose isType() is false shows the code-error toast. Only isType()
                        // true continues to the success handling.
                        if (userBaseResult == null || !userBaseResult.isType()) {
                            if (userBaseResult == null || userBaseResult.isType()) {
                                return;
                            }
                            UiUtils.showToast(RegisterActivity.this, "验证码错误");
                            return;
                        }
                        UiUtils.showToast(EvroLio.application, "注册成功");
                        // Reports the registration, keyed by the phone number, to the MAN
                        // analytics service.
                        MANServiceProvider.getService().getMANAnalytics().userRegister(mobile);
                        if (RegisterActivity.this.mLoginToPage == 4097) {
                            Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                            intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
                            RegisterActivity.this.startActivity(intent);
                        } else if (RegisterActivity.this.mLoginToPage == 4098) {
                            // finish only schedules the activity's teardown, so this activity is
                            // still usable as the context for starting InviteFriendActivity right
                            // after.
                            RegisterActivity.this.finish();
                            InviteFriendActivity.start(RegisterActivity.this, false, true);
                        } else {
                            ActivityStackManager.getInstance().clearStack(RegisterActivity.this);
                            RegisterActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * secondsLeft lives in the runnable and persists across countdowns. The first post takes 60 to
     * 59, showing 59s, and reposts every 1000 ms down to 0s. The next run reaches -1, resets the
     * value to 61 and restores the button, so a later countdown begins at 60s.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        int secondsLeft = 60;

        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft >= 0) {
                setSmsCountDownState(true, secondsLeft);
                // Posted on mRegister's handler so onDestroy can cancel it through the same view.
                mRegister.postDelayed(this, 1000l);
            } else {
                secondsLeft = 61;
                setSmsCountDownState(false, secondsLeft);
            }
        }
    };

    /**
     * When counting, it shows the remaining seconds in grey and leaves clickability unchanged.
     * When finished, it shows the resend label in blue and makes the button clickable; secondsLeft
     * is ignored in that branch.
     */
    private void setSmsCountDownState(boolean isCountDown, int secondsLeft) {
        if (isCountDown) {
            mGetSmsCode.setText("重新发送" + "(" + secondsLeft + "s)");
            mGetSmsCode.setTextColor(0xff999999);
        } else {
            mGetSmsCode.setText("重新发送");
            mGetSmsCode.setTextColor(0xff0D80F5);
            mGetSmsCode.setClickable(true);
        }
    }

    /**
     * Requests an SMS code for the register purpose with null as the second argument; the result
     * arrives through the subscriber below.
     */
    private void getSmsCode(String mobile) {

        HttpManager.getInstance()
                .getApiManagerProxy()
                .getSmsCode(mobile, null, "register")
                .subscribe(new BaseSubscriber<Object>() {

                    @Override
                    public void onError(Throwable e) {
                        RegisterActivity.this.mRegister.setClickable(true);
                        if (e instanceof ApiException) {
                            UiUtils.showToast(RegisterActivity.this, ((ApiException) e).getMsg());
                        } else {
                            handleOtherError(e);
                        }
                        // Restores the request button after any error, so the user can retry at
                        // once.
                        RegisterActivity.this.mGetSmsCode.setClickable(true);
                        RegisterActivity.this.mGetSmsCode.setTextColor(0xff0D80F5);
                    }

                    @Override
                    public void onNext(Object data) {
                        // The stream is typed Object, so the value is cast unchecked to BaseResult
                        // before handling.
                        handleSmsCodeResult((BaseResult<Object>) data);
                    }

                    public void handleSmsCodeResult(BaseResult<Object> result) {
                        RegisterActivity.this.mRegister.setClickable(true);
                        // Only a non-null result with isType() false counts as a failure. A null
                        // result falls through to the success toast and starts the countdown.
                        if (result != null && !result.isType()) {
                            UiUtils.showToast(RegisterActivity.this, result.getMsg());
                            RegisterActivity.this.mGetSmsCode.setClickable(true);
                            RegisterActivity.this.mGetSmsCode.setTextColor(0xff0D80F5);
                            return;
                        }
                        UiUtils.showToast(RegisterActivity.this, "验证码发送成功，请注意查收");
                        // Runs the first countdown tick on mRegister's handler; the runnable then
                        // reposts itself each second.
                        RegisterActivity.this.mRegister.post(RegisterActivity.this.mCountDownRunnable);
                    }
                });
    }
}
