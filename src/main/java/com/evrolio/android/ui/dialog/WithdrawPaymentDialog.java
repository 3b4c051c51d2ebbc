/*
 * A bottom sheet for choosing a withdrawal method. alipayItem only closes the dialog, while
 * weixinPayItem shows an unavailable toast and leaves it open. setPayments loads both logos, shows
 * the account text or a placeholder, and wires the close and edit icons. The edit icon calls
 * goSetAlipayAccount on the host when it is a WithdrawDepositActivity or a
 * DepositSendBackActivity, and then closes the dialog.
 */
package com.evrolio.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.WithdrawPayment;
import com.evrolio.android.ui.activity.DepositSendBackActivity;
import com.evrolio.android.ui.activity.WithdrawDepositActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class WithdrawPaymentDialog extends Dialog {

    private View closeIcon;
    private View alipayItem;
    private View weixinPayItem;
    private ImageView alipayIcon;
    private ImageView weixinIcon;
    /**
     * Set only through setPayments and read in bindPayments; both payments must be non-null there.
     */
    private WithdrawPayment alipayPayment;
    private WithdrawPayment weixinPayment;
    private TextView alipayAccount;
    private View alipayEditIcon;

    public WithdrawPaymentDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_withdraw_payment);
        initViews();
        setupWindow();
    }

    private void setupWindow() {
        UiUtils.setupTransparentDialog(this);
        Window window = getWindow();
        window.setWindowAnimations(R.style.bottomDialogAnim);
        window.getAttributes().gravity = Gravity.BOTTOM;
    }

    private void initViews() {
        closeIcon = findViewById(R.id.close_icon);
        alipayItem = findViewById(R.id.alipay_item);
        alipayIcon = (ImageView) findViewById(R.id.alipay_icon);
        alipayAccount = (TextView) findViewById(R.id.alipay_account);
        alipayEditIcon = findViewById(R.id.alipay_edit_icon);
        // Choosing this item only dismisses the dialog; no selection is reported back.
        alipayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithdrawPaymentDialog.this.dismiss();
            }
        });
        weixinPayItem = findViewById(R.id.weixin_pay_item);
        weixinIcon = (ImageView) findViewById(R.id.weixin_icon);
        weixinPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This item leaves the dialog open and only shows a toast.
                UiUtils.showToast(getContext(), "暂未开通微信提现");
            }
        });
    }

    private void bindPayments() {
        // Dereferences alipayPayment, so setPayments must receive a non-null value.
        Picasso.with(getContext()).load(alipayPayment.getLogo()).into(alipayIcon);
        // If StringUtils2.isEmpty reports true for the account, a "not filled in" placeholder is shown
        // in its place.
        if (!StringUtils2.isEmpty(alipayPayment.getAccount())) {
            alipayAccount.setText(alipayPayment.getAccount());
        } else {
            alipayAccount.setText("未填写");
        }
        Picasso.with(getContext()).load(weixinPayment.getLogo()).into(weixinIcon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithdrawPaymentDialog.this.dismiss();
            }
        });
        alipayEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity is found from the dialog's context; a null host or any other
                // activity type skips the account-setup call.
                Activity activity = UiUtils.findActivity(getContext());
                if (activity != null) {
                    if (activity instanceof WithdrawDepositActivity) {
                        ((WithdrawDepositActivity) activity).goSetAlipayAccount();
                    } else if (activity instanceof DepositSendBackActivity) {
                        ((DepositSendBackActivity) activity).goSetAlipayAccount();
                    }

                }
                // The dialog is dismissed whichever branch ran above.
                WithdrawPaymentDialog.this.dismiss();
            }
        });
    }

    public void setPayments(WithdrawPayment alipay, WithdrawPayment weixinPayment) {
        this.alipayPayment = alipay;
        this.weixinPayment = weixinPayment;
        bindPayments();
    }

}
