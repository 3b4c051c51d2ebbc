/*
 * Guides a user toward verification so they can publish a service. On creation, a logged-in user's
 * verification state is fetched. The submit button either sends a logged-out user to login or
 * fetches the user's shop stats, and that reply decides the next step: open PublishServiceActivity
 * and finish when publishing is allowed, otherwise branch on the reason string to a real-name
 * prompt, the industry list, a toast or a listing-limit dialog. mHasGoToLogin links the login
 * detour to onResume, which repeats the shop-stats request once the user returns logged in.
 * Several paths attach an empty UserShopInfo to the user whenever UserManager reports no shop.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.verify.VerifyResultEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ShopStats;
import com.evrolio.android.network.result.UserShopInfo;
import com.evrolio.android.network.result.VerifyStateResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.dialog.TwoButtonTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * 店铺认证引导页面
 */
public class VerifyGuideActivity extends BaseActivity {
    /**
     * Request code for opening VerifyIndustryActivity; onActivityResult reads the verify_state
     * extra only under this code.
     */
    public static final int REQUEST_CODE_VERIFY = 0x1111;
    private TextView mSubmit;
    private View mClose;
    private View mShare;
    /**
     * Last known verification state, taken from the verify-state query reply or from the
     * verify_state extra returned under REQUEST_CODE_VERIFY, and compared against "success".
     */
    private String mVerifyState;
    /**
     * Set when the submit button sends a logged-out user to login; onResume clears it, so the
     * shop-stats request runs at most once per login detour.
     */
    private boolean mHasGoToLogin = false;
    /**
     * When true, a "success" reply to queryVerifyState also opens PublishServiceActivity and
     * finishes this screen.
     */
    private boolean mGetVerifyStateForAction = false;

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after super.finish(), so it replaces the default
        // transition; each finish() call in this class gets it.
        overridePendingTransition(R.anim.verify_guide_none_anim, R.anim.verify_guide_out_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_guide);
        mStatusBarSetter = ImmersiveStatusBar.create(this);
        mStatusBarSetter.apply();
        initView();
        // Only a logged-in user has a token for the verify-state query; a logged-out user is
        // handled later through the submit button.
        if (UserManager.getInstance().isLoggedIn()) {
            queryVerifyState();
        }
    }

    private void initView() {
        mSubmit = (TextView) findViewById(R.id.submit_btn);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // A logged-out user is sent to login and the flag is set so onResume can
                    // continue afterwards; a logged-in user goes straight to the shop-stats check.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        StringUtils2.startLogin(VerifyGuideActivity.this);
                        mHasGoToLogin = true;
                    } else {
                        getMyShopInfo();
                    }
                }
        });
        mClose = findViewById(R.id.close_container);
        mClose.setOnClickListener(new FinishActivityClickListener());
        mShare = findViewById(R.id.share_container);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog shareDialog = new ShareDialog(VerifyGuideActivity.this, false);
                shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void onShare(int shareType) {

                    }
                });
                shareDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume but acts only after a login detour, and the flag is cleared
        // first so later resumes don't repeat the request. If the user came back still logged out,
        // nothing happens and they must tap submit again.
        if (this.mHasGoToLogin) {
            this.mHasGoToLogin = false;
            if (UserManager.getInstance().isLoggedIn()) {
                // Gives the user an empty UserShopInfo when none exists, the same step the
                // verify-state reply performs.
                if (UserManager.getInstance().getShop() == null) {
                    UserManager.getInstance().getUser().setShop(new UserShopInfo());
                }
                getMyShopInfo();
            }
        }
    }

    private void queryVerifyState() {
        HttpManager.getInstance().getApiManagerProxy().queryVerifyState(UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult<VerifyStateResult>>(this) {
            @Override
            public void onNext(BaseResult<VerifyStateResult> verifyStateResultBaseResult) {
                super.onNext(verifyStateResultBaseResult);
                mVerifyState = verifyStateResultBaseResult.getData().getVerify_state();
                if (UserManager.getInstance().getShop() == null) {
                    UserManager.getInstance().getUser().setShop(new UserShopInfo());
                }
                // A "success" state is broadcast as VerifyResultEvent(true) to EventBus
                // subscribers; any other state posts nothing.
                if ("success".equals(mVerifyState)) {
                    EventBus.getDefault().post(new VerifyResultEvent(true));
                }
                if (mGetVerifyStateForAction) {
                    if ("success".equals(mVerifyState)) {
                        PublishServiceActivity.start(VerifyGuideActivity.this, false);
                        finish();
                    }

                }
            }
        });
    }

    public void getMyShopInfo() {
        // The loading indicator shown here is dismissed in both onNext and onError, so each
        // request path closes it.
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().getMyShopInfoV2().subscribe(new LifecycleSubscriber<BaseResult<ShopStats>>(this) {
            @Override
            public void onNext(BaseResult<ShopStats> shopStatsBaseResult) {
                super.onNext(shopStatsBaseResult);
                LoadingManager.getInstance().dismiss(VerifyGuideActivity.this);
                final ShopStats shopStats = shopStatsBaseResult.getData();
                // Publishing is allowed: open PublishServiceActivity, mark the user a seller and
                // close this guide.
                if (shopStats.getPublish_state().isState()) {
                    PublishServiceActivity.start(VerifyGuideActivity.this, false);
                    UserManager.getInstance().setSeller(true);
                    finish();
                } else {
                    // A verified shop marks the user a seller even when publishing is blocked for
                    // another reason.
                    if (shopStats.getVerify().isShopVerified()) {
                        UserManager.getInstance().setSeller(true);
                    }
                    // Reasons are matched as exact strings; a reason not listed here gets no
                    // feedback beyond the dismissed loading indicator.
                    if ("name_not_verified".equals(shopStats.getPublish_state().getReason())) {
                        // Real name is missing: the second button opens VerifyZhimaTipsActivity
                        // for a result, and the first button only dismisses the dialog.
                        final TwoButtonTipsDialog tipsDialog = new TwoButtonTipsDialog(
                                VerifyGuideActivity.this);
                        tipsDialog.setTitle("提示");
                        tipsDialog.setTips("完成实名认证后即可发布服务");
                        tipsDialog.setTipsGravity(Gravity.CENTER);
                        tipsDialog.setSecondButtonText("实名认证");
                        tipsDialog.setSecondButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VerifyGuideActivity.this, VerifyZhimaTipsActivity.class);
                                startActivityForResult(intent, 4372);
                                tipsDialog.dismiss();
                            }
                        });
                        tipsDialog.setFirstButtonText("取消");
                        tipsDialog.setFirstButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipsDialog.dismiss();
                            }
                        });
                        tipsDialog.show();
                    } else if ("shop_not_verified".equals(shopStats.getPublish_state().getReason())) {
                        // Shop is not verified: with a verified real name the user goes to the
                        // industry list, whose result comes back under REQUEST_CODE_VERIFY;
                        // otherwise the same real-name prompt is shown, worded for expert
                        // verification.
                        if (shopStats.getVerify().isNameVerified()) {
                            VerifyIndustryActivity.startForResult(VerifyGuideActivity.this, REQUEST_CODE_VERIFY);
                        } else {
                            final TwoButtonTipsDialog tipsDialog = new TwoButtonTipsDialog(
                                    VerifyGuideActivity.this);
                            tipsDialog.setTitle("提示");
                            tipsDialog.setTips("完成实名认证后即可进行行家认证");
                            tipsDialog.setTipsGravity(Gravity.CENTER);
                            tipsDialog.setSecondButtonText("实名认证");
                            tipsDialog.setSecondButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(VerifyGuideActivity.this, VerifyZhimaTipsActivity.class);
                                    startActivityForResult(intent, 4372);
                                    tipsDialog.dismiss();
                                }
                            });
                            tipsDialog.setFirstButtonText("取消");
                            tipsDialog.setFirstButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipsDialog.dismiss();
                                }
                            });
                            tipsDialog.show();
                        }
                    } else if ("shop_closed".equals(shopStats.getPublish_state().getReason())) {
                        // A closed shop only gets a toast, and the guide stays open.
                        UiUtils.showToast(VerifyGuideActivity.this, "店铺已关闭，不可发布");
                    } else if ("arrived_maximum".equals(shopStats.getPublish_state().getReason())) {
                        // At the listing limit the user is still marked a seller, and the dialog
                        // shows the service maximum; for example, a maximum of 5 is formatted into
                        // no_more_shelf_tips.
                        UserManager.getInstance().setSeller(true);
                        createNoMoreShelfDialog(shopStats.getService().getMaximum_num()).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(VerifyGuideActivity.this);
            }
        });
    }

    /**
     * Builds the dialog but does not show it. Every exit closes the guide: the submit button, a
     * cancel (including a touch outside) and the back key.
     */
    private Dialog createNoMoreShelfDialog(int maximum) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog
                .setTitleRes(R.string.no_more_shelf)
                .setTips(String.format(getResources().getString(R.string.no_more_shelf_tips), maximum))
                .setSubmitRes(R.string.know_string)
                .setTipsGravity(Gravity.LEFT)
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back, so the dialog's own back handling, which would
                // cancel it, does not also run; other keys return false and keep their default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry an Intent are read, and resultCode is not checked;
        // VerifyIndustryActivity relays its child's verify_state with result code 0.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_VERIFY:
                    String verifyState = data.getStringExtra("verify_state");
                    // An empty or missing state leaves mVerifyState unchanged.
                    if (!StringUtils2.isEmpty(verifyState)) {
                        this.mVerifyState = verifyState;
                        if (UserManager.getInstance().getShop() == null) {
                            UserManager.getInstance().getUser().setShop(new UserShopInfo());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens the guide without expecting a result.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, VerifyGuideActivity.class));
    }
}
