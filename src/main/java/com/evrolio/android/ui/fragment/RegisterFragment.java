/*
 * Runs a sign-up form of mobile number, password and SMS code. A shared text watcher enables the
 * register button only while all three fields are non-empty. The SMS button validates the number,
 * locks itself and requests a code. On success, a countdown Runnable reposts itself each second on
 * the register button, relabelling the SMS button until it unlocks it again. Registering sends the
 * three values through AccountManager and finishes the activity on success. The hosting context
 * must implement TabSwitchFragment.SwitchListener, through which the back view asks to switch to
 * tab 1.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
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

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.login.AccountManager;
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

public class RegisterFragment extends TabSwitchFragment {
    private String param1;
    private String param2;

    private View backView;
    private EditText mobileInput;
    private ImageView deleteIcon;
    private EditText passwordInput;
    private TextView smsCodeButton;
    private EditText smsCodeInput;
    private TextView serviceProtocolView;
    private TextView privacyProtocolView;
    private TextView registerButton;
    private boolean passwordVisible = false;
    private ImageView showPasswordIcon;
    private View showPasswordContainer;
    private View titleBar;

    /**
     * One watcher instance is attached to all three inputs, so any edit re-evaluates the register
     * button.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton();
        }
    };

    /**
     * A single instance for the fragment's life, so its count carries over between requests and a
     * later countdown continues from the value left by the reset below.
     */
    private Runnable countdownTask = new Runnable() {
        int secondsLeft = 60;

        @Override
        public void run() {
            // Decrements before checking: starting at 60, the first run shows 59s, the run
            // reaching 0 shows 0s, and the next run reaches -1 and stops.
            --secondsLeft;
            if (secondsLeft >= 0) {
                updateCountdown(true, secondsLeft);
                registerButton.postDelayed(this, 1000L);
            } else {
                // Resetting to 61 makes the next countdown's first decrement show 60s; no further
                // post is made, so the loop ends here.
                secondsLeft = 61;
                updateCountdown(false, secondsLeft);
            }
        }
    };
    private TextView passwordText;

    private void register(final String mobile, String password, String smsCode) {
        AccountManager.getInstance().register(mobile, password, smsCode, "", new FragmentLifecycleSubscriber(this) {
            // isType() true counts as success: toast, record the registration with the analytics
            // service, and close the activity; false is reported as a wrong SMS code, and null
            // shows nothing.
            public void onRegisterResult(BaseResult<User> o) {
                if (o != null && o.isType()) {
                    UiUtils.showToast(EvroLio.application, "注册成功");
                    // 注册统计埋点
                    MANServiceProvider.getService().getMANAnalytics().userRegister(mobile);
                    getActivity().finish();

                } else if (o != null && !o.isType()) {
                    UiUtils.showToast(getContext(), "验证码错误");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only ApiException errors show their message; other errors get nothing beyond
                // what the superclass does.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    UiUtils.showToast(getActivity(), apiException.getMsg());
                }
            }

            @Override
            public void onNext(Object o) {
                // Every emitted item is cast to BaseResult, so the observable must emit that type.
                onRegisterResult((BaseResult) o);
            }
        });
    }

    /**
     * Only the finished branch restores clickability; the running branch relies on the SMS click
     * handler having already disabled the button.
     */
    private void updateCountdown(boolean start, int count) {
        if (start) {
            smsCodeButton.setText("重新发送("+count+"s)");
            smsCodeButton.setTextColor(0xFF999999);
        } else {
            smsCodeButton.setText("重新发送");
            smsCodeButton.setTextColor(0xFF0D80F5);
            smsCodeButton.setClickable(true);
        }
    }

    private void updateRegisterButton() {
        // Fields are only checked for emptiness here; format checks happen when the button is
        // clicked.
        boolean isEnable = !mobileInput.getEditableText().toString().equals("") &&
                !passwordInput.getEditableText().toString().equals("") &&
                !smsCodeInput.getEditableText().toString().equals("");
        registerButton.setEnabled(isEnable);
        registerButton.setClickable(isEnable);
    }

    private void initViews(View superView) {
        titleBar = superView.findViewById(R.id.title_bar);
        backView = superView.findViewById(R.id.register_fragment_back);
        mobileInput = (EditText) superView.findViewById(R.id.register_fragment_mobile);
        deleteIcon = (ImageView) superView.findViewById(R.id.delete_icon);
        passwordInput = (EditText) superView.findViewById(R.id.register_fragment_password);
        smsCodeInput = (EditText) superView.findViewById(R.id.register_fragment_sms_code);
        smsCodeButton = (TextView) superView.findViewById(R.id.register_fragment_get_sms_code);
        serviceProtocolView = (TextView) superView.findViewById(R.id.register_fragment_service_protocol);
        privacyProtocolView = (TextView) superView.findViewById(R.id.register_fragment_privacy_protocol);
        registerButton = (TextView) superView.findViewById(R.id.register_fragment_register);
        // Starts disabled; the shared watcher and onResume then set the real state.
        registerButton.setEnabled(false);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument 1 is the tab index handed to the host's SwitchListener.
                switchListener.switchFragment(1);
            }
        });
        smsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before the number is validated and sent.
                String mobile = StringUtils2.removeSpaces(mobileInput.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(mobile)) {
                    UiUtils.showToast(getContext(), "请输入正确的手机号");
                } else {
                    // Stays grey and unclickable until the request fails or the countdown ends.
                    smsCodeButton.setTextColor(0xFF999999);
                    smsCodeButton.setClickable(false);
                    requestSmsCode(mobile);
                }
            }
        });
        mobileInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        smsCodeInput.addTextChangedListener(textWatcher);
        // The SMS code field is capped at 4 characters by a second watcher alongside the shared
        // one.
        smsCodeInput.addTextChangedListener(LengthLimitWatcher.maxLength(4));
        serviceProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceAgreementActivity.start(getActivity());
            }
        });
        privacyProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open the same agreement screen.
                ServiceAgreementActivity.start(getActivity());
            }
        });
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
                // The SMS code is not format-checked; the enable rule only guarantees it is
                // non-empty.
                String smsCode = smsCodeInput.getEditableText().toString();
                register(mobile, password, smsCode);
            }
        });
        showPasswordIcon = (ImageView) superView.findViewById(R.id.show_password_icon);
        showPasswordContainer = superView.findViewById(R.id.show_password_icon_container);
        showPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.new_hide_password);
                    // setSelection puts the caret back at the end after the input type changes;
                    // icon, type and flag flip together so the next tap reverses the state.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordInput.setSelection(passwordInput.length());
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.drawable.new_show_password);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordInput.setSelection(passwordInput.length());
                    passwordVisible = true;
                }
            }
        });
        mobileInput.addTextChangedListener(new PhoneNumberTextWatcher(mobileInput));
        passwordText = (TextView) superView.findViewById(R.id.password_text);
        UiUtils.appendMaskSuffix(passwordText, 1);


        // API level 21 is Lollipop; from there on the title bar is padded for the status bar.
        if (StringUtils2.isSdkAtLeast(21)) {
            UiUtils.applyStatusBarPadding(titleBar);
        }
    }

    private void requestSmsCode(String mobile) {
        HttpManager.getInstance().getApiManagerProxy().getSmsCode(mobile, null, "register").subscribe(new FragmentLifecycleSubscriber(this) {
            public void onSmsCodeResult(BaseResult<Object> o) {
                // A non-null result with isType() false shows the server message and unlocks the
                // button; anything else, null included, is treated as sent and starts the
                // countdown.
                if (o != null && !o.isType()) {
                    UiUtils.showToast(getContext(), o.getMsg());
                    smsCodeButton.setClickable(true);
                    smsCodeButton.setTextColor(0xFF0D80F5);
                } else {
                    UiUtils.showToast(getContext(), "验证码发送成功，请注意查收");
                    // The task is posted through the register button, and onDestroyView removes it
                    // from that same view.
                    registerButton.post(countdownTask);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof ApiException) {
                    UiUtils.showToast(getContext(), ((ApiException) e).getMsg());
                }
                // The button is unlocked on every error, whatever its type.
                smsCodeButton.setClickable(true);
                smsCodeButton.setTextColor(0xFF0D80F5);
            }

            @Override
            public void onNext(Object o) {
                onSmsCodeResult((BaseResult) o);
            }

        });
    }

    public RegisterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_register, container, false);
        initViews(superView);
        return superView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without SwitchListener fails at once with a RuntimeException.
        if (!(context instanceof TabSwitchFragment.SwitchListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        switchListener = (TabSwitchFragment.SwitchListener) context;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // Android passes true here when the fragment has just been hidden, so the three fields are
        // emptied as it leaves view; each setText also triggers the shared watcher, which disables
        // the register button.
        if (isVisibleToUser) {
            /*
            * 进行数据的清空操作
            * */
            mobileInput.setText("");
            smsCodeInput.setText("");
            passwordInput.setText("");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the button with whatever text the fields hold when the fragment resumes.
        updateRegisterButton();
    }

    @Override
    public void onDestroyView() {
        // Stops a running countdown before the views go away, so it cannot keep reposting onto a
        // destroyed view.
        registerButton.removeCallbacks(countdownTask);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached host.
        switchListener = null;
    }
}
