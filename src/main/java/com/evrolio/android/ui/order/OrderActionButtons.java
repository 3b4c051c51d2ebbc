/*
 * Decides, from an order's state, its refund state and the isSeller flag, which of five text views
 * on the order detail screen are shown, what each says and what each opens when tapped. The
 * constructor only stores the owning activity, the views and the order; updateButtons then walks
 * one if/else chain when the flag is true and a parallel chain when it is false. Each branch sets
 * visibility, text and a fresh click listener. Clicks start other activities, show a confirm
 * dialog, open a chat through NimLoginManager, or call back into the OrderDetailActivity that owns
 * the views.
 */
package com.evrolio.android.ui.order;

import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.ui.activity.BuyerEvaluateActivity;
import com.evrolio.android.ui.activity.CancelOrderActivity;
import com.evrolio.android.ui.activity.ChangePriceActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.PaymentActivity;
import com.evrolio.android.ui.activity.RefundActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.activity.ServiceEvaluateActivity;
import com.evrolio.android.ui.dialog.OrderDialogs;
import com.evrolio.android.util.StringUtils2;

/**
 * 订单详情页，操作按钮类
 */

public class OrderActionButtons {
    /**
     * Owning screen: the Context for starting activities and dialogs, and the target of the
     * confirmFinish and receiveOrder callbacks.
     */
    private OrderDetailActivity orderActivity;
    /**
     * Main action slot; its label and target change most from state to state (cancel, confirm,
     * change price, receive order, confirm finish).
     */
    private TextView actionButton;
    /**
     * Besides refund actions, this view carries the rate entry in waitRate and, in one branch, a
     * reject-order entry, so its role follows the state.
     */
    private TextView refundButton;
    /**
     * Shown in every matched branch; it opens a chat with the shop's seller id when isSeller is
     * true and with the buyer id otherwise.
     */
    private TextView contactButton;
    /**
     * Only the false-flag waitPay branch makes this visible; every other matched branch hides it.
     */
    private TextView closeButton;
    /**
     * Made visible only in the true-flag waitPay branch. The two refund branches never touch it,
     * so there it keeps whatever visibility it had. It is also handed to confirmFinish.
     */
    private TextView payButton;
    /**
     * Chooses which of the two branch chains runs, and therefore whose id the contact chat uses.
     */
    private boolean isSeller;
    /**
     * Every listener reads this field when tapped rather than capturing its values when the
     * listener is set.
     */
    private Order order;

    /**
     * Only stores references; nothing changes on screen until updateButtons is called. The
     * parameter order puts contactButton before refundButton, unlike the field order, so callers
     * must pass them in this order.
     */
    public OrderActionButtons(OrderDetailActivity orderActivity, TextView actionButton, TextView contactButton,TextView refundButton,
                              TextView closeButton, TextView payButton, Order order, boolean isSeller) {
        this.orderActivity = orderActivity;
        this.actionButton = actionButton;
        this.contactButton = contactButton;
        this.refundButton = refundButton;
        this.closeButton = closeButton;
        this.payButton = payButton;
        this.order = order;
        this.isSeller = isSeller;

    }

    /**
     * 根据订单和订单状态显示对应行为按钮
     *
     */
    public void updateButtons() {
        // Branch order matters: systemClose is tested first, then any active refund state
        // overrides the plain state checks. For example, a waitDeliver order with a refund in
        // progress lands in the refund branch, not the waitDeliver one. A state that matches no
        // branch changes nothing, leaving each view as an earlier call or the layout left it.
        if (isSeller) {
            // Orders closed by the system only offer chat; every other view is hidden.
            if ("systemClose".equals(order.getState())) {
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                // setOnClickListener replaces any earlier listener, so calling updateButtons again
                // does not stack handlers.
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getShop() must be non-null when tapped; the chat target is the shop's
                        // seller id.
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
                payButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else if (!StringUtils2.isEmpty(order.getRefund_state()) && !"notApplied".equals(order.getRefund_state())) {
                // Reached when the refund state is neither empty nor notApplied, whatever the
                // order state apart from systemClose. The refund view then opens the existing
                // refund's detail rather than a new refund form.
                refundButton.setVisibility(View.VISIBLE);
                // A literal label rather than a string resource, unlike most labels here.
                refundButton.setText("退款");
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RefundDetailActivity.start(orderActivity, order.getOrder_no(),order.getRefund_no());
                    }
                });
                // While a refund is active, only waitConfirm keeps the confirm action; every other
                // state hides the action view.
                if ("waitConfirm".equals(order.getState())) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("确认完成");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirmation goes through a dialog built from this order rather than
                            // a direct activity start.
                            OrderDialogs.createConfirmDialog(orderActivity, order).show();
                        }
                    });
                } else {
                    actionButton.setVisibility(View.GONE);
                }
                // payButton is not touched in this branch.
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
            } else if ("waitPay".equals(order.getState())) {
                // Unpaid order: cancel sits in the action slot and pay in the pay slot, while
                // refund and close are hidden.
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.cancel_order);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The true flag and the 1 are passed unchanged to CancelOrderActivity; the
                        // false-flag branches pass false with 2 or 3.
                        CancelOrderActivity.start(orderActivity, true, 1, order.getOrder_no());
                    }
                });
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
                payButton.setVisibility(View.VISIBLE);
                payButton.setText(R.string.order_op_go_pay);
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes OrderDetailActivity.BACK_TYPE_OTHER, -1, the order amount and
                        // true straight through to PaymentActivity.
                        PaymentActivity.start(orderActivity, order.getOrder_no(), OrderDetailActivity.BACK_TYPE_OTHER, -1, order.getAmount(),true);
                    }
                });
            } else if ("waitReceive".equals(order.getState())) {
                // Same layout as waitPay without the pay view: cancel stays available, and refund
                // and pay are hidden.
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.cancel_order);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CancelOrderActivity.start(orderActivity, true, 1, order.getOrder_no());
                    }
                });
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("waitDeliver".equals(order.getState())) {
                // With no active refund, a new refund can be requested here. RefundActivity gets
                // the order number, amount and refund number, unlike the refund-detail screen used
                // when a refund is already active.
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText("退款");
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RefundActivity.start(orderActivity, order.getOrder_no(), order.getAmount(), 1,order.getRefund_no(),true);
                    }
                });
                actionButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("waitConfirm".equals(order.getState())) {
                // Both a new refund and confirm are offered; confirm uses the same dialog as in
                // the refund branch.
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText("退款");
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same new-refund call as in waitDeliver.
                        RefundActivity.start(orderActivity, order.getOrder_no(), order.getAmount(), 1,order.getRefund_no(),true);
                    }
                });
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("确认完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDialogs.createConfirmDialog(orderActivity, order).show();
                    }
                });
                payButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
            } else if ("waitRate".equals(order.getState())) {
                // The refund view is reused as the rate entry. The listener calls get(0) on the
                // goods list, so tapping it with an empty list throws, and getShop() must also be
                // non-null.
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText(R.string.rate_string);
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateActivity.start(v.getContext(), order.getOrder_no(), order.getGoods_list().get(0).getThumb(), order.getGoods_list().get(0).getTitle(), order.getShop().getFace());
                    }
                });
                actionButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("finish".equals(order.getState()) ||
                    "cancel".equals(order.getState()) || "systemClose".equals(order.getState())) {
                // Finished or cancelled orders keep only the chat entry.
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getShop().getSeller_id());
                    }
                });
                payButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        } else {
            // Same structure as the chain above for a false flag, with chat aimed at
            // getBuyer().getBuyer_id() and different actions per state.
            if ("systemClose".equals(order.getState())) {
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getBuyer() must be non-null when tapped.
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if (!StringUtils2.isEmpty(order.getRefund_state()) && !"notApplied".equals(order.getRefund_state())) {
                // Same refund test as the true-flag chain; the refund view opens the existing
                // refund's detail.
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText("退款");
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RefundDetailActivity.start(orderActivity, order.getOrder_no(),order.getRefund_no());
                    }
                });
                //有退款信息的话，判断当前订单状态，如果是待发货，显示确认完成，其他情况不显示。
                if ("waitDeliver".equals(order.getState())) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.confirm_finish);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands payButton, not the action view, to the activity's
                            // confirmFinish; the plain waitDeliver branch makes the same call.
                            orderActivity.confirmFinish(payButton);
                        }
                    });
                } else {
                    actionButton.setVisibility(View.GONE);
                }
                // payButton is left untouched here as well.
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
            } else if ("waitPay".equals(order.getState())) {
                // Unpaid order: price change goes in the action slot, and the close view is shown,
                // which cancels through CancelOrderActivity with false and 3.
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.change_price);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ChangePriceActivity receives the amount stored on this order at the
                        // moment of the tap.
                        ChangePriceActivity.start(orderActivity, order.getOrder_no(), order.getAmount());
                    }
                });
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setText(R.string.shut_down_order);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CancelOrderActivity.start(orderActivity, false, 3, order.getOrder_no());
                    }
                });
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("waitReceive".equals(order.getState())) {
                // Two choices: the refund view takes a literal reject label that opens
                // CancelOrderActivity with false and 2, and the action view accepts the order.
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText("拒单");
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts from the tapped view's context rather than from orderActivity.
                        CancelOrderActivity.start(v.getContext(), false, 2, order.getOrder_no());
                    }
                });
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.receive_order);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // receiveOrder is handed the action view itself, unlike confirmFinish,
                        // which gets payButton.
                        orderActivity.receiveOrder(actionButton);
                    }
                });
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("waitDeliver".equals(order.getState())) {
                // Without an active refund, the action view offers confirm finish and the refund
                // view is hidden.
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.confirm_finish);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderActivity.confirmFinish(payButton);
                    }
                });
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("waitConfirm".equals(order.getState())) {
                // Only chat is offered; action, refund, close and pay are all hidden.
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("waitRate".equals(order.getState())) {
                // Rating goes to BuyerEvaluateActivity with only the order number, unlike the
                // true-flag chain, which also passes goods and shop data.
                refundButton.setVisibility(View.VISIBLE);
                refundButton.setText(R.string.rate_string);
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuyerEvaluateActivity.start(v.getContext(), order.getOrder_no());
                    }
                });
                actionButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            } else if ("finish".equals(order.getState()) ||
                    "cancel".equals(order.getState()) || "systemClose".equals(order.getState())) {
                // Finished or cancelled orders keep only the chat view.
                refundButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                closeButton.setVisibility(View.GONE);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimLoginManager.getInstance().openChatById(orderActivity,order.getBuyer().getBuyer_id());
                    }
                });
                payButton.setVisibility(View.GONE);
            }
        }
    }
}
