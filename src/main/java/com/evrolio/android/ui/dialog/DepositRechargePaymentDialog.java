/*
 * A bottom sheet that offers two payment choices, each shown with its logo. The caller passes both
 * Payment objects to setPayments, which loads the logos with Picasso and wires the close icon. The
 * caller also supplies a click handler for each item through setAlipayClickListener and
 * setWeixinClickListener. Each handler runs the caller's listener and then dismisses the dialog.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.ui.util.UiUtils;

public class DepositRechargePaymentDialog extends Dialog {

    private View closeIcon;
    private View alipayItem;
    private View weixinPayItem;
    private ImageView alipayIcon;
    private ImageView weixinIcon;
    private Payment alipayPayment;
    private Payment weixinPayment;

    public DepositRechargePaymentDialog(Context context) {
        super(context);
        // The content view must be set first, because initViews looks up its views in this layout.
        setContentView(R.layout.dialog_choose_deposit_recharge_payment);
        initViews();
        setupWindow();
    }

    private void setupWindow() {
        UiUtils.setupTransparentDialog(this);
        Window window = getWindow();
        window.setWindowAnimations(R.style.bottomDialogAnim);
        // Anchors the window to the bottom of the screen, which matches the bottom slide
        // animation.
        window.getAttributes().gravity = Gravity.BOTTOM;
    }

    private void initViews() {
        closeIcon = findViewById(R.id.close_icon);
        alipayItem = findViewById(R.id.alipay_item);
        alipayIcon = (ImageView) findViewById(R.id.alipay_icon);
        weixinPayItem = findViewById(R.id.weixin_pay_item);
        weixinIcon = (ImageView) findViewById(R.id.weixin_icon);
    }

    private void bindPayments() {
        // Both payments are dereferenced here, so setPayments needs two non-null values.
        Picasso.with(getContext()).load(alipayPayment.getLogo()).into(alipayIcon);
        Picasso.with(getContext()).load(weixinPayment.getLogo()).into(weixinIcon);
        // The close icon is wired only here, so it does nothing until setPayments has run.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DepositRechargePaymentDialog.this.dismiss();
            }
        });
    }

    public void setAlipayClickListener(final View.OnClickListener listener) {
        alipayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first and the dialog closes after it.
                listener.onClick(view);
                DepositRechargePaymentDialog.this.dismiss();
            }
        });
    }

    public void setPayments(Payment alipay, Payment weixinPayment) {
        this.alipayPayment = alipay;
        this.weixinPayment = weixinPayment;
        // Calling setPayments again reloads both logos and rewires the close icon.
        bindPayments();
    }

    public void setWeixinClickListener(final View.OnClickListener listener) {
        weixinPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                DepositRechargePaymentDialog.this.dismiss();
            }
        });
    }
}
