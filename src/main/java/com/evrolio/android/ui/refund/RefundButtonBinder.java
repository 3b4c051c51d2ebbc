/*
 * Decides which of two button rows is visible and what each button says and does on a refund
 * detail screen. The choice depends on the refund's state, its intervention state, which side
 * applied for intervention, and whether the viewer is the buyer. The constructor looks up the five
 * buttons once. `setRefundDetail` must run before `refreshButtons`, because the detail starts out
 * null and is read on every call. Each click handler calls back into the activity, and some
 * handlers read the stored detail again when clicked rather than when bound.
 */
package com.evrolio.android.ui.refund;

import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.ui.activity.RefundDetailActivity;

public class RefundButtonBinder {

    /**
     * Starts null and is filled only by setRefundDetail; refreshButtons and several click handlers
     * dereference it without a check.
     */
    RefundDetail refundDetail;
    /**
     * Row holding two buttons; refreshButtons shows at most one of the two rows at a time.
     */
    private View twoButtonRow;
    private View threeButtonRow;
    private RefundDetailActivity refundActivity;
    /**
     * Picks the buyer branch or the seller branch in every part of refreshButtons.
     */
    private boolean buyer;
    private TextView firstButtonInTwo;
    private TextView secondButtonInTwo;
    private TextView firstButtonInThree;
    private TextView secondButtonInThree;
    private TextView thirdButtonInThree;

    /**
     * Both row views must already contain the button ids looked up below, since findViewById
     * returns null for a missing id and the buttons are then used without checks.
     */
    public RefundButtonBinder(View twoButtonRow, View threeButtonRow, RefundDetailActivity activity, boolean isBuyer) {
        this.twoButtonRow = twoButtonRow;
        this.threeButtonRow = threeButtonRow;
        this.refundActivity = activity;
        this.buyer = isBuyer;
        firstButtonInTwo = (TextView) this.twoButtonRow.findViewById(R.id.first_button_in_two);
        secondButtonInTwo = (TextView) this.twoButtonRow.findViewById(R.id.second_button_in_two);
        firstButtonInThree = (TextView) this.threeButtonRow.findViewById(R.id.first_button_in_three);
        secondButtonInThree = (TextView) this.threeButtonRow.findViewById(R.id.second_button_in_three);
        thirdButtonInThree = (TextView) this.threeButtonRow.findViewById(R.id.third_button_in_three);
    }

    /**
     * First splits on whether intervention has been applied for, then on who applied, then on the
     * viewer's side, and finally on the intervention or refund state. Each call replaces earlier
     * listeners, because setOnClickListener keeps only the latest one.
     */
    public void refreshButtons() {
        if ("buyerCancel".equals(refundDetail.getRefund().getState()) ||
                "closeRefund".equals(refundDetail.getRefund().getState()) ||
                "finish".equals(refundDetail.getRefund().getState())
                || "agreeRefund".equals(refundDetail.getRefund().getState())
                ) {
            threeButtonRow.setVisibility(View.GONE);
            twoButtonRow.setVisibility(View.GONE);
        }
        // Any intervention state other than the exact string notApplied enters the intervention
        // branch, including a null value, since equals on a literal returns false for null.
        if (!"notApplied".equals(refundDetail.getRefund().getIntervene_state())) {
            //申请过介入
            if (refundDetail.getRefund().getApply_intervene_by().equals("buyer")) {
                //买家申请介入
                if (buyer) {
                    // 买家视角
                    if ("needChangeAmount".equals(refundDetail.getRefund().getIntervene_state())) {
                        //需要买家改价
                        threeButtonRow.setVisibility(View.VISIBLE);
                        // Only the middle button of the three-button row remains, labelled as an
                        // amount edit and wired to editRefundAmount.
                        twoButtonRow.setVisibility(View.GONE);
                        firstButtonInThree.setVisibility(View.GONE);
                        secondButtonInThree.setVisibility(View.VISIBLE);
                        secondButtonInThree.setText("修改金额");
                        secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.editRefundAmount();
                            }
                        });
                        thirdButtonInThree.setVisibility(View.GONE);
                    } else if ("amountChanged".equals(refundDetail.getRefund().getIntervene_state())) {
                        //介入过程中，买家对改价进行操作
                        threeButtonRow.setVisibility(View.VISIBLE);
                        // Here the buyer who applied for intervention can withdraw the
                        // application, so the single middle button calls cancelRefund.
                        twoButtonRow.setVisibility(View.GONE);
                        firstButtonInThree.setVisibility(View.GONE);
                        secondButtonInThree.setVisibility(View.VISIBLE);
                        secondButtonInThree.setText("撤回申请");
                        secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.cancelRefund();
                            }
                        });
                        thirdButtonInThree.setVisibility(View.GONE);
                    } else if (!"kefuAdjudged".equals(refundDetail.getRefund().getIntervene_state())) {
                        // Covers every other intervention state except kefuAdjudged, giving the
                        // buyer a withdraw button and an upload-proof button.
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.VISIBLE);
                        firstButtonInTwo.setText("撤回申请");
                        firstButtonInTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.cancelRefund();
                            }
                        });
                        secondButtonInTwo.setVisibility(View.VISIBLE);
                        secondButtonInTwo.setText("上传凭证");
                        secondButtonInTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.uploadProof();
                            }
                        });
                    } else {
                        //客服已裁决，界面只需要处理介入结果
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.GONE);
                    }
                } else {
                    //卖家视角，买家申请介入
                    if ("needChangeAmount".equals(refundDetail.getRefund().getIntervene_state())
                            || "amountChanged".equals(refundDetail.getRefund().getIntervene_state())
                            ) {
                        //需要买家改价或买家已改价
                        threeButtonRow.setVisibility(View.VISIBLE);
                        twoButtonRow.setVisibility(View.GONE);
                        firstButtonInThree.setVisibility(View.GONE);
                        secondButtonInThree.setVisibility(View.VISIBLE);
                        secondButtonInThree.setText("通过申请");
                        secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.agreeRefund();
                            }
                        });
                        thirdButtonInThree.setVisibility(View.GONE);
                    } else if (!"kefuAdjudged".equals(refundDetail.getRefund().getIntervene_state())) {
                        // Any remaining state except kefuAdjudged gives the seller an agree button
                        // and an upload-proof button in the two-button row.
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.VISIBLE);
                        firstButtonInTwo.setText("通过申请");
                        firstButtonInTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.agreeRefund();
                            }
                        });
                        secondButtonInTwo.setText("上传凭证");
                        secondButtonInTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.uploadProof();
                            }
                        });
                    } else {
                        //客服已裁决，界面只需要处理介入结果
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.GONE);
                    }
                }

            } else {
                //卖家申请介入
                if (buyer) {
                    //买家视角
                    if ("needChangeAmount".equals(refundDetail.getRefund().getIntervene_state())) {
                        //需要买家改价
                        threeButtonRow.setVisibility(View.VISIBLE);
                        // Same amount-edit button as in the buyer-applied case, since the buyer
                        // must change the amount whichever side applied.
                        twoButtonRow.setVisibility(View.GONE);
                        firstButtonInThree.setVisibility(View.GONE);
                        secondButtonInThree.setVisibility(View.VISIBLE);
                        secondButtonInThree.setText("修改金额");
                        secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.editRefundAmount();
                            }
                        });
                        thirdButtonInThree.setVisibility(View.GONE);
                    } else if ("amountChanged".equals(refundDetail.getRefund().getIntervene_state())) {
                        //改价完成，等待仲裁
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.GONE);
                    } else if (!"kefuAdjudged".equals(refundDetail.getRefund().getIntervene_state())) {
                        threeButtonRow.setVisibility(View.VISIBLE);
                        // The buyer only gets an upload-proof button in the middle of the
                        // three-button row for the other states except kefuAdjudged.
                        twoButtonRow.setVisibility(View.GONE);
                        firstButtonInThree.setVisibility(View.GONE);
                        secondButtonInThree.setVisibility(View.VISIBLE);
                        secondButtonInThree.setText("上传凭证");
                        secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.uploadProof();
                            }
                        });
                        thirdButtonInThree.setVisibility(View.GONE);
                    } else {
                        //客服已裁决，界面只需要处理介入结果
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.GONE);
                    }
                } else {
                    //卖家视角
                    //卖家申请介入，买家有可能需要改价
                    if ("needChangeAmount".equals(refundDetail.getRefund().getIntervene_state())
                            || "amountChanged".equals(refundDetail.getRefund().getIntervene_state())
                            ) {
                        //需要买家改价或买家已改价
                        threeButtonRow.setVisibility(View.VISIBLE);
                        // The seller-side handling matches the buyer-applied seller branch
                        // exactly: agree only while the amount is pending or changed.
                        twoButtonRow.setVisibility(View.GONE);
                        firstButtonInThree.setVisibility(View.GONE);
                        secondButtonInThree.setVisibility(View.VISIBLE);
                        secondButtonInThree.setText("通过申请");
                        secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.agreeRefund();
                            }
                        });
                        thirdButtonInThree.setVisibility(View.GONE);
                    } else if (!"kefuAdjudged".equals(refundDetail.getRefund().getIntervene_state())) {
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.VISIBLE);
                        firstButtonInTwo.setText("通过申请");
                        firstButtonInTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.agreeRefund();
                            }
                        });
                        secondButtonInTwo.setText("上传凭证");
                        secondButtonInTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refundActivity.uploadProof();
                            }
                        });
                    } else {
                        //客服已裁决，界面只需要处理介入结果
                        threeButtonRow.setVisibility(View.GONE);
                        twoButtonRow.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // No intervention yet, so the buttons depend only on the refund state.
            if (buyer) {
                // The buyer can edit, withdraw, or apply for intervention while the refund is
                // open, whether it has been rejected by the seller, edited, or newly applied.
                if ("sellerDisagree".equals(refundDetail.getRefund().getState()) ||
                        "editRefund".equals(refundDetail.getRefund().getState()) ||
                        "applyRefund".equals(refundDetail.getRefund().getState())) {
                    threeButtonRow.setVisibility(View.VISIBLE);
                    twoButtonRow.setVisibility(View.GONE);
                    firstButtonInThree.setVisibility(View.VISIBLE);
                    thirdButtonInThree.setVisibility(View.VISIBLE);
                    firstButtonInThree.setText("修改申请");
                    firstButtonInThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the state when clicked, not when bound; for example, a
                            // sellerDisagree state at click time calls editRefund(true), while
                            // applyRefund or editRefund calls editRefund(false).
                            if ("sellerDisagree".equals(refundDetail.getRefund().getState())) {
                                refundActivity.editRefund(true);
                            } else {
                                refundActivity.editRefund(false);
                            }
                        }
                    });
                    secondButtonInThree.setText("撤回申请");
                    secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refundActivity.cancelRefund();
                        }
                    });
                    thirdButtonInThree.setText("申请介入");
                    thirdButtonInThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Eligibility is checked at click time. When it is false, the
                            // server-provided message is passed to applyInterveneFail instead of
                            // opening the intervention flow.
                            if (refundDetail.getRefund().isApply_intervene_able()) {
                                refundActivity.applyIntervene();
                            } else {
                                refundActivity.applyInterveneFail(refundDetail.getRefund().getApply_intervene_msg());
                            }
                        }
                    });
                } else {
                    threeButtonRow.setVisibility(View.GONE);
                    twoButtonRow.setVisibility(View.GONE);
                }

            } else {
                // The seller gets agree, reject, and intervene while the application is new or
                // edited.
                if ("applyRefund".equals(refundDetail.getRefund().getState())
                        || "editRefund".equals(refundDetail.getRefund().getState())) {
                    threeButtonRow.setVisibility(View.VISIBLE);
                    twoButtonRow.setVisibility(View.GONE);
                    firstButtonInThree.setVisibility(View.VISIBLE);
                    thirdButtonInThree.setVisibility(View.VISIBLE);
                    firstButtonInThree.setText("通过申请");
                    firstButtonInThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refundActivity.agreeRefund();
                        }
                    });
                    secondButtonInThree.setText("拒绝申请");
                    secondButtonInThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refundActivity.disagreeRefund();
                        }
                    });
                    thirdButtonInThree.setText("申请介入");
                    thirdButtonInThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same eligibility rule as the buyer's intervene button, with the test
                            // written in negated form.
                            if (!refundDetail.getRefund().isApply_intervene_able()) {
                                refundActivity.applyInterveneFail(refundDetail.getRefund().getApply_intervene_msg());

                            } else {
                                refundActivity.applyIntervene();
                            }
                        }
                    });
                } else if ("sellerDisagree".equals(refundDetail.getRefund().getState())) {
                    // The seller has already rejected, so the reject button is dropped and only
                    // agree and intervene remain in the two-button row.
                    threeButtonRow.setVisibility(View.GONE);
                    twoButtonRow.setVisibility(View.VISIBLE);
                    firstButtonInTwo.setText("通过申请");
                    firstButtonInTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refundActivity.agreeRefund();
                        }
                    });
                    secondButtonInTwo.setText("申请介入");
                    secondButtonInTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!refundDetail.getRefund().isApply_intervene_able()) {
                                refundActivity.applyInterveneFail(refundDetail.getRefund().getApply_intervene_msg());
                            } else {
                                refundActivity.applyIntervene();
                            }
                        }
                    });
                } else {
                    // Every other refund state, such as a finished or cancelled one, leaves the
                    // seller with no buttons.
                    threeButtonRow.setVisibility(View.GONE);
                    twoButtonRow.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Only stores the detail, with no redraw; the caller must call refreshButtons afterwards,
     * unlike RefundJournalList.setRefundDetail, which re-renders at once.
     */
    public void setRefundDetail(RefundDetail refundDetail) {
        this.refundDetail = refundDetail;
    }

    /**
     * Takes effect on the next refreshButtons call; listeners already attached keep the action
     * chosen when they were bound.
     */
    public void setBuyer(boolean buyer) {
        this.buyer = buyer;
    }
}
