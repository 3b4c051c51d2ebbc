/*
 * Lets the user change the amount of an existing refund. start passes the order amount, the
 * original refund amount and the refund number as extras, and the screen displays the two amounts
 * above an input field. A watcher on that field clamps any parsed value above the order amount
 * down to it. The submit button runs verifyNewRefundAmount, which parses the text into
 * mNewRefundAmount. editRefundAmount then sends that value with the refund number and user token.
 * On success it posts ChangeRefundAmountEvent on the default EventBus and finishes.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.order.refund.ChangeRefundAmountEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

public class EditRefundAmountActivity extends BaseTitleActivity {

    private TextView mOrderAmountText;
    private TextView mOriginalRefundAmountText;
    private EditText mNewRefundAmountEdit;

    private double mOrderAmount;
    private double mOriginalRefundAmount;
    /**
     * Written only by verifyNewRefundAmount and read by editRefundAmount, so verification must run
     * before each request.
     */
    private double mNewRefundAmount;
    private long mRefundNo;

    private void editRefundAmount() {
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().changeRefundAmount(
                mNewRefundAmount,
                mRefundNo,
                UserManager.getInstance().getUserToken()
        ).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                LoadingManager.getInstance().dismiss(EditRefundAmountActivity.this);
                UiUtils.showToast(EditRefundAmountActivity.this, "修改退款金额成功");
                // Subscribers to ChangeRefundAmountEvent on the default bus are told that the
                // amount changed before this screen closes.
                EventBus.getDefault().post(new ChangeRefundAmountEvent());
                finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(EditRefundAmountActivity.this);

            }
        });

    }

    private void getIntentData() {
        // Missing extras default to 0. With an order amount of 0, the watcher clamps any positive
        // input to "0.0", and verification then rejects it as zero.
        mOrderAmount = getIntent().getDoubleExtra("amount", 0);
        mOriginalRefundAmount = getIntent().getDoubleExtra("original_refund_amount", 0);
        mRefundNo = getIntent().getLongExtra("refund_no", 0);
    }

    private void initView() {
        mOrderAmountText = (TextView) findViewById(R.id.order_amount);
        mOriginalRefundAmountText = (TextView) findViewById(R.id.original_refund_amount);
        mNewRefundAmountEdit = (EditText) findViewById(R.id.new_refund_amount);

        mOrderAmountText.setText("￥" + StringUtils2.formatAmount(mOrderAmount));
        mOriginalRefundAmountText.setText("￥" + StringUtils2.formatAmount(mOriginalRefundAmount));
        mNewRefundAmountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text that does not parse, such as an empty field, is left alone because the
                // NumberFormatException is ignored.
                StringUtils2.formatAmountInput(s);
                try {
                    double refundAmount = Double.valueOf(s.toString());
                    if (refundAmount > mOrderAmount) {
                        // For example, with an order amount of 100.0, typing 150 replaces the text
                        // with "100.0". The replace fires afterTextChanged again, but 100.0 is not
                        // greater than 100.0, so the second pass leaves it as is.
                        s.replace(0, s.length(), String.valueOf(mOrderAmount));
                    }
                } catch (NumberFormatException ignore) {
                }

            }

        });

    }

    private void setTitle() {
        setTitleBarBackground(R.color.white);
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.edit_refund_amount);
        setContentBackground(R.color.usual_bg_gray);
        setRightText("提交");
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyNewRefundAmount()) {
                    // Nothing disables the button while the request runs, so each tap that passes
                    // verification sends its own request.
                    editRefundAmount();
                }
            }
        });

    }

    /**
     * The extra keys here must match the ones getIntentData reads.
     */
    public static void start(Context context, double mOrderAmount, double mOriginalRefundAmount, long refundNo) {
        Intent intent = new Intent(context, EditRefundAmountActivity.class);
        intent.putExtra("amount", mOrderAmount);
        intent.putExtra("original_refund_amount", mOriginalRefundAmount);
        intent.putExtra("refund_no", refundNo);
        context.startActivity(intent);
    }

    /**
     * The checks run in this order: empty text, then parsing, then exactly zero, then above the
     * order amount. Any exception from parsing gives the generic invalid-amount toast.
     * mNewRefundAmount is assigned as soon as parsing succeeds, even if a later check fails.
     */
    private boolean verifyNewRefundAmount() {
        String amountText = mNewRefundAmountEdit.getEditableText().toString();
        if (StringUtils2.isEmpty(amountText)) {
            UiUtils.showToast(this, "请填写退款金额");
            return false;
        } else {
            try {
                mNewRefundAmount = Double.valueOf(amountText);

                if (mNewRefundAmount == 0) {
                    UiUtils.showToast(this, "退款金额不能为0");
                    return false;
                }
                if (mNewRefundAmount > mOrderAmount) {
                    UiUtils.showToast(this, R.string.refund_amount_must_less_than_order_amount);
                    return false;
                }
            } catch (Exception e) {
                UiUtils.showToast(this, R.string.please_valid_refund_amount);
                return false;
            }

        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_refund_amount);
        // The intent data is read before initView, because initView displays the two amounts.
        getIntentData();
        setTitle();
        initView();
    }
}
