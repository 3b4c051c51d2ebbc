/*
 * Sets the visibility, label and click action of an order row's four action buttons from an
 * Order's state and refund state, and shows or hides a separate refund label. A caller builds it
 * once with the views and a role flag, then calls updateButtons and updateRefundState for each
 * Order; the two calls touch different views, so both are needed to refresh the row fully. Each
 * listener captures the Order passed in. Clicks start another screen, open a chat, show a dialog,
 * or send a network request whose reply posts an event on the default EventBus.
 */
package com.evrolio.android.ui.order;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.order.OrderConfirmFinishEvent;
import com.evrolio.android.event.order.OrderReceiveEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.BuyerEvaluateActivity;
import com.evrolio.android.ui.activity.CancelOrderActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.PaymentActivity;
import com.evrolio.android.ui.activity.ServiceEvaluateActivity;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.OrderDialogs;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

import org.greenrobot.eventbus.EventBus;

public class OrderActionButtons2 {
    private TextView firstButton;
    private TextView secondButton;
    private TextView contactButton;
    private TextView thirdButton;
    /**
     * Fixed at construction; picks which of the two branch sets in updateButtons runs, and with it
     * whether contact chats go to the shop's seller id or the buyer id.
     */
    private boolean isSeller;
    /**
     * Only updateRefundState reads or changes this view; updateButtons never touches it.
     */
    private TextView refundStateText;

    /**
     * Parameter order is first, contact, second, third, which differs from the field order, so a
     * caller must pass the views in exactly this sequence or labels land on the wrong buttons.
     */
    public OrderActionButtons2(TextView firstButton, TextView contactButton, TextView secondButton, TextView thirdButton,
                               TextView refundStateText, boolean isSeller) {
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.contactButton = contactButton;
        this.thirdButton = thirdButton;
        this.isSeller = isSeller;
        this.refundStateText = refundStateText;
    }


    /**
     * Reached only from the non-seller waitDeliver paths. Only the submit button gets a listener
     * here. Submitting starts finishOrder with the same view and order, then closes the dialog.
     * The tips text is left-aligned.
     */
    private void showConfirmDialog(View view, Order order) {
        OneLineTipsDialog dialog = new OneLineTipsDialog(view.getContext());
        // The anonymous listener dismisses the dialog through this captured final reference.
        final OneLineTipsDialog finalDialog = dialog;
        dialog.setTitle("提示").setTips("您正在确认完成服务，买家会收到通知，记得及时联系买家进行确认哦").setSubmitText("确认").setSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog closes; the view is only used to find the
                // hosting activity for the loading indicator and the subscriber.
                finishOrder(view, order);
                finalDialog.dismiss();
            }
        }).setTipsGravity(Gravity.LEFT).show();
    }


    /**
     * Sends the order number and the current user token to the finish endpoint. The loading
     * indicator shown here is dismissed in both onNext and onError, so it clears whether the call
     * succeeds or fails. The activity found from the view is cast to BaseActivity, so the view
     * must live in one or a ClassCastException is thrown.
     */
    private void finishOrder(View view, Order order) {
        LoadingManager.getInstance().show(UiUtils.findActivity(view));
        HttpManager.getInstance()
                .getApiManagerProxy()
                .finishOrder(order.getOrder_no(), UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<Object>>((BaseActivity) UiUtils.findActivity(view)) {
                    @Override
                    public void onNext(BaseResult<Object> result) {
                        super.onNext(result);
                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(view));
                        // Posted on every onNext without checking the result's type flag, unlike
                        // the receive-order path, which posts only when isType() is true.
                        EventBus.getDefault().post(new OrderConfirmFinishEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(view));
                    }
                });

    }

    /**
     * Branches first on isSeller, then on refund state, then on order state. Every matched branch
     * sets the visibility of all four buttons and always shows the contact button. A state
     * matching no branch, including null, since a literal's equals(null) is false, leaves every
     * button's visibility, text and listener as the previous call set them, still bound to the
     * earlier Order. Listeners are replaced on each matched call, so clicks act on the Order most
     * recently passed in.
     */
    public void updateButtons(Order order) {
        if (isSeller) {
            // An active or finished refund overrides the state table: first and third buttons are
            // hidden and only a waitConfirm order keeps the second button. Example: state
            // waitConfirm with refund_state refunding shows confirm-completion plus contact; the
            // same order with a null refund state falls through to the state table below instead.
            if ("applied".equals(order.getRefund_state()) || "refunding".equals(order.getRefund_state()) || "finish".equals(order.getRefund_state())) {
                firstButton.setVisibility(View.GONE);
                if ("waitConfirm".equals(order.getState())) {
                    //待确认完成，显示确认完成按钮
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText("确认完成");
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the dialog built by OrderDialogs, not this class's
                            // showConfirmDialog and finishOrder pair.
                            OrderDialogs.createConfirmDialog(v.getContext(), order).show();
                        }
                    });
                } else {
                    secondButton.setVisibility(View.GONE);
                }
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_seller);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the shop at click time, so order.getShop() must be non-null then.
                        NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                    }
                });
                thirdButton.setVisibility(View.GONE);
            } else {
                // State table for the isSeller case. The states are compared exactly, with case
                // and spelling as written.
                if ("waitPay".equals(order.getState())) {
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText("取消订单");
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes true and 1, the same arguments as the waitReceive cancel
                            // button below; the non-seller reject button passes false and 2
                            // instead.
                            CancelOrderActivity.start(v.getContext(), true, 1, order.getOrder_no());
                        }
                    });
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_seller);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                        }
                    });
                    thirdButton.setVisibility(View.VISIBLE);
                    thirdButton.setText(R.string.order_op_go_pay);
                    thirdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the order number, OrderDetailActivity.BACK_TYPE_HOME, -1, the
                            // order's amount and true to the payment screen.
                            PaymentActivity.start(v.getContext(), order.getOrder_no(), OrderDetailActivity.BACK_TYPE_HOME,
                                    -1, order.getAmount(), true);
                        }
                    });
                } else if ("waitReceive".equals(order.getState())) {
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(R.string.cancel_order);
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CancelOrderActivity.start(v.getContext(), true, 1, order.getOrder_no());
                        }
                    });
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_seller);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("waitDeliver".equals(order.getState())) {
                    // Only the contact button stays visible in this state.
                    firstButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_seller);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                } else if ("waitConfirm".equals(order.getState())) {
                    //待确认完成，显示确认完成按钮
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText("确认完成");
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDialogs.createConfirmDialog(v.getContext(), order).show();
                        }
                    });
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_seller);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("waitRate".equals(order.getState())) {
                    //待评价
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(R.string.rate_string);
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the thumb and title of the first goods entry and the shop face
                            // at click time, so the goods list must be non-empty and the shop
                            // non-null or the click throws.
                            ServiceEvaluateActivity.start(v.getContext(), order.getOrder_no(), order.getGoods_list().get(0).getThumb(), order.getGoods_list().get(0).getTitle(), order.getShop().getFace());
                        }
                    });
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_seller);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("finish".equals(order.getState())) {
                    //交易完成，无TAG按钮
                    firstButton.setVisibility(View.GONE);
                    // Completed orders leave contact as the only action.
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_seller);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("cancel".equals(order.getState()) || "systemClose".equals(order.getState())) {
                    //交易关闭，无TAG按钮
                    firstButton.setVisibility(View.GONE);
                    // Both cancel and systemClose share this layout: contact only.
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_seller);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getShop().getSeller_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                }
            }


        } else {
            // Non-seller refund override: first and third hidden; the second button shows
            // confirm_finish only for waitDeliver, routed through showConfirmDialog and
            // finishOrder.
            if ("applied".equals(order.getRefund_state()) || "refunding".equals(order.getRefund_state()) || "finish".equals(order.getRefund_state())) {
                firstButton.setVisibility(View.GONE);
                if ("waitDeliver".equals(order.getState())) {
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(R.string.confirm_finish);
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // secondButton is the clicked view here, so its context locates the
                            // same activity v would.
                            showConfirmDialog(secondButton, order);
                        }
                    });
                } else {
                    secondButton.setVisibility(View.GONE);
                }
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setText(R.string.contact_buyer);
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the buyer at click time, so order.getBuyer() must be non-null when
                        // clicked.
                        NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                    }
                });
                thirdButton.setVisibility(View.GONE);
            } else {
                // State table for the non-seller case; contact always opens a chat with the buyer
                // id.
                if ("waitPay".equals(order.getState())) {
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(R.string.order_more);
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog factory gets the activity found from the view rather than
                            // the view's raw context.
                            OrderDialogs.createOrderMoreDialog(UiUtils.findActivity(v), order).show();
                        }
                    });
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_buyer);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("waitReceive".equals(order.getState())) {
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText("拒单");
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes false and 2, unlike the true and 1 used by the cancel buttons
                            // in the other branch.
                            CancelOrderActivity.start(v.getContext(), false, 2, order.getOrder_no());
                        }
                    });
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(R.string.receive_order);
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Disabling the button blocks repeat taps while the request is in
                            // flight. It is re-enabled only in onNext and onError, so a request
                            // that signals neither leaves the button unclickable.
                            secondButton.setClickable(false);
                            LoadingManager.getInstance().show(UiUtils.findActivity(v));
                            HttpManager.getInstance().getApiManagerProxy()
                                    .receiceOrder(order.getOrder_no(), UserManager.getInstance().getUserToken())
                                    .subscribe(new LifecycleSubscriber<BaseResult<Object>>((BaseActivity) UiUtils.findActivity(v)) {
                                        @Override
                                        public void onNext(BaseResult<Object> result) {
                                            super.onNext(result);
                                            LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                            // The event is posted only when a non-null result
                                            // reports isType() true. Otherwise the loading
                                            // indicator still closes and the button is re-enabled,
                                            // but no refresh event goes out.
                                            if (result != null && result.isType()) {
                                                EventBus.getDefault().post(new OrderReceiveEvent());
                                            }
                                            secondButton.setClickable(true);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Here the indicator is dismissed before super.onError
                                            // runs, the reverse of the order in finishOrder.
                                            LoadingManager.getInstance().dismiss(UiUtils.findActivity(v));
                                            super.onError(e);
                                            secondButton.setClickable(true);
                                        }
                                    });
                        }
                    });
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_buyer);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("waitDeliver".equals(order.getState())) {
                    //待发货
                    firstButton.setVisibility(View.GONE);
                    // The same confirm-completion path as the refund override, shown here without
                    // any refund in progress.
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(R.string.confirm_finish);
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showConfirmDialog(secondButton, order);
                        }
                    });
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_buyer);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);

                } else if ("waitConfirm".equals(order.getState())) {
                    // Awaiting the other side's confirmation, so only contact is offered.
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_buyer);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);

                } else if ("finish".equals(order.getState())) {
                    //交易完成，无TAG按钮
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_buyer);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("cancel".equals(order.getState()) || "systemClose".equals(order.getState())) {
                    //交易关闭，无TAG按钮
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_buyer);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                } else if ("waitRate".equals(order.getState())) {
                    //待评价
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(R.string.rate_string);
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BuyerEvaluateActivity.start(v.getContext(), order.getOrder_no());
                        }
                    });
                    secondButton.setVisibility(View.GONE);
                    contactButton.setVisibility(View.VISIBLE);
                    contactButton.setText(R.string.contact_buyer);
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                        }
                    });
                    thirdButton.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Maps refund state to the label: finish shows already-refunded text, applied or refunding
     * shows applied-for-refund text, and any other value, including null, hides the label.
     */
    public void updateRefundState(Order order) {
        if ("finish".equals(order.getRefund_state())) {
            refundStateText.setVisibility(View.VISIBLE);
            refundStateText.setText(R.string.order_refund_state_already_refund);
        }else if("applied".equals(order.getRefund_state())||"refunding".equals(order.getRefund_state())){
            refundStateText.setVisibility(View.VISIBLE);
            refundStateText.setText(R.string.order_refund_state_apply_refund);
        }else {
            refundStateText.setVisibility(View.GONE);
        }
    }
}
