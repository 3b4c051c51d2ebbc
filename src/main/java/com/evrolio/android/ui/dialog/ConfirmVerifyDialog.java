/*
 * Verifies a withdrawal by SMS code and serves as the ActionView for a WithdrawConfirmPresenter.
 * The constructor hands the status, balance and payment to the presenter. onStart builds the views
 * and calls presenter.onSubmit to request a code, and the presenter then drives the resend
 * countdown through showLoading and hideLoading. A four-character numeric code goes to
 * presenter.showMessage or presenter.showProgress, depending on presenter.isValid, and the dialog
 * then closes.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.result.WithdrawPayment;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.wallet.view.ActionView;
import com.evrolio.android.withdraw.presenter.WithdrawConfirmPresenter;
import com.evrolio.android.withdraw.ui.WithdrawView;

public class ConfirmVerifyDialog extends Dialog implements ActionView {

    private TextView mobileText;
    private EditText smsCodeText;
    private TextView getSmsCodeText;
    private View submitView;
    private View cancelView;
    /**
     * Declared as WithdrawView, so every presenter call goes through that type's methods.
     */
    private WithdrawView presenter;
    /**
     * Runs the same cycle as a 60-second timer: the first tick shows 59, and after passing zero
     * the counter resets to 61 so the next cycle starts at 60.
     */
    private Runnable countdownRunnable = new Runnable() {
        int countdown = 60;

        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                updateCountdown(true, countdown);
                getSmsCodeText.postDelayed(this, 1000);
            } else {
                countdown = 61;
                updateCountdown(false, countdown);
            }
        }
    };

    private void updateCountdown(boolean timing, int countdown) {
        if (timing) {
            getSmsCodeText.setText("重新发送(" + countdown + "s)");
            getSmsCodeText.setTextColor(StringUtils2.getColor(R.color.text_color_gray2));
            getSmsCodeText.setClickable(false);
        } else {
            getSmsCodeText.setText("重新发送");
            getSmsCodeText.setTextColor(StringUtils2.getColor(R.color.text_color_blue));
            getSmsCodeText.setClickable(true);
        }
    }

    public ConfirmVerifyDialog(Context context, double balance, WithdrawPayment payment, int status) {
        super(context, R.style.dialog);
        // The presenter must exist before the three calls below forward the constructor arguments
        // to it.
        initPresenter();
        presenter.showStatus(status);
        presenter.showBalance(balance);
        presenter.showPayment(payment);
    }

    private void initPresenter() {
        presenter = new WithdrawConfirmPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the dialog is shown, so the content view and all listeners are
        // rebuilt on every show.
        setContentView(R.layout.confirm_verify_dialog);
        mobileText = (TextView) findViewById(R.id.confirm_verify_mobile_text);
        smsCodeText = (EditText) findViewById(R.id.confirm_verify_sms_code_text);
        getSmsCodeText = (TextView) findViewById(R.id.confirm_verify_get_sms_code);
        submitView = findViewById(R.id.confirm_order_submit);
        String mobileTextString = String.format(getContext().getResources().getString(R.string.confirm_receipt_sms_code_text), UserManager.getInstance().getMobile());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0d80f9"));
        SpannableString spannableString = new SpannableString(mobileTextString);
        spannableString.setSpan(colorSpan, 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mobileText.setText(spannableString);
        getSmsCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until the presenter calls showLoading or hideLoading.
                getSmsCodeText.setClickable(false);
                presenter.onSubmit();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly four characters are required. Integer.valueOf rejects non-digits, and
                // the code is sent as typed, so "0123" keeps its zero.
                if (!StringUtils2.isEmpty(smsCodeText.getEditableText().toString()) && smsCodeText.getEditableText().length() == 4) {
                    try {
                        String code = smsCodeText.getEditableText().toString();
                        Integer.valueOf(code);
                        // The code goes to exactly one of the two presenter methods, chosen by
                        // isValid.
                        if (presenter.isValid()) {
                            presenter.showMessage(code);
                        } else {
                            presenter.showProgress(code);
                        }
                        // The dialog closes right after the code is handed over and does not wait
                        // for any result.
                        ConfirmVerifyDialog.this.dismiss();
                    } catch (NumberFormatException e) {
                        UiUtils.showToast(view.getContext(), "验证码有误");
                    }
                } else {
                    UiUtils.showToast(view.getContext(), "验证码有误");
                }
            }
        });
        cancelView = findViewById(R.id.confirm_order_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmVerifyDialog.this.dismiss();
            }
        });
        getWindow().setWindowAnimations(R.style.centerDialogAnim);
        UiUtils.setupTransparentDialog(this);
        setCanceledOnTouchOutside(false);
        getSmsCodeText.setClickable(false);
        // Requests a code as soon as the dialog starts, with the button disabled until the
        // presenter responds.
        presenter.onSubmit();
    }

    @Override
    public void showLoading() {
        // The presenter calls this, so here "loading" means the resend countdown starts.
        getSmsCodeText.post(countdownRunnable);
    }

    @Override
    public void hideLoading() {
        // Pending ticks are removed first so that a late tick cannot overwrite the clickable
        // resend state.
        getSmsCodeText.removeCallbacks(countdownRunnable);
        updateCountdown(false, 0);
    }

    @Override
    public BaseActivity getBaseActivity() {
        // The cast throws ClassCastException if the activity found from the context is not a
        // BaseActivity.
        return (BaseActivity) UiUtils.findActivity(getContext());
    }

    /**
     * Left empty so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
