/*
 * Implements the forgot-password screen: the user enters a phone number, requests an SMS code,
 * types a new password and the code, then submits a reset request. Input watchers keep the submit
 * button enabled only while all three fields are non-empty. A successful code request starts a
 * one-second countdown posted on the submit button's view handler, and onDestroyView cancels it. A
 * successful reset, or the back control, asks the host's SwitchListener to switch to tab 1, so the
 * host activity must implement that interface before the fragment attaches.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.ui.activity.ServiceAgreementActivity;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.PhoneNumberTextWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.RegexValidator;
import com.evrolio.android.util.StringUtils2;

public class ForgetPasswordFragment extends TabSwitchFragment {

    private View titleBar;
    private View backView;
    private EditText mobileInput;
    private ImageView deleteIcon;
    private EditText passwordInput;
    private EditText smsCodeInput;
    private TextView getSmsCodeButton;
    private TextView serviceProtocolText;
    private ImageView serviceProtocolIcon;
    private TextView registerButton;
    private ImageView showPasswordIcon;
    private View showPasswordContainer;
    private boolean passwordVisible = false;
    private TextView passwordText;


    /**
     * Shared by the mobile, password and SMS code fields, so an edit to any of them re-checks
     * whether submit is allowed.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton();
        }
    };

    /**
     * Countdown state shared by countdownRunnable and onDestroyView; it is reset to 60 when the
     * view is destroyed.
     */
    private int seconds = 60;

    // Ticks once per second to show the resend countdown, then re-enables the button
    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            seconds--;
            if (seconds >= 0) {
                updateCountdown(true, seconds);
                registerButton.postDelayed(this, 1000);
            } else {
                seconds = 61;
                updateCountdown(false, seconds);
            }
        }
    };

    /**
     * Sends the reset request through the fragment-lifecycle subscriber. A result whose type flag
     * is true shows a success toast and switches to tab 1; a false flag shows a wrong-code toast;
     * a null result shows nothing.
     */
    private void resetPassword(String phone, String password, String smsCode) {
        HttpManager.getInstance().getApiManagerProxy().forgetPassword(phone, password, smsCode).subscribe(new FragmentLifecycleSubscriber<BaseResult<User>>(this) {
            @Override
            public void onNext(BaseResult<User> result) {
                if (result != null && result.isType()) {
                    UiUtils.showToast(ForgetPasswordFragment.this.getContext(), "重置密码成功，请重新登录");
                    switchListener.switchFragment(1);
                }else if (result!=null&&!result.isType()){
                    UiUtils.showToast(ForgetPasswordFragment.this.getContext(), "验证码错误");
                }
            }

            // super.onError runs first, and a toast is shown only when the error is an
            // ApiException carrying its own message.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof ApiException) {
                    ApiException exception = (ApiException) e;
                    UiUtils.showToast(ForgetPasswordFragment.this.getContext(), exception.getMsg());
                }
            }
        });
    }

    /**
     * While the countdown runs, the label shows the remaining seconds and uses the locked colour.
     * Otherwise it shows the plain resend text and becomes clickable again.
     */
    private void updateCountdown(boolean enable, int seconds) {
        if (enable) {
            getSmsCodeButton.setText("重新发送(" + seconds + "s)");
            getSmsCodeButton.setTextColor(0xff999999);
        } else {
            getSmsCodeButton.setText("重新发送");
            getSmsCodeButton.setClickable(true);
            getSmsCodeButton.setTextColor(0xff0d80f5);
        }
    }

    /**
     * The checks compare the raw text, so a field holding only spaces still counts as filled.
     * Phone and password formats are validated only when submit is tapped.
     */
    private void updateRegisterButton() {
        String mobile = mobileInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String smsCode = smsCodeInput.getEditableText().toString();
        boolean isEnable = true;
        if (mobile.equals("") || password.equals("") || smsCode.equals("")) {
            isEnable = false;
        }
        registerButton.setEnabled(isEnable);
        registerButton.setClickable(isEnable);
    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.title_bar);
        backView = root.findViewById(R.id.register_fragment_back);
        mobileInput = (EditText) root.findViewById(R.id.register_fragment_mobile);
        deleteIcon = (ImageView) root.findViewById(R.id.delete_icon);
        passwordInput = (EditText) root.findViewById(R.id.register_fragment_password);
        smsCodeInput = (EditText) root.findViewById(R.id.register_fragment_sms_code);
        getSmsCodeButton = (TextView) root.findViewById(R.id.register_fragment_get_sms_code);
        serviceProtocolText = (TextView) root.findViewById(R.id.register_fragment_service_protocol);
        serviceProtocolIcon = (ImageView) root.findViewById(R.id.register_fragment_service_protocol_icon);
        registerButton = (TextView) root.findViewById(R.id.register_fragment_register);
        // Submit starts disabled; onResume and the text watcher re-evaluate it after that.
        registerButton.setEnabled(false);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchListener.switchFragment(1);
            }
        });

        getSmsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed from the phone number before it is validated and sent. The
                // button is then locked until the request completes, so repeated taps cannot fire
                // more requests.
                String mobile = StringUtils2.removeSpaces(mobileInput.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(mobile)) {
                    UiUtils.showToast(getContext(), "请输入正确的手机号");
                } else {
                    getSmsCodeButton.setTextColor(0xff999999);
                    getSmsCodeButton.setClickable(false);
                    requestSmsCode(mobile);
                }
            }
        });

        mobileInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        smsCodeInput.addTextChangedListener(textWatcher);
        // A second watcher on the SMS code field, created with a limit of 4.
        smsCodeInput.addTextChangedListener(LengthLimitWatcher.create(4));

        // The icon can only be switched on, never off, and each switch-on re-runs the
        // submit-button check.
        serviceProtocolIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!serviceProtocolIcon.isSelected()) {
                    serviceProtocolIcon.setSelected(true);
                    updateRegisterButton();
                }
            }
        });

        serviceProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceAgreementActivity.start(getActivity());
            }
        });

        serviceProtocolIcon.setSelected(false);
        // Rejects an invalid phone number or password with a toast and returns early; the SMS code
        // is sent unchecked beyond being non-empty.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = StringUtils2.removeSpaces(mobileInput.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(mobile)) {
                    UiUtils.showToast(getContext(), "请输入手机号");
                    return;
                }
                String password = passwordInput.getEditableText().toString();
                if (!RegexValidator.isPassword(password)) {
                    UiUtils.showToast(getContext(), R.string.password_rule_tips);
                    return;
                }
                String smsCode = smsCodeInput.getEditableText().toString();
                resetPassword(mobile, password, smsCode);
            }
        });
        showPasswordIcon = (ImageView) root.findViewById(R.id.show_password_icon);
        showPasswordContainer = root.findViewById(R.id.show_password_icon_container);
        showPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the input type moves the cursor, so setSelection puts it back at the
                // end of the text in both branches.
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.new_hide_password);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.length());
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.drawable.new_show_password);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setSelection(passwordInput.length());
                    passwordVisible = true;
                }
            }
        });

        // Added after the shared watcher, so updateRegisterButton also runs for mobile edits made
        // by this formatter.
        mobileInput.addTextChangedListener(new PhoneNumberTextWatcher(mobileInput));

        passwordText = (TextView) root.findViewById(R.id.password_text);
        UiUtils.appendMaskSuffix(passwordText, 1);

        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            UiUtils.applyStatusBarPadding(titleBar);
        }
    }

    /**
     * Asks for a code for the "forget" purpose. An explicit false type flag shows the server
     * message and unlocks the button. Any other result, including null, shows the sent toast and
     * starts the countdown.
     */
    private void requestSmsCode(String mobile) {
        HttpManager.getInstance().getApiManagerProxy().getSmsCode(mobile, null, "forget").subscribe(new FragmentLifecycleSubscriber<BaseResult<Object>>(this) {
            @Override
            public void onNext(BaseResult<Object> result) {
                if (result != null && !result.isType()) {
                    UiUtils.showToast(ForgetPasswordFragment.this.getContext(), result.getMsg());
                    getSmsCodeButton.setClickable(true);
                    getSmsCodeButton.setTextColor(0xff0d80f5);
                } else {
                    UiUtils.showToast(ForgetPasswordFragment.this.getContext(), "验证码发送成功，请注意查收");
                    registerButton.post(countdownRunnable);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof ApiException) {
                    UiUtils.showToast(ForgetPasswordFragment.this.getContext(), ((ApiException) e).getMsg());
                }
                // The button is unlocked on every error, whether or not a message was shown.
                getSmsCodeButton.setClickable(true);
                getSmsCodeButton.setTextColor(0xff0d80f5);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forget_password, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot act as the switch target used after a reset and by the
        // back control.
        if (context instanceof SwitchListener) {
            switchListener = (SwitchListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this tab becomes visible to the user, all three inputs are cleared.
        if (isVisibleToUser) {
            mobileInput.setText("");
            passwordInput.setText("");
            smsCodeInput.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the submit button with whatever text the fields hold when the fragment resumes.
        updateRegisterButton();
    }

    @Override
    public void onDestroyView() {
        // Removes any pending countdown tick so it cannot touch the destroyed views, and resets
        // the counter so a new view starts from 60.
        registerButton.removeCallbacks(countdownRunnable);
        seconds = 60;
        super.onDestroyView();
        switchListener = null;
    }
}
