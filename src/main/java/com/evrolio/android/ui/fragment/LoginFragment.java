/*
 * Runs the phone-and-password login screen. The login button is enabled only while both fields
 * hold text, and this is rechecked on every edit and on resume. A tap strips spaces from the
 * number, checks it with RegexValidator and calls AccountManager.login. A successful result closes
 * the host activity, while an ApiException shows its message. The host activity must implement
 * SwitchListener, which receives the tab index for register and forgot-password taps; onAttach
 * throws otherwise, and onDetach clears it.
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
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.ui.activity.ServiceAgreementActivity;
import com.evrolio.android.ui.listener.PhoneNumberTextWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.RegexValidator;
import com.evrolio.android.util.StringUtils2;

/**
 * Activities that contain this fragment must implement the
 * {@link TabSwitchFragment.SwitchListener} interface
 * to handle interaction events.
 */
public class LoginFragment extends TabSwitchFragment {
    private String param1;
    private String param2;

    private View closeButton;
    private EditText mobileEdit;
    private ImageView deleteIcon;
    private EditText passwordEdit;
    private TextView registerText;
    private TextView forgetText;
    private TextView loginButton;
    private ImageView showPasswordIcon;
    private View showPasswordContainer;
    private TextView passwordLabel;
    private View titleBar;
    //密码文字显示隐藏
    private boolean passwordVisible = false;

    private TextView serviceProtocolText;
    private TextView privacyProtocolText;

    private View inputContainer;

    /**
     * Shared by both input fields, so an edit to either one re-evaluates the login button.
     */
    private TextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButtonState();
        }
    };

    private void login(String mobile, String pwd){
        AccountManager.getInstance().login(mobile, pwd, new FragmentLifecycleSubscriber<BaseResult<User>>(this) {
            @Override
            public void onNext(BaseResult<User> resultEntity) {
                // Success requires a non-null result whose isType() is true. Any other result
                // gives no feedback and leaves the screen open.
                if (resultEntity != null && resultEntity.isType()) {
                    UiUtils.showToast(EvroLio.application, "\u767b\u5f55\u6210\u529f");
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Base error handling runs first. Only an ApiException adds a toast with its
                // message; other errors show nothing here.
                super.onError(e);
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    UiUtils.showToast(getActivity(), apiException.getMessage());
                }
            }
        });
    }

    /**
     * 设置 登录 按钮的可点击不可点击状态
     */
    private void updateLoginButtonState() {
        // A field counts as empty only when its text is exactly empty, so a lone space counts as
        // input. For example, mobile "12" with password "" leaves the button disabled.
        boolean mobileEmpty = false;
        boolean passwordEmpty = false;
        if (mobileEdit.getEditableText().toString().equals("")) {
            mobileEmpty = true;
        } else {
            mobileEmpty = false;
        }
        if (passwordEdit.getEditableText().toString().equals("")) {
            passwordEmpty = true;
        } else {
            passwordEmpty = false;
        }
        if (mobileEmpty || passwordEmpty) {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
        } else {
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
        }
    }

    private void initViews(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        closeButton = view.findViewById(R.id.login_fragment_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mobileEdit = (EditText) view.findViewById(R.id.login_fragment_mobile);
        deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
        passwordEdit = (EditText) view.findViewById(R.id.login_fragment_password);
        registerText = (TextView) view.findViewById(R.id.login_fragment_register);
        forgetText = (TextView) view.findViewById(R.id.login_fragment_forget);
        loginButton = (TextView) view.findViewById(R.id.login_fragment_login);
        mobileEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host's SwitchListener interprets the index. This link passes 2 and the
                // forget link passes 3.
                switchListener.switchFragment(2);
            }
        });
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchListener.switchFragment(3);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are removed before validation, and the stripped number is what gets sent;
                // for example, "12 34" becomes "1234". The password is sent exactly as typed.
                String mobile = StringUtils2.removeSpaces(mobileEdit.getEditableText().toString());
                if (!RegexValidator.isPhoneNumber(mobile)) {
                    UiUtils.showToast(getContext(), "\u624b\u673a\u53f7\u4e0d\u6b63\u786e");
                } else {
                    String pwd = passwordEdit.getEditableText().toString();
                    login(mobile, pwd);
                }
            }
        });

        showPasswordIcon = (ImageView) view.findViewById(R.id.show_password_icon);
        showPasswordContainer = view.findViewById(R.id.show_password_icon_container);
        // Each tap flips passwordVisible and swaps the icon and the input type together, keeping
        // all three in step.
        showPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否显示密码，如果显示的时候点击，就隐藏，如果隐藏的时候点击就显示
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.new_hide_password);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Changing the input type can reset the cursor, so both branches move it back
                    // to the end of the text.
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.drawable.new_show_password);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisible = true;
                }
            }
        });

        // A second watcher on the mobile field; it runs alongside inputWatcher on every change.
        mobileEdit.addTextChangedListener(new PhoneNumberTextWatcher(mobileEdit));

        passwordLabel = (TextView) view.findViewById(R.id.password_text);
        UiUtils.appendMaskSuffix(passwordLabel, 1);

        // Status-bar padding is added to the title bar only on Lollipop and later.
        if( StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)){
            UiUtils.applyStatusBarPadding(titleBar);
        }

        serviceProtocolText = (TextView) view.findViewById(R.id.register_fragment_service_protocol);
        privacyProtocolText = (TextView) view.findViewById(R.id.register_fragment_privacy_protocol);
        // Both agreement links open the same ServiceAgreementActivity.
        serviceProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceAgreementActivity.start(getActivity());
            }
        });
        privacyProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceAgreementActivity.start(getActivity());
            }
        });
        inputContainer = view.findViewById(R.id.input_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SwitchListener; any other context fails at attach time.
        if (context instanceof SwitchListener) {
            switchListener = (SwitchListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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
        // Rechecks the button on resume, so it reflects the current field contents even before any
        // typing.
        updateLoginButtonState();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so a detached fragment no longer holds its activity.
        switchListener = null;
    }
}
