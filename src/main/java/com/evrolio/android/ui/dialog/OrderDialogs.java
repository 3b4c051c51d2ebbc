/*
 * Static factories for order dialogs. createConfirmDialog builds a one-line tip (escrow money goes
 * to the seller once the user confirms). Its submit button dismisses the tip and shows the dialog
 * from createDetailDialog, which is a ConfirmReceiveGoodsDialog bound to the same order.
 * createOrderMoreDialog chooses its layout from the order state. For "waitPay" it wires two
 * actions, and each one starts an activity with the order number and then dismisses. Any other
 * state gets a different layout and no listeners. None of the dialogs is shown here, so callers
 * must call show().
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.ui.activity.CancelOrderActivity;
import com.evrolio.android.ui.activity.ChangePriceActivity;
import com.evrolio.android.ui.util.UiUtils;

public class OrderDialogs {

    public static Dialog createConfirmDialog(Context context, Order order) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(context);
        dialog.setTitle("提示")
                .setTips("您确认后，托管金会直接转入卖家账户")
                .setSubmitText("确认")
                .setTipsGravity(Gravity.LEFT)
                .setSubmitListener(new View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {
                        // The detail dialog is built before this one is dismissed, and it uses the
                        // context and order captured from the factory call.
                        Dialog detailDialog = OrderDialogs.createDetailDialog(context, order);
                        dialog.dismiss();
                        detailDialog.show();
                    }
                });
        return dialog;
    }


    public static Dialog createDetailDialog(Context context, Order order) {
        Dialog dialog;
        ConfirmReceiveGoodsDialog dia = new ConfirmReceiveGoodsDialog(context);
        dia.setOrder(order);
        dialog = dia;
        return dialog;
    }

    public static Dialog createOrderMoreDialog(final Context context, final Order order) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        // Putting the constant first means a null state does not throw and goes to the else
        // branch.
        if ("waitPay".equals(order.getState())) {
            dialog.setContentView(R.layout.change_price_dialog);
            UiUtils.setupTransparentDialog(dialog);
            dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
            TextView mChangePrice = (TextView) dialog.findViewById(R.id.change_price);
            TextView mShutDown = (TextView) dialog.findViewById(R.id.shut_down_order);
            mChangePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangePriceActivity.start(context, order.getOrder_no(), order.getAmount());
                    dialog.dismiss();
                }
            });
            mShutDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the order number; the other two arguments are fixed for this entry
                    // point.
                    CancelOrderActivity.start(context, false, 3, order.getOrder_no());
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setContentView(R.layout.order_more_dialog);
        }
        return dialog;
    }
}
