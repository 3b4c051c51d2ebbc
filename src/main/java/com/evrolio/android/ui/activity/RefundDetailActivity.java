/*
 * Shows one refund's detail and the actions available on it. The refund id comes from the launch
 * intent and is handed to a presenter, which loads the detail and calls back bindData; bindData
 * passes it to a journal list and a button binder. Refund-related EventBus events and the page's
 * retry view all trigger a reload of the same detail. Action methods either open another activity
 * using fields from the presenter's loaded detail, or show a confirmation dialog whose button
 * calls the presenter. A customer-service list is fetched quietly at start so the title bar's more
 * menu can open a chat.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrolio.android.R;
import com.evrolio.android.event.order.refund.ApplyInterveneEvent;
import com.evrolio.android.event.order.refund.ApplyRefundEvent;
import com.evrolio.android.event.order.refund.ChangeRefundAmountEvent;
import com.evrolio.android.event.order.refund.DisagreeRefundEvent;
import com.evrolio.android.event.order.refund.RefundChangedEvent;
import com.evrolio.android.mvp.refund.RefundDetailView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.module.refund.view.RefundDetailContract;
import com.evrolio.android.module.refund.presenter.RefundDetailPresenter;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.OrderDialogs;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.refund.RefundButtonBinder;
import com.evrolio.android.ui.refund.RefundJournalList;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 退款详情页
 */
public class RefundDetailActivity extends BaseTitleActivity implements RefundDetailView {

    /**
     * start writes both extras, but getIntentData in this class reads only the refund number.
     */
    public static final String INTENT_KEY_ORDER_NO = "order_no";
    public static final String INTENT_KEY_REFUND_NO = "refund_no";

    private View mTwoButtonContainer;
    private View mThreeButtonContainer;
    private LinearLayout mMessageContainer;
    private ScrollView mScrollView;

    /**
     * Created first in onCreate, because getIntentData stores the refund id on it and every reload
     * goes through it.
     */
    private RefundDetailContract mPresenter;

    private RefundJournalList mRefundViewManager;
    private RefundButtonBinder mRefundDetailButtonManager;

    /**
     * Set only by bindData, so disagreeRefund, applyIntervene and applyInterveneFail need at least
     * one successful load before they are called.
     */
    private RefundDetail mRefundDetail;

    /**
     * Stays null until a customer-service fetch succeeds; the more menu's help item reuses it
     * rather than fetching again.
     */
    private List<CustomerService> mCustomerServiceList;

    public static void start(Context context, long orderNo, long refundNo) {
        Intent intent = new Intent(context, RefundDetailActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_NO, orderNo);
        intent.putExtra(INTENT_KEY_REFUND_NO, refundNo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        // The order matters: the presenter must exist before getIntentData sets the id, and
        // initView must build the managers that bindData fills before a load can deliver.
        initPresenter();
        setTitle();
        getIntentData();
        initView();
        mPresenter.loadRefundDetail();
        getCustomerServiceList(false);
        // Registered last and unregistered in onDestroy, so the refund events below reach this
        // screen only while it is alive.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each of these subscribers runs on the main thread and only reloads the detail, so any of
     * these refund events refreshes the journal and buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApplyInterveneEvent event) {
        mPresenter.loadRefundDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefundChangedEvent event) {
        mPresenter.loadRefundDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChangeRefundAmountEvent event) {
        mPresenter.loadRefundDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApplyRefundEvent event) {
        mPresenter.loadRefundDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DisagreeRefundEvent event) {
        mPresenter.loadRefundDetail();
    }

    /**
     * With openChat false this is a background prefetch: the real error is swapped for an
     * IgnoreException before reaching the base subscriber. With openChat true, success opens
     * ChatActivity for the first entry's accid; a null or empty list opens nothing.
     */
    private void getCustomerServiceList(final boolean openChat) {
        HttpManager.getInstance().getApiManagerProxy().getCustomerServiceList()
                .subscribe(new LifecycleSubscriber<BaseResult<List<CustomerService>>>(this) {
                    @Override
                    public void onNext(BaseResult<List<CustomerService>> customerServiceBaseResult) {
                        super.onNext(customerServiceBaseResult);
                        mCustomerServiceList = customerServiceBaseResult.getData();
                        if (openChat && mCustomerServiceList != null && mCustomerServiceList.size() > 0) {
                            Intent intent = new Intent(RefundDetailActivity.this, ChatActivity.class);
                            intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (openChat) {
                            super.onError(throwable);
                        } else {
                            super.onError(new IgnoreException());
                        }
                    }
                });
    }

    /**
     * The JSON "extraMap" extra takes priority over the refund_no long extra. dealed becomes true
     * only for a positive id. For {"refund_no":"0"}, setRefundId(0) runs first and is then
     * overwritten by the long extra, which defaults to 0. A missing key makes Long.valueOf throw.
     * An unquoted number comes back from Gson's untyped Map as a Double and fails the String cast.
     * Both cases are caught and take the same fallback.
     */
    private void getIntentData() {
        boolean dealed = false;
        String map = getIntent().getStringExtra("extraMap");
        try {
            if (!StringUtils2.isEmpty(map)) {
                Gson gson = new Gson();
                Map<String, String> obj = gson.fromJson(map, Map.class);
                String refund_no = obj.get("refund_no");
                long refund = Long.valueOf(refund_no);
                mPresenter.setRefundId(refund);
                if (refund > 0) {
                    Boolean isBuyer = Boolean.valueOf(obj.get("is_buyer"));
                    dealed = true;
                }
            }
        } catch (Exception e) {
        }
        if (!dealed) {
            mPresenter.setRefundId(getIntent().getLongExtra(INTENT_KEY_REFUND_NO, 0));
        }
    }

    private void initPresenter() {
        mPresenter = new RefundDetailPresenter(this);
    }

    private void initView() {
        mTwoButtonContainer = findViewById(R.id.two_button_container);
        mThreeButtonContainer = findViewById(R.id.three_button_container);
        // Builds the binder over both button containers; bindData later gives it the buyer flag
        // and the detail before refreshing.
        mRefundDetailButtonManager = new RefundButtonBinder(mTwoButtonContainer,
                mThreeButtonContainer,
                this, false);
        // The state view's retry click reloads the same refund, just as the event subscribers do.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadRefundDetail();
            }
        });


        mMessageContainer = (LinearLayout) findViewById(R.id.message_container);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mRefundViewManager = new RefundJournalList(mMessageContainer, null, false);
    }

    /**
     * Sets up the title bar: the left icon finishes the activity, and the right icon builds a
     * fresh more-menu dialog on every click.
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.refund_detail);
        setRightIconVisibility(true);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMoreDialog().show();
            }
        });
    }

    public void getRefundDetail() {
        mPresenter.loadRefundDetail();
    }

    /**
     * These three page-state overrides only delegate to BaseTitleActivity so the presenter can
     * drive them through RefundDetailView.
     */
    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    /**
     * Mode 3 is passed to RefundActivity. The refund number comes from the presenter's detail,
     * while the buyer flag comes from the copy stored by bindData.
     */
    public void disagreeRefund() {
        RefundActivity.start(this, 0L, 0.0, 3, mPresenter.getRefundDetail().getRefund()
                .getRefund_no(), mRefundDetail.getOrder().isBuyer());
    }

    @Override
    public void bindData(RefundDetail mRefundDetail) {
        this.mRefundDetail = mRefundDetail;
        mRefundViewManager.setBuyer(mRefundDetail.getOrder().isBuyer());
        mRefundDetailButtonManager.setBuyer(mRefundDetail.getOrder().isBuyer());
        mRefundViewManager.setRefundDetail(mRefundDetail);
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mRefundDetailButtonManager.setRefundDetail(mRefundDetail);
        mRefundDetailButtonManager.refreshButtons();
    }

    @Override
    public void showToast(int stringId) {
        UiUtils.showToast(this, stringId);
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    public void confirmOrder() {
        // Builds the confirm dialog from the order part of the presenter's currently loaded
        // detail.
        final Dialog dialog = OrderDialogs.createConfirmDialog(this, mPresenter.getRefundDetail().getOrder());
        dialog.show();
    }

    public void editRefundAmount() {
        // Passes the order amount, the refund's buyer_amount and the refund number, all taken from
        // the presenter's loaded detail.
        EditRefundAmountActivity.start(this, mPresenter.getRefundDetail().getOrder().getAmount(),
                mPresenter.getRefundDetail().getRefund().getBuyer_amount(), mPresenter.getRefundDetail()
                        .getRefund().getRefund_no());
    }

    public void editRefund(boolean isEditRefund) {

        // Pre-fills RefundActivity with the current refund amount, reason and message.
        // isEditRefund is passed through unchanged.
        RefundDetail refundDetail = mPresenter.getRefundDetail();

        RefundActivity.startForEditRefund(this, 0L, refundDetail.getOrder().getAmount(), mPresenter
                .getRefundDetail().getRefund().getRefund_no(), isEditRefund, refundDetail.getRefund()
                .getRefund_amount(), refundDetail.getRefund().getReason(), refundDetail.getRefund()
                .getMessage());
    }

    /**
     * Same call shape as disagreeRefund, but with mode 2.
     */
    public void applyIntervene() {
        RefundActivity.start(this, 0L, 0.0, 2, mPresenter.getRefundDetail().getRefund()
                .getRefund_no(), mRefundDetail.getOrder().isBuyer());
    }

    /**
     * Uses the refund number given by the caller rather than the loaded one, plus the buyer flag
     * from the last bound detail.
     */
    public void applyInterveneFail(String refundNo) {
        InterveneActivity.start(this, mRefundDetail.getOrder().isBuyer(), refundNo);
    }

    public void agreeRefund() {
        createAgreeRefundDialog().show();
    }

    public void uploadProof() {
        NewUploadProofActivity.start(this, mPresenter.getRefundDetail().getRefund().getRefund_no());
    }

    public void cancelRefund() {
        // The submit button asks the presenter to cancel the refund and then closes the dialog;
        // the other button keeps the default dialog behaviour.
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog.setTitle("提示")
                .setTips("是否撤回退款申请？")
                .setSubmitText("撤回")
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.cancelRefund();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The explanatory text is built by appending. Each setSpan runs after its append, so length()
     * minus the amount's length covers exactly the amount just added. Example: the 8-character
     * prefix plus "12.50" colours characters 8 to 13. Both amounts are formatted from the
     * presenter's refund.
     */
    private Dialog createAgreeRefundDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_argee_refund);
        TextView refundTips = (TextView) dialog.findViewById(R.id.refund_tips);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        String sellerAmountString = StringUtils2.formatAmount(mPresenter.getRefundDetail().getRefund()
                .getSeller_amount());
        String buyerAmount = StringUtils2.formatAmount(mPresenter.getRefundDetail().getRefund()
                .getBuyer_amount());
        spanBuilder.append("退款申请通过后，").append(sellerAmountString).setSpan(new ForegroundColorSpan(0xFFFB6029),
                spanBuilder.length() - sellerAmountString.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append("元将转入你的账户，").append(buyerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029),
                spanBuilder.length() - buyerAmount.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append("元将退还至买家账户");
        refundTips.setText(spanBuilder);
        TextView tv = (TextView) dialog.findViewById(R.id.cancel_refund);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final TextView agreeRefund = (TextView) dialog.findViewById(R.id.agree_refund);
        agreeRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.agreeRefund();
            }
        });

        // Must come after setOnClickListener, which makes the view clickable again; otherwise the
        // countdown would not block early taps.
        agreeRefund.setClickable(false);

        // The runnable first runs after 1 s, and countDown drops 3→2 and then 2→1, each showing
        // the countdown text and rescheduling itself. At the third run, about 3 s in, it reaches
        // 0, shows the confirm text and colour, and enables the button.
        agreeRefund.postDelayed(new Runnable() {
            private int countDown = 3;

            @Override
            public void run() {
                if (--countDown == 0) {
                    agreeRefund.setText(R.string.confirm_string);
                    agreeRefund.setTextColor(0xFF0D80F5);
                    agreeRefund.setClickable(true);
                } else {
                    agreeRefund.setText(String.format(getResources().getString(R.string.confirm_count_down), countDown));
                    agreeRefund.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // Applied after the content is set; the window animation is set through the dialog's
        // window.
        UiUtils.setupTransparentDialog(dialog);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        return dialog;
    }

    /**
     * With LEFT|TOP gravity, lp.x and lp.y are offsets from the top-left corner. Here x is the
     * display width minus 166 dp in pixels, and y is the title bar's bottom minus 2 dp. On
     * Lollipop and later, the status bar height is also subtracted. dimAmount 0 leaves the screen
     * behind undimmed.
     */
    private Dialog createMoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.refund_detail_more_dialog);
        dialog.setCanceledOnTouchOutside(true);
        View messageItem = dialog.findViewById(R.id.comment_more_message);
        View helpItem = dialog.findViewById(R.id.comment_more_help);
        View shareItem = dialog.findViewById(R.id.comment_more_share);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = getWindowManager().getDefaultDisplay().getWidth() - StringUtils2.dpToPx(166.0F);
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // below the title bar, minus the status bar height
            lp.y = mTitleBar.getBottom() - StringUtils2.dpToPx(2.0F) - StringUtils2.getStatusBarHeight(this);
        } else {
            lp.y = mTitleBar.getBottom() - StringUtils2.dpToPx(2.0F);
        }
        lp.dimAmount = 0.0f;

        messageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // A cached list opens chat at once. Otherwise the list is fetched with openChat true, so a
        // later success opens the chat and a failure is reported normally. The menu closes in both
        // branches.
        helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCustomerServiceList != null && mCustomerServiceList.size() > 0) {
                    Intent intent = new Intent(RefundDetailActivity.this, ChatActivity.class);
                    intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    getCustomerServiceList(true);
                    dialog.dismiss();
                }


            }
        });
        // The item looked up as comment_more_share opens FeedbackActivity and then closes the
        // menu.
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.start(view.getContext());
                dialog.dismiss();
            }
        });
        return dialog;
    }


}
