/*
 * Shows a phone-and-password login screen, checks the number, and sends the credentials through
 * AccountManager.login with a subscriber whose result decides where the user goes next. onCreate
 * reads two launch extras into mIsGoToHome and mLoginToPage before initView wires the listeners,
 * and those fields later steer both the success path and back navigation. The login button is
 * enabled only while both fields hold text; this is rechecked by a shared watcher on every edit
 * and again in onResume. While a request runs the button is made non-clickable, and it becomes
 * clickable again when either the result or the error callback arrives.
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

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.ui.listener.PhoneNumberTextWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.RegexValidator;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.BaseSubscriber;

/**
 * Activity: NewLoginActivity
 * Usage: 登陆页面
 *
 * */

public class NewLoginActivity extends BaseActivity {
    /**
     * Values for the "login_to_page" extra; any other value, including the default -1, takes the
     * show-toast-and-finish branch after a successful login.
     */
    public static final int LOGIN_TO_HOME = 0X1001;
    public static final int LOGIN_TO_INVITE_FRIEND = 0X1002;
    private View mTitleBar;
    private View mClose;
    private EditText mMobile;
    private ImageView mDeleteIcon;
    private EditText mPassword;
    private TextView mRegister;
    private TextView mForget;
    private TextView mLogin;
    private ImageView mShowPassword;
    private View mShowPasswordContainer;
    /**
     * Holds the password's visibility before a toggle; it is passed to the helper first and only
     * then flipped, so the helper always receives the old state.
     */
    private boolean mShown = false;
    /**
     * One watcher instance is registered on both the mobile and password fields, so an edit in
     * either one recomputes the login button state.
     */
    private TextWatcher mMobileTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            onMobileOrPasswordTextChanged();
        }
    };
    private TextView mPasswordText;
    private TextView mProtocol;
    private TextView mPrivacy;
    private View mContainer;
    /**
     * Comes from the "go_to_home_is_cancel" extra; when it is true, leaving by back or close opens
     * HomeActivity's home tab before this screen finishes.
     */
    private boolean mIsGoToHome;
    private int mLoginToPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        getIntentData();
        initView();
        // Must run after initView because it needs mTitleBar, which is still null before that;
        // onResume calls apply on this setter each time the screen returns.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    private void getIntentData(){
        mIsGoToHome = getIntent().getBooleanExtra("go_to_home_is_cancel", false);
        mLoginToPage = getIntent().getIntExtra("login_to_page", -1);
    }

    private void initView(){
        mTitleBar = findViewById(R.id.title_bar);

        mClose = findViewById(R.id.login_fragment_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mMobile = (EditText) findViewById(R.id.login_fragment_mobile);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mPassword = (EditText) findViewById(R.id.login_fragment_password);
        mRegister = (TextView) findViewById(R.id.login_fragment_register);
        mForget = (TextView) findViewById(R.id.login_fragment_forget);
        mLogin = (TextView) findViewById(R.id.login_fragment_login);
        mMobile.addTextChangedListener(mMobileTextWatcher);
        UiUtils.bindImeActionFocus(mMobile, mPassword);
        mPassword.addTextChangedListener(mMobileTextWatcher);

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this screen's launch extras on to RegisterActivity unchanged.
                RegisterActivity.start(NewLoginActivity.this, mIsGoToHome,mLoginToPage);
            }
        });
        mForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPasswordActivity.start(NewLoginActivity.this);
            }
        });
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are removed before checking, so text typed with spaces is validated and
                // sent without them.
                String phoneNumber = StringUtils2.removeSpaces(mMobile.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(phoneNumber)){
                    UiUtils.showToast(NewLoginActivity.this, "手机号不正确");
                } else {
                    String password = mPassword.getEditableText().toString();
                    login(phoneNumber, password);
                    // Blocks repeat taps until a login callback re-enables the button; the
                    // password is only required to be non-empty, which the enable check enforces.
                    mLogin.setClickable(false);
                }
            }
        });
        mShowPassword = (ImageView) findViewById(R.id.show_password_icon);
        mShowPasswordContainer = findViewById(R.id.show_password_icon_container);
        mShowPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.togglePasswordVisibility(mShown, mPassword, mShowPassword);
                mShown = !mShown;
            }
        });
        // A second watcher on the same field, constructed with the EditText itself so it can
        // rewrite the text; any spaces it leaves are stripped again when the user logs in.
        mMobile.addTextChangedListener(new PhoneNumberTextWatcher(mMobile));
        mPasswordText = (TextView) findViewById(R.id.password_text);
        UiUtils.appendMaskSuffix(mPasswordText, 1);
        
        //服务协议
        mProtocol = (TextView) findViewById(R.id.register_fragment_service_protocol);
        mPrivacy = (TextView) findViewById(R.id.register_fragment_privacy_protocol);
        mProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(NewLoginActivity.this, UrlManager.SERVICE_AGREEMENT);
            }
        });
        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(NewLoginActivity.this, UrlManager.PRIVACY_POLICY);
            }
        });
        mContainer = findViewById(R.id.input_container);
        // Puts the initial focus on the button rather than an input; onResume also moves focus to
        // the decor view.
        mLogin.requestFocus();
    }

    private void login(String phoneNumber, String password){
        // The loading dialog is dismissed in both the result path and the error path below.
        LoadingManager.getInstance().show(this);
        AccountManager.getInstance().login(phoneNumber, password, new BaseSubscriber() {
            // Counts as success only when the result is non-null and isType() is true; otherwise
            // the dialog closes and the button is re-enabled, with no message, and the user stays
            // on this screen.
            public void onLoginResult(BaseResult<User> result) {
                LoadingManager.getInstance().dismiss(NewLoginActivity.this);
                mLogin.setClickable(true);
                if (result != null&&result.isType()){
                    // Opens the home tab but does not finish this activity.
                    if (mLoginToPage == LOGIN_TO_HOME){
                        Intent intent = new Intent(NewLoginActivity.this, HomeActivity.class);
                        intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
                        NewLoginActivity.this.startActivity(intent);
                    }else if (mLoginToPage == LOGIN_TO_INVITE_FRIEND){
                        // finish only schedules the activity to close, so this context can still
                        // start InviteFriendActivity on the next line.
                        NewLoginActivity.this.finish();
                        InviteFriendActivity.start(NewLoginActivity.this, false,true);
                    } else {
                        UiUtils.showToast(EvroLio.application, "登录成功");
                        NewLoginActivity.this.finish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingManager.getInstance().dismiss(NewLoginActivity.this);
                mLogin.setClickable(true);
                // For an ApiException the server message is shown as a toast, and an
                // IgnoreException is handed to the base handler in its place; any other error goes
                // to the base handler unchanged.
                if (e instanceof ApiException){
                    ApiException apiException = (ApiException) e;
                    UiUtils.showToast(NewLoginActivity.this, apiException.getMessage());
                    super.onError(new IgnoreException());
                } else {
                    super.onError(e);
                }
            }

            @Override
            public void onNext(Object o) {
                // Casts each emitted item, so every item must be a BaseResult.
                onLoginResult((BaseResult) o);
            }
        });
    }

    private void onMobileOrPasswordTextChanged(){
        // Only an empty string disables the button; a field containing just spaces counts as
        // filled.
        boolean enable = !(mMobile.getEditableText().toString().equals("")
                || mPassword.getEditableText().toString().equals(""));
        mLogin.setEnabled(enable);
        mLogin.setClickable(enable);
    }

    @Override
    public void onResume() {
        // The watchers fire only on edits, so the state is recomputed here whenever the screen
        // comes back.
        super.onResume();
        //检验手机号码和密码输入情况
        onMobileOrPasswordTextChanged();
        //取消输入框的焦点
        getWindow().getDecorView().requestFocus();
        mStatusBarSetter.apply();
    }
    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity.
     */
    public static void start(Context context,boolean goToHomeIsCancel,int loginToPage){
        Intent intent = new Intent(EvroLio.application, NewLoginActivity.class);
        intent.putExtra("go_to_home_is_cancel", goToHomeIsCancel);
        intent.putExtra("login_to_page", loginToPage);
        context.startActivity(intent);
    }
    //在新的任务栈中启动登录页，登录成功后进入主页
    public static void startToNewTask(Context context){
        Intent intent = new Intent(EvroLio.application, NewLoginActivity.class);
        intent.putExtra("go_to_home_is_cancel", true);
        intent.putExtra("login_to_page", LOGIN_TO_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        // The close icon also routes here, so both exits open the home tab when mIsGoToHome is
        // true; super.onBackPressed then finishes this screen.
        if (mIsGoToHome) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
