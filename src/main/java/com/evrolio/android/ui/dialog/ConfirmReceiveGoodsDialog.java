/*
 * Confirms receipt of an order with an SMS code. onCreate shows the user's mobile number with a
 * coloured span, wires the buttons and requests a code at once. A successful request starts a
 * 60-second resend countdown that reposts itself on getSmsCodeText. Submitting a four-character
 * numeric code calls the confirm endpoint under a loading indicator, and on success posts
 * ConfirmReceiveGoodsEvent to EventBus and closes the dialog. setOrder has to be called before
 * submitting, because confirmReceipt reads the order number from it.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import com.evrolio.android.R;
import com.evrolio.android.event.order.ConfirmReceiveGoodsEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class ConfirmReceiveGoodsDialog extends Dialog {

    private TextView mobileText;
    private EditText smsCodeText;
    private TextView getSmsCodeText;
    private View submitView;
    private View cancelView;
    /**
     * Gives confirmReceipt its order number; it is set only through setOrder.
     */
    private Order order;
    /**
     * Ticks once per second by reposting itself on getSmsCodeText. Its counter is a field of the
     * runnable, so the value carries over from one send to the next.
     */
    private Runnable countdownRunnable = new Runnable() {

        int countdown = 60;

        @Override
        public void run() {
            // The counter starts at 60 and is decremented before it is shown, so the first tick
            // displays 59.
            countdown--;
            if (countdown >= 0) {
                updateCountdown(true, countdown);
                getSmsCodeText.postDelayed(this, 1000);
            } else {
                // Once the counter drops below zero it is set to 61, so the next cycle's first
                // decrement shows 60 again. updateCountdown ignores the number when timing is
                // false.
                countdown = 61;
                updateCountdown(false, countdown);
            }
        }
    };

    private void confirmReceipt(String smsCode) {
        // Both the result path and the error path dismiss this indicator on the same activity.
        LoadingManager.getInstance().show(UiUtils.findActivity(getContext()));
        HttpManager.getInstance().getApiManagerProxy()
                .confirmOrder(order.getOrder_no(), smsCode, UserManager.getInstance().getUserToken())
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult(((BaseResult<Object>) (o)));
                    }

                    public void handleResult(BaseResult<Object> result) {
                        // A non-null result with isType true takes the success path: toast, event
                        // and dismiss. Any other non-null result shows the server's message. A
                        // null result shows nothing.
                        if (result != null && result.isType()) {
                            UiUtils.showToast(ConfirmReceiveGoodsDialog.this.getContext(), "确认收货成功");
                            EventBus.getDefault().post(new ConfirmReceiveGoodsEvent());
                            ConfirmReceiveGoodsDialog.this.dismiss();
                        } else if (result != null) {
                            UiUtils.showToast(ConfirmReceiveGoodsDialog.this.getContext(), result.getMsg());
                        }
                        // Runs for every result, successful or not, so the loading indicator is
                        // always cleared after onNext.
                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(ConfirmReceiveGoodsDialog.this.getContext()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(ConfirmReceiveGoodsDialog.this.getContext()));
                    }
                });
    }

    private void sendSmsCode(String mobile) {
        // Taps do nothing while the request is in flight; the button becomes clickable again only
        // through updateCountdown(false, ...).
        getSmsCodeText.setClickable(false);
        HttpManager.getInstance().getApiManagerProxy()
                .getSmsCode(mobile, UserManager.getInstance().getUserToken(), "confirmOrder")
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult(((BaseResult<Object>) o));
                    }

                    public void handleResult(BaseResult<Object> result) {
                        // A null result is treated like a success and starts the countdown. An
                        // unsuccessful result only shows its message.
                        if (result == null || result.isType()) {
                            getSmsCodeText.post(countdownRunnable);
                        } else {
                            UiUtils.showToast(ConfirmReceiveGoodsDialog.this.getContext(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any pending tick is removed before the button is reset, so a later tick
                        // cannot overwrite the reset text.
                        getSmsCodeText.removeCallbacks(countdownRunnable);
                        updateCountdown(false, 0);
                    }
                });
    }

    /**
     * When timing is true, the remaining seconds are shown in gray and clicks are disabled. When
     * false, the plain resend text is shown in blue, clicks are re-enabled, and countdown is not
     * used.
     */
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

    public void setOrder(Order order) {
        this.order = order;
    }

    public ConfirmReceiveGoodsDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Left empty so the back key does not close the dialog. Only cancel or a successful confirm
     * closes it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onStart();
        setContentView(R.layout.confirm_verify_dialog);
        mobileText = (TextView) findViewById(R.id.confirm_verify_mobile_text);
        smsCodeText = (EditText) findViewById(R.id.confirm_verify_sms_code_text);
        smsCodeText.addTextChangedListener(new LengthLimitWatcher(4));
        getSmsCodeText = (TextView) findViewById(R.id.confirm_verify_get_sms_code);
        submitView = findViewById(R.id.confirm_order_submit);
        cancelView = findViewById(R.id.confirm_order_cancel);
        String mobileTextString = String
                .format(getContext().getResources().getString(R.string.confirm_receipt_sms_code_text), UserManager
                        .getInstance().getMobile());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0d80f9"));
        SpannableString spannableString = new SpannableString(mobileTextString);
        // Colours characters 2 to 12 of the formatted text, because the end index 13 is exclusive.
        // setSpan throws if the formatted string is shorter than 13 characters.
        spannableString.setSpan(colorSpan, 2, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mobileText.setText(spannableString);
        getSmsCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsCode(UserManager.getInstance().getMobile());
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly four characters are required. Non-digits are caught below, and the code
                // is sent as typed, so "0042" keeps its zeros.
                if (!StringUtils2.isEmpty(smsCodeText.getEditableText().toString()) && smsCodeText.getEditableText().length() == 4) {
                    try {
                        String smsCode = smsCodeText.getEditableText().toString();
                        // Besides plain digits, a signed value such as "-123" also parses, so it
                        // passes this check.
                        Integer.valueOf(smsCode);
                        confirmReceipt(smsCode);
                    } catch (NumberFormatException e) {
                        UiUtils.showToast(view.getContext(), "验证码有误");
                    }
                } else {
                    UiUtils.showToast(view.getContext(), "验证码有误");
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmReceiveGoodsDialog.this.dismiss();
            }
        });
        UiUtils.setupTransparentDialog(this);
        // Together with the empty onBackPressed, this means outside taps cannot dismiss the dialog
        // either.
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.centerDialogAnim);
        // A code is requested as soon as the dialog is created, without a tap.
        sendSmsCode(UserManager.getInstance().getMobile());
    }
}
