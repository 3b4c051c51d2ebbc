/*
 * Sets up the three action buttons of a service screen from the service's state and illegal
 * fields, and routes their clicks to ServiceDetailContract operations. bind decides each button's
 * visibility, label, colours and listener in turn: the shelf button (take offline, put online, or
 * a blocked online tip), the delete slot (refresh while on sale, delete in most other states) and
 * the edit button. Confirmation dialogs built by the two private helpers sit between a click and
 * the offshelf or remove call. Editing goes through checkAndPublish, which fetches shop info and
 * opens the editor only when name verification has passed, and otherwise offers the verification
 * screen.
 */
package com.evrolio.android.ui.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.imagepick.view.ServiceDetailContract;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.result.ShopStats;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.ui.activity.PublishServiceActivity;
import com.evrolio.android.ui.activity.VerifyZhimaTipsActivity;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.TwoButtonTipsDialog;
import com.evrolio.android.ui.fragment.BaseLoadingFragment;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

public class ServiceActionBinder {
    private TextView shelfButton;
    private TextView deleteButton;
    private TextView editButton;
    /**
     * Receives the offshelf, upshelf, remove and refresh requests; this class only decides when
     * each one is sent.
     */
    private ServiceDetailContract serviceOperator;
    /**
     * Serves as the lifecycle owner of the shop-info request and as the result target when the
     * editor is opened.
     */
    private BaseLoadingFragment fragment;

    public ServiceActionBinder(TextView shelfButton, TextView deleteButton, TextView editButton, ServiceDetailContract serviceOperator, BaseLoadingFragment fragment) {
        this.shelfButton = shelfButton;
        this.deleteButton = deleteButton;
        this.editButton = editButton;
        this.serviceOperator = serviceOperator;
        this.fragment = fragment;
    }

    /**
     * Builds the dialog but does not show it; the 'offshelf' operation is sent only from the
     * submit button.
     */
    private Dialog buildOffshelfDialog(Context context, final int serviceId, final ServiceDetailContract operator) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(context);
        dialog.setTitle("提示")
                .setTips("确认将服务下线吗？")
                .setSubmitText("确定")
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the operation is sent, so it is already
                        // gone when the contract starts its work.
                        dialog.dismiss();
                        operator.operateService("offshelf", serviceId);
                    }
                });
        return dialog;
    }

    /**
     * Same shape as buildOffshelfDialog, but the submit button sends 'remove' for the given id.
     */
    private Dialog buildRemoveDialog(Context context, final int serviceId, final ServiceDetailContract contract) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(context);
        dialog.setTitle("提示")
                .setTips("您确定删除此服务吗？")
                .setSubmitText("确定")
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        contract.operateService("remove", serviceId);
                    }
                });
        return dialog;
    }


    /**
     * The same TextViews are rebound on every call, so each visible branch sets text, colour,
     * background and listener again instead of relying on an earlier bind. serviceId feeds the
     * shelf and delete actions, while the edit click uses service.getService_id().
     */
    public void bind(final Service service, int serviceId) {
        //根据各种状态、操作进行按钮的各种状态设置

        //上下线
        if ("onSale".equals(service.getState())) {
            // State is tested before illegal, so an 'onSale' service gets the '下线' button whatever
            // its illegal value. The click only opens the confirmation dialog.
            shelfButton.setVisibility(View.VISIBLE);
            shelfButton.setTextColor(0xFF333333);
            shelfButton.setBackgroundResource(R.drawable.gray3_line_bg);
            shelfButton.setText("下线");
            shelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildOffshelfDialog(v.getContext(), serviceId, serviceOperator).show();
                }
            });
        } else if (("myOff".equals(service.getState()) || "sysOff".equals(service.getState())) && "notIllegal".equals(service.getIllegal())) {
            // Reached for 'myOff' or 'sysOff' only when illegal is 'notIllegal'. Going back online
            // needs no confirmation, so the click calls 'upshelf' directly.
            shelfButton.setVisibility(View.VISIBLE);
            shelfButton.setTextColor(0xFF333333);
            shelfButton.setBackgroundResource(R.drawable.gray3_line_bg);
            shelfButton.setText("上线");
            shelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serviceOperator.operateService("upshelf", serviceId);
                }
            });
        } else if ("general".equals(service.getIllegal())) {
            // Catches the remaining 'general' services, e.g. state 'sysOff' with illegal
            // 'general'. The button keeps the '上线' label but is greyed, and its click only
            // explains that the service must be fixed first, without calling the contract.
            // Anything else, such as 'sysOff' with 'serious', falls through and hides the button.
            shelfButton.setVisibility(View.VISIBLE);
            shelfButton.setText("上线");
            shelfButton.setBackgroundResource(R.drawable.gray1_line_bg);
            shelfButton.setTextColor(0xff999999);
            shelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OneLineTipsDialog oneLineTipsDialog = new OneLineTipsDialog(v.getContext());
                    oneLineTipsDialog.setTitle("提示")
                            .setTips("请修改服务合规后上线")
                            .setSubmitText("确定")
                            .setSubmitListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    oneLineTipsDialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        } else {
            //其他情况不需要上线按钮
            shelfButton.setVisibility(View.GONE);
        }

        //删除以及刷新
        if ("onSale".equals(service.getState()) || "saleOut".equals(service.getState())) {
            //正在售卖中的服务可刷新
            if ("onSale".equals(service.getState())) {
                // While on sale the delete slot becomes a refresh button. is_flushed picks between
                // an active '刷新' that calls refreshService and a greyed '已刷新' whose click only
                // shows a toast.
                deleteButton.setVisibility(View.VISIBLE);

                if (!service.is_flushed()) {
                    deleteButton.setText("刷新");
                    deleteButton.setBackgroundResource(R.drawable.gray3_line_bg);
                    deleteButton.setTextColor(0xFF333333);

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            serviceOperator.refreshService();
                        }
                    });
                } else {
                    deleteButton.setText("已刷新");
                    deleteButton.setBackgroundResource(R.drawable.gray1_line_bg);
                    deleteButton.setTextColor(0xff999999);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.showToast(v.getContext(), R.string.already_flushed);
                        }
                    });
                }
            } else {
                // 'saleOut' services show neither refresh nor delete.
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            //其他状态下可显示删除
            deleteButton.setText("删除");
            // Every state other than 'onSale' and 'saleOut' (for example 'myOff') gets '删除', which
            // asks for confirmation before sending 'remove'.
            deleteButton.setBackgroundResource(R.drawable.gray3_line_bg);
            deleteButton.setTextColor(0xFF333333);
            deleteButton.setBackgroundResource(R.drawable.gray3_line_bg);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildRemoveDialog(v.getContext(), serviceId, serviceOperator).show();
                }
            });
        }


        //编辑
        if ("serious".equals(service.getIllegal())) {
            //重罚状态藏起来
            editButton.setVisibility(View.GONE);
        } else {
            //正在售卖中的服务使用蓝色样式
            if ("onSale".equals(service.getState())) {
                // Edit is hidden only for 'serious' services. On-sale services get the blue
                // outline and text, and every other shown state gets the grey style.
                editButton.setBackgroundResource(R.drawable.blue_line_bg);
                editButton.setTextColor(0xff0d80f5);
            } else {
                editButton.setBackgroundResource(R.drawable.gray3_line_bg);
                editButton.setTextColor(0xFF333333);
            }
            editButton.setVisibility(View.VISIBLE);
        }
        // Set outside the if, so the button of a 'serious' service carries the listener even while
        // hidden.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndPublish(fragment, service.getService_id());
            }
        });
    }

    /**
     * 检查实名认证状态，如果通过，则进入编辑服务页，如果未通过，则提示进行实名认证
     */
    public void checkAndPublish(final BaseLoadingFragment fragment, final int serviceId) {
        // The overlay is keyed by the Activity found from deleteButton. Both dismiss calls below
        // use the same lookup, so LoadingManager finds the controller created here.
        LoadingManager.getInstance().show(UiUtils.findActivity(deleteButton));

        HttpManager.getInstance().getApiManagerProxy()
                .getMyShopInfoV2()
                .subscribe(new FragmentLifecycleSubscriber(fragment) {
                    // Not an override: it is reached through onNext below after a cast to
                    // BaseResult. It calls super.onNext first, then closes the overlay before
                    // branching on name verification.
                    public void handleShopStats(BaseResult<ShopStats> shopStatsBaseResult) {
                        super.onNext(shopStatsBaseResult);
                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(deleteButton));
                        ShopStats shopStats = shopStatsBaseResult.getData();
                        // Verified users go straight to PublishServiceActivity with request code
                        // 4097, using the field fragment as the result target. The other branch
                        // uses the method's fragment argument, which is the same object when the
                        // call comes from bind.
                        if (shopStats.getVerify().isNameVerified()) {
                            //已进行实名认证
                            PublishServiceActivity.startForResult(ServiceActionBinder.this.fragment, serviceId, 4097);
                        } else {
                            //未进行实名认证
                            final TwoButtonTipsDialog dialog = new TwoButtonTipsDialog(fragment.getActivity());
                            // Unverified users get a two-button dialog. The first button only
                            // closes it. The second starts VerifyZhimaTipsActivity for result with
                            // request code 4372 through the fragment, so the result returns to
                            // that fragment, and then closes the dialog.
                            dialog.setTitle("提示");
                            dialog.setTips("完成实名认证后即可编辑服务");
                            dialog.setTipsGravity(Gravity.CENTER);
                            dialog.setSecondButtonText("实名认证");
                            dialog.setSecondButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(fragment.getActivity(), VerifyZhimaTipsActivity.class);
                                    fragment.startActivityForResult(intent, 4372);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setFirstButtonText("取消");
                            dialog.setFirstButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request also closes the overlay, so it is not left up. No
                        // dialog or navigation follows.
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(UiUtils.findActivity(deleteButton));
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is passed on as a BaseResult; an item of another type
                        // would fail the cast here.
                        handleShopStats((BaseResult) o);
                    }
                });
    }

}
