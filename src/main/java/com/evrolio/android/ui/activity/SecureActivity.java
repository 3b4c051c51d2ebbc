/*
 * Shows the account and security screen, with the user's mobile number, an entry that opens a
 * password-check dialog and an entry that opens a tip dialog about the mobile number. The password
 * dialog requires non-empty input, after which verifyPassword sends the input with the user token
 * to the server while a loading indicator shows. Only a correct answer opens EditPasswordActivity
 * with the entered password and closes the dialog. A wrong answer shows a toast and leaves the
 * dialog open for another try.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyPasswordResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class SecureActivity extends BaseTitleActivity {
  private TextView mPhoneNumber;
  private TextView mEditPassword;
  private View mMobile;

  private ImageView mShowPassword;
  /**
   * Holds the shown or hidden state of the password in the newest dialog. It is reset to false
   * each time a dialog is built, together with mShowPassword.
   */
  private boolean mShown = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_secure);
    setTitle();
    initView();
  }
  /**
   * A new dialog with its own input field is created on every tap of the edit-password entry.
   */
  private Dialog createEditPasswordDialog() {
    final Dialog dialog = new Dialog(this, R.style.dialog);
    dialog.setContentView(R.layout.dialog_edit_password);
    UiUtils.setupTransparentDialog(dialog);
    dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
    final EditText passwordInput = (EditText) dialog.findViewById(R.id.original_password);
    TextView submitView = (TextView) dialog.findViewById(R.id.edit_password_submit);
    mShowPassword = (ImageView) dialog.findViewById(R.id.show_password_icon);
    View showPasswordContainer = dialog.findViewById(R.id.show_password_icon_container);
    mShown = false;
    showPasswordContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flag is passed before it flips, so at this point it describes the state before the
        // tap.
        UiUtils.togglePasswordVisibility(mShown, passwordInput, mShowPassword);
        mShown = !mShown;
      }
    });
    submitView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty password only shows a toast, and no request is sent.
        if (StringUtils2.isEmpty(passwordInput.getEditableText().toString())) {
          UiUtils.showToast(SecureActivity.this, R.string.please_input_original_password);
        } else {
          verifyPassword(passwordInput.getEditableText().toString(), dialog);
        }
      }
    });
    return dialog;
  }
  /**
   * Only shows a tip with a confirm button. Confirming just dismisses it, and no number is changed
   * here.
   */
  private Dialog createMobileDialog() {
    final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
    dialog.setTitleRes(R.string.tips_string)
        .setTipsRes(R.string.edit_mobile_tips)
        .setSubmitRes(R.string.confirm_string)
        .setSubmitListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
    return dialog;
  }
  private void initView() {
    mPhoneNumber = (TextView) findViewById(R.id.phone_number_string);
    mEditPassword = (TextView) findViewById(R.id.edit_password);
    // The number is read once at creation, so it shows the value UserManager held at that moment.
    mPhoneNumber.setText(UserManager.getInstance().getMobile());
    mEditPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createEditPasswordDialog().show();
      }
    });
    mMobile = findViewById(R.id.edit_mobile);
    mMobile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createMobileDialog().show();
      }
    });

  }
  private void setTitle() {
    setIcon(1);
    setIconClickListener(new FinishActivityClickListener());
    setLeftText(R.string.account_and_secure);
  }
  /**
   * Starts the screen with no extras, since everything it shows comes from UserManager.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, SecureActivity.class);
    context.startActivity(intent);
  }

  private void verifyPassword(final String originalPassword, final Dialog dialog) {
    // The indicator is dismissed in onNext and again in onError, so a finished or failed request
    // clears it.
    LoadingManager.getInstance().show(this);
    HttpManager.getInstance().getApiManagerProxy()
        .verifyPassword(originalPassword, UserManager.getInstance().getUserToken())
        .subscribe(new LifecycleSubscriber<BaseResult<VerifyPasswordResult>>(this) {
          @Override
          public void onNext(BaseResult<VerifyPasswordResult> result) {
            super.onNext(result);
            LoadingManager.getInstance().dismiss(SecureActivity.this);
            // The original password is passed on to EditPasswordActivity, and only then is the
            // dialog dismissed. A wrong password keeps the dialog and its text for another try.
            if (result.getData().isCorrect()) {
              EditPasswordActivity.start(SecureActivity.this, originalPassword);
              dialog.dismiss();
            } else {
              UiUtils.showToast(SecureActivity.this, R.string.wrong_password_input_again);
            }
          }

          @Override
          public void onError(Throwable e) {
            // After an error the dialog stays open, and any further handling is left to
            // LifecycleSubscriber.
            super.onError(e);
            LoadingManager.getInstance().dismiss(SecureActivity.this);
          }
        });
  }
}
