/*
 * Lets the signed-in user set a new password, using the old password passed in through start().
 * onCreate sets up the title bar, reads the old password from the intent and then wires the views.
 * Tapping the right title button runs verifyPassword. Only if that passes does editPassword send
 * the old and new passwords with action "edit", and the button stays disabled until the request
 * answers. On success the returned Token's expiry fields are turned into absolute millisecond
 * times and saved through UserManager, and the activity closes. On failure the button is
 * re-enabled, and error code 100025 shows the server's message in a dialog.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Token;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.RegexValidator;
import com.evrolio.android.util.StringUtils2;

public class EditPasswordActivity extends BaseTitleActivity {

    /**
     * Whether the new-password field currently shows plain text. Its current value is passed to
     * togglePasswordVisibility and then flipped, so it must stay in step with the field;
     * mShownVerify does the same for the confirmation field.
     */
    private boolean mShown = false;
    private boolean mShownVerify = false;

    private EditText mNewPassword;
    private EditText mVerifyPassword;
    private ImageView mNewPasswordDeleteIcon;
    private ImageView mVerifyNewPasswordDeleteIcon;
    private ImageView mShowPassword;
    private ImageView mShowVerifyPassword;
    private View mShowPasswordContainer;
    private View mShowVerifyPasswordContainer;

    private TextView mNewPasswordText;
    private TextView mMobileText;

    private TextView mUserMobile;
    /**
     * Read from the "old_password" extra, and null when the activity was started without it. It is
     * sent unchanged as old_password.
     */
    private String mOldPassword;

    /**
     * The loading indicator shown here is dismissed in both onNext and onError, so every path
     * through the request closes it.
     */
    private void editPassword() {
        LoadingManager.getInstance().show(this);
        JsonObject params = new JsonObject();
        params.addProperty("action", "edit");
        params.addProperty("old_password", mOldPassword);
        params.addProperty("password", mNewPassword.getEditableText().toString());


        HttpManager.getInstance().getApiManagerProxy().editPasswordV2(params)
                .subscribe(new LifecycleSubscriber<BaseResult<Token>>(this) {
                    @Override
                    public void onNext(BaseResult<Token> result) {
                        super.onNext(result);
                        // Undoes the setRightClickable(false) done by the click handler, so the
                        // user can submit again.
                        setRightClickable(true);
                        Token data = result.getData();
                        // The returned value is multiplied by 1000 and added to the current time,
                        // which turns a count of seconds into an absolute epoch time in
                        // milliseconds. For example, 7200 becomes now + 7,200,000 ms, so later
                        // code can compare it directly with System.currentTimeMillis().
                        data.setToken_expire_in(System.currentTimeMillis() + (data.getToken_expire_in() * 1000L));
                        // Same seconds-to-absolute conversion for the refresh token's expiry.
                        data.setRefresh_expire_in(System.currentTimeMillis() + (data.getRefresh_expire_in() * 1000L));
                        // Saved only after both conversions, so the stored token carries absolute
                        // expiry times.
                        UserManager.getInstance().saveToken(data);
                        LoadingManager.getInstance().dismiss(EditPasswordActivity.this);
                        UiUtils.showToast(EditPasswordActivity.this, "密码设置成功");
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setRightClickable(true);
                        LoadingManager.getInstance().dismiss(EditPasswordActivity.this);
                        // Only an ApiException with code 100025 gets a dialog here, showing the
                        // server's own message. Any other error gets nothing extra beyond
                        // super.onError.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            if (apiException.getErrorCode() == 100025) {
                                final OneLineTipsDialog dialog = new OneLineTipsDialog(EditPasswordActivity.this);
                                dialog.setTitleRes(R.string.tips_string)
                                        .setTips(apiException.getMsg())
                                        .setSubmitRes(R.string.confirm_string)
                                        .setSubmitListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                });
    }

    private void getIntentData() {
        mOldPassword = getIntent().getStringExtra("old_password");
    }

    private void initView() {
        mNewPasswordText = (TextView) findViewById(R.id.new_password_text);
        mMobileText = (TextView) findViewById(R.id.mobile_text);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mNewPasswordDeleteIcon = (ImageView) findViewById(R.id.new_password_delete_icon);
        mVerifyPassword = (EditText) findViewById(R.id.verify_new_password);
        mVerifyNewPasswordDeleteIcon = (ImageView) findViewById(R.id.verify_new_password_delete_icon);
        setAlign();
        mShowPassword = (ImageView) findViewById(R.id.show_password_icon);
        mShowPasswordContainer = findViewById(R.id.show_password_icon_container);
        mShowPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag is passed before it is flipped, so togglePasswordVisibility
                // sees the state being left.
                UiUtils.togglePasswordVisibility(mShown, mNewPassword, mShowPassword);
                mShown = !mShown;
            }
        });
        mShowVerifyPassword = (ImageView) findViewById(R.id.show_verify_password_icon);
        mShowVerifyPasswordContainer = findViewById(R.id.show_verify_password_icon_container);
        mShowVerifyPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.togglePasswordVisibility(mShownVerify, mVerifyPassword, mShowVerifyPassword);
                mShownVerify = !mShownVerify;
            }
        });
        mUserMobile = (TextView) findViewById(R.id.user_mobile);
        mUserMobile.setText(UserManager.getInstance().getMobile());

        // Links the IME action of the new-password field to the confirmation field.
        UiUtils.bindImeActionFocus(mNewPassword, mVerifyPassword);
    }

    private void setAlign() {
        UiUtils.appendMaskSuffix(mMobileText, 1);
        UiUtils.appendMaskSuffix(mNewPasswordText, 1);

    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.set_password);
        setRightText(R.string.finish_string);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first. The button is disabled only when a request is actually
                // sent, and both request callbacks re-enable it, which blocks repeated submissions
                // while one is pending.
                if (verifyPassword()) {
                    editPassword();
                    setRightClickable(false);
                }

            }
        });
        setContentBackgroundColor(0xffeeeeee);

    }

    /**
     * Puts the old password under "old_password", the key getIntentData reads back.
     */
    public static void start(Context context, String oldPassword) {
        Intent intent = new Intent(context, EditPasswordActivity.class);
        intent.putExtra("old_password", oldPassword);
        context.startActivity(intent);
    }

    /**
     * The checks run in order, and the first failure shows its own message and stops. For example,
     * a new password that fails RegexValidator shows password_rule_tips before the confirmation is
     * even looked at. An empty confirmation and a mismatch both show the same
     * two_pwds_in_conformity dialog.
     */
    private boolean verifyPassword() {
        String newPassword = mNewPassword.getEditableText().toString();
        String confirmPassword = mVerifyPassword.getEditableText().toString();
        if (StringUtils2.isEmpty(newPassword)) {
            UiUtils.showToast(this, com.evrolio.android.R.string.please_input_new_pwd);
            return false;
        }
        if (!RegexValidator.isPassword(newPassword)) {
            UiUtils.showToast(this, R.string.password_rule_tips);
            return false;
        }
        if (StringUtils2.isEmpty(confirmPassword)) {
            final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
            dialog.setTitleRes(R.string.tips_string)
                    .setTipsRes(R.string.two_pwds_in_conformity)
                    .setSubmitRes(R.string.confirm_string)
                    .setSubmitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        if (!newPassword.equals(confirmPassword)) {
            final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
            dialog.setTitleRes(R.string.tips_string)
                    .setTipsRes(R.string.two_pwds_in_conformity)
                    .setSubmitRes(R.string.confirm_string)
                    .setSubmitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setTitle and initView, because both look up views by
        // id.
        setContentView(R.layout.activity_edit_password);
        setTitle();
        getIntentData();
        initView();
    }

}
