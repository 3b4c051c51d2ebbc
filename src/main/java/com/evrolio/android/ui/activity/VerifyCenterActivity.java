/*
 * Shows a list of verification items and routes each tap, by the item's code string, to the
 * matching verification screen, dialog or Weibo authorization. Outcomes come back through
 * onActivityResult (keyed by request code), EventBus events, onNewIntent data URIs and network
 * callbacks, and each becomes a presenter call such as showMessage(code, state) or showSuccess,
 * which refreshes the list through bindData or bindDataWithoutNotify. A fragment container can
 * overlay the list with a success or fail fragment, and back press or the title icon hides it and
 * restores the normal title. EventBus registration in onCreate is paired with unregistration in
 * onDestroy, and the Weibo bound state is handed to the caller through setResult.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.evrolio.android.R;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.verify.VerifyResultEvent;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.verify.view2.VerifyItemView;
import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.UserShopInfo;
import com.evrolio.android.network.result.VerifyZhimaResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.presenter.verify.impl.VerifyItemPresenter;
import com.evrolio.android.ui.adapter.VerifyItemAdapter;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.TwoButtonTipsDialog;
import com.evrolio.android.ui.dialog.VerifyWeiboDialog;
import com.evrolio.android.ui.fragment.VerifyZhimaFailFragment;
import com.evrolio.android.ui.fragment.VerifyZhimaSuccessFragment;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.SwipeListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerifyCenterActivity extends BaseTitleActivity implements VerifyItemView {
    /**
     * Extra key of the result intent built by setWeiboVerifiedResult; its boolean tells the caller
     * whether Weibo is currently bound.
     */
    public static final String INTENT_KEY_WEIBO_VERIFIED = "weibo_verified";

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and any other
     * code with data is forwarded to the Weibo SSO handler, so a new code must not collide with
     * these.
     */
    public static final int REQUEST_CODE_VERIFY = 0x1111;
    public static final int REQUEST_CODE_VERIFY_ZHIMAXINYONG = 0x1112;
    public static final int REQUEST_CODE_VERIFY_ALIPAY = 0x1113;
    public static final int REQUEST_CODE_VERIFY_NAME = 0x1114;
    public static final int REQUEST_CODE_VERIFY_COMPANY = 0x1115;
    /**
     * Weibo token read from AccessTokenKeeper in onCreate and replaced on successful
     * authorization; verifyWeibo reads uid, token, refresh token and expiry from it.
     */
    Oauth2AccessToken mAccessToken;

    public interface OnItemClickListener { void onItemClicked(VerifyItem item); }

    /**
     * Created in initPresenter with this activity as its view, so the presenter calls back into
     * bindData and the showPage and showSendResult methods.
     */
    private com.evrolio.android.verify.view.VerifyItemView mPresenter;
    private ListView mListView;
    private VerifyItemAdapter mAdapter;
    /**
     * Overlay above the list; it is visible only while a success or fail fragment is shown, and
     * onBackPressed uses its visibility to choose between closing the overlay and leaving the
     * activity.
     */
    private View mFragmentContainer;
    private VerifyZhimaSuccessFragment mSuccessFragment;
    private VerifyZhimaFailFragment mFailFragment;
    private SsoHandler mSsoHandler;

    /**
     * Dispatches a tapped item by its code; codes matched by no branch are ignored, and verified
     * items mostly open a detail page while unverified ones open the flow that verifies them.
     */
    private OnItemClickListener mOnItemClickedListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(final VerifyItem item) {
            if(item.getCode().equals("alipay")) {
                PaymentAccountActivity.startForResult(VerifyCenterActivity.this, item.isVerified(), REQUEST_CODE_VERIFY_ALIPAY);
            } else if(item.getCode().equals("shop")) {
                // Shop verification opens only when mPresenter.isChecked() is true; otherwise a
                // dialog offers real-name verification first, launched with the name request code
                // so its result lands in handleNameResult.
                if (mPresenter.isChecked()) {
                    VerifyIndustryActivity.startForResult(VerifyCenterActivity.this, REQUEST_CODE_VERIFY);
                } else {
                    final TwoButtonTipsDialog tipsDialog = new TwoButtonTipsDialog(VerifyCenterActivity.this);
                    tipsDialog.setTitle("提示");
                    tipsDialog.setTips("完成实名认证后即可进行行家认证");
                    tipsDialog.setTipsGravity(Gravity.CENTER);
                    tipsDialog.setSecondButtonText("实名认证");
                    tipsDialog.setSecondButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(VerifyCenterActivity.this, VerifyZhimaTipsActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_VERIFY_NAME);
                            tipsDialog.dismiss();
                        }
                    });
                    tipsDialog.setFirstButtonText("取消");
                    tipsDialog.setFirstButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipsDialog.dismiss();
                        }
                    });
                    tipsDialog.show();
                }
            } else if(item.getCode().equals("zhima")) {
                // Unverified starts VerifyZhimaxinyongActivity for a result handled by
                // handleZhimaxinyongResult; otherwise the score page opens with no result
                // expected.
                if(item.isNoVerified()) {
                    Intent intent = new Intent(VerifyCenterActivity.this, VerifyZhimaxinyongActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_VERIFY_ZHIMAXINYONG);
                } else {
                    Intent intent = new Intent(VerifyCenterActivity.this, ZhimaScoreActivity.class);
                    startActivity(intent);
                }
            }else if(item.getCode().equals("name")) {
                // Only the not-verified and verified states act here; an item in any other state
                // does nothing when tapped.
                if(item.isNoVerified()) {
                    Intent intent = new Intent(VerifyCenterActivity.this, VerifyZhimaTipsActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_VERIFY_NAME);
                } else if(item.isVerified()) {
                    ZhimaVerifiedActivity.start(VerifyCenterActivity.this);
                }
            }else if (item.getCode().equals("company")) {
                if(item.isVerified()) {
                    WebActivity.start(VerifyCenterActivity.this, item.getOpen_url());
                } else {
                    VerifyCompanyActivity.startForResult(VerifyCenterActivity.this, REQUEST_CODE_VERIFY_COMPANY);
                }
            }else if (item.getCode().equals("weibo")) {
                if(item.isNoVerified()) {
                    // Authorization needs the Weibo client installed; without it only a toast
                    // appears and no SSO flow starts.
                    if(!StringUtils2.isWeiboInstalled(VerifyCenterActivity.this)) {
                        UiUtils.showToast(VerifyCenterActivity.this, "请先安装微博客户端");
                    }else {
                        mSsoHandler.authorize(new WbAuthListener() {
                            @Override
                            public void onSuccess(final Oauth2AccessToken token) {
                                // The token is handled on the UI thread; a token whose session is
                                // not valid is dropped without any message, and cancel and failure
                                // are likewise silent.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAccessToken = token;
                                        if (mAccessToken.isSessionValid()) {
                                            // Saved before the server call so onCreate reads the
                                            // same token the next time the screen opens.
                                            AccessTokenKeeper.writeAccessToken(VerifyCenterActivity.this, mAccessToken);
                                            verifyWeibo();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

                            }
                        });
                    }

                } else {
                    // Already bound: the dialog offers opening the item's open_url page or
                    // unbinding, and unbinding needs a second confirmation before
                    // deleteWeiboVerifyInfo runs.
                    VerifyWeiboDialog weiboDialog = new VerifyWeiboDialog(VerifyCenterActivity.this);
                    weiboDialog.setCheckListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebActivity.start(VerifyCenterActivity.this, item.getOpen_url());

                        }
                    });
                    weiboDialog.setUnbindListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final TwoButtonTipsDialog unbindDialog = new TwoButtonTipsDialog(VerifyCenterActivity.this);
                            unbindDialog.setTitle("提示");
                            unbindDialog.setTips("是否解除微博绑定？");
                            unbindDialog.setTipsGravity(Gravity.CENTER);
                            unbindDialog.setSecondButtonText("确定");
                            unbindDialog.setSecondButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteWeiboVerifyInfo();
                                    unbindDialog.dismiss();
                                }
                            });
                            unbindDialog.setFirstButtonText("取消");
                            unbindDialog.setFirstButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    unbindDialog.dismiss();
                                }
                            });
                            unbindDialog.show();
                        }
                    });
                    weiboDialog.show();
                }
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, VerifyCenterActivity.class));
    }

    /**
     * 行家认证已通过时，清除本地缓存的认证信息
     */
    private void clearVerifyInfoCache(List<VerifyItem> items) {
        for (VerifyItem item : items) {
            // Runs once per verified shop item; removing keys that are already gone has no effect,
            // so duplicate shop items are harmless.
            if ("shop".equals(item.getCode()) && item.isVerified()) {
                PreferencesFactory.createDefaultPreferences().edit()
                        .remove("verify_result")
                        .remove("certify_skill")
                        .apply();
            }
        }
    }

    /**
     * Builds a one-button dialog whose button only dismisses it; the dialog is returned unshown
     * for the caller to show.
     */
    private Dialog createVerifyZhimaFailDialog() {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog.setTitleRes(R.string.verify_zhima_fail)
                .setTipsRes(R.string.verify_zhima_fail_tips)
                .setSubmitRes(R.string.ok_string)
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    @Override
    public void bindData(List<VerifyItem> data) {
        // initLists runs before the adapter gets the data so its side effects (shop info,
        // VerifyResultEvent, Weibo activity result) happen on every full bind;
        // bindDataWithoutNotify skips them.
        initLists(data);
        mAdapter.setItems(data);
        clearVerifyInfoCache(data);
    }

    @Override
    public void bindDataWithoutNotify(List<VerifyItem> data) {
        mAdapter.setItems(data);
        clearVerifyInfoCache(data);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without a data intent is ignored entirely, including the Weibo SSO callback and
        // the company branch, which reads nothing from data.
        if (data != null) {
            if (requestCode == REQUEST_CODE_VERIFY) {
                handleVerifyShopResult(data);
            } else if (requestCode == REQUEST_CODE_VERIFY_ZHIMAXINYONG) {
                handleZhimaxinyongResult(data);
            } else if (requestCode == REQUEST_CODE_VERIFY_ALIPAY) {
                handleAlipayResult(data);
            } else if(requestCode == REQUEST_CODE_VERIFY_NAME) {
                handleNameResult(data);
            } else if(requestCode == REQUEST_CODE_VERIFY_COMPANY) {
                // Any company result with non-null data marks the company item as in process.
                mPresenter.showMessage("company", "inProcess");
            } else {
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the overlay; when the success fragment is attached the list is also
        // reloaded via showSuccess, and only once the overlay is hidden does back finish the
        // activity.
        if(mFragmentContainer.getVisibility() == View.VISIBLE) {
            mFragmentContainer.setVisibility(View.GONE);
            setTitle();
            if(mSuccessFragment != null && mSuccessFragment.isAdded()) {
                mPresenter.showSuccess();
                getSupportFragmentManager().beginTransaction().remove(mSuccessFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().remove(mFailFragment).commit();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_center);
        initPresenter();
        setTitle();
        initView();
        // First load of the list; the presenter answers through bindData or the showPage methods,
        // so mPresenter and the views must already exist.
        mPresenter.showSuccess();
        EventBus.getDefault().register(this);
        mSsoHandler = new SsoHandler(this);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent loginEvent) {
        // Reloads the list after a login; events with mHasLogin false change nothing.
        if (loginEvent.mHasLogin) {
            mPresenter.showSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(VerifyResultEvent verifyResultEvent) {
        // Sets the shop item to success or failed; this event is also posted by initLists, so a
        // full bind can trigger it here.
        if (verifyResultEvent.isVerifySuccess) {
            mPresenter.showMessage("shop", "success");
        } else {
            mPresenter.showMessage("shop", "failed");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying a data URI is treated as a real-name verification return; others
        // are ignored.
        Uri resultData = intent.getData();
        if(resultData != null) {
            handleNameWhenNewIntent(resultData);
        }
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    /**
     * Removes the given fragment, hides the overlay and restores the normal title; unlike back
     * press it never reloads the list.
     */
    public void retry(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        mFragmentContainer.setVisibility(View.GONE);
        setTitle();
    }

    @Override
    public void showSendResultFail() {
        // Fragments are created once and reused, then added to the container again on each call;
        // the title icon is switched to close this overlay.
        if(mFailFragment == null) {
            mFailFragment = new VerifyZhimaFailFragment();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFailFragment).commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
        setZhimaVerifyResultTitle(false);
    }

    @Override
    public void showSendResultSuccess() {
        if(mSuccessFragment == null) {
            mSuccessFragment = new VerifyZhimaSuccessFragment();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mSuccessFragment).commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
        setZhimaVerifyResultTitle(true);
    }

    private void handleAlipayResult(Intent data) {
        // Only a true extra updates the list; a false or missing extra leaves the alipay item
        // unchanged.
        boolean hasBindWithdrawAccount = data.getBooleanExtra("has_bind_withdraw_account", false);
        if (hasBindWithdrawAccount && mPresenter != null) {
            mPresenter.showMessage("alipay", "success");
        }

    }

    private void handleNameResult(Intent data) {
        boolean isVerified = data.getBooleanExtra("verify_name_result", false);
        if(isVerified && mPresenter != null) {
            mPresenter.showMessage("name", "success");
        }
    }

    private void handleNameWhenNewIntent(Uri data) {
        // The query minus its first four characters is parsed again as a URI whose biz_content
        // parameter is JSON for VerifyZhimaResult; e.g. query "res=a?biz_content={...}" gives
        // "a?biz_content={...}". A query shorter than four characters makes substring throw.
        String result = data.getQuery();
        String tradeNO = result.substring(4, result.length());
        Uri transferUri = Uri.parse(tradeNO);
        String ali_result = transferUri.getQueryParameter("biz_content");
        Gson gson = new Gson();
        VerifyZhimaResult zhimaResult = gson.fromJson(ali_result, VerifyZhimaResult.class);

        // A passed result hands the trimmed string to mPresenter.showError; any other result shows
        // the fail fragment.
        if(zhimaResult.isPassed()) {
            mPresenter.showError(tradeNO);
        } else {
            showSendResultFail();
        }
    }

    private void handleVerifyShopResult(Intent data) {
        String verifyState = data.getStringExtra("verify_state");
        // An empty or missing state is ignored; otherwise it is applied to the shop item and an
        // empty UserShopInfo is attached to the user when none exists, so getShop stops returning
        // null.
        if (!StringUtils2.isEmpty(verifyState) && mPresenter != null) {
            mPresenter.showMessage("shop", verifyState);
            if(UserManager.getInstance().getShop() == null) {
                UserManager.getInstance().getUser().setShop(new UserShopInfo());
            }
        }
    }

    private void handleZhimaxinyongResult(Intent data) {
        boolean verifyResult = data.getBooleanExtra("verify_zhimaxinyong_result", false);
        // Score defaults to 0 when absent and is applied only when the result flag is true.
        int score = data.getIntExtra("verify_zhimaxinyong_SCORE", 0);
        if (verifyResult && mPresenter != null) {
            mPresenter.showMessage("zhima", "success");
            mPresenter.setItemStatus(score);
        }
    }

    private void initLists(List<VerifyItem> datas) {
        for (VerifyItem item : datas) {
            // A verified shop item while hasShop() is false gets a shop object attached and posts
            // VerifyResultEvent(true), which this activity's onMessage turns into a shop success;
            // a Weibo item sets the activity result.
            if ("shop".equals(item.getCode())
                    && item.isVerified()
                    && !UserManager.getInstance().hasShop()) {
                if(UserManager.getInstance().getShop() == null) {
                    UserManager.getInstance().getUser().setShop(new UserShopInfo());
                }
                EventBus.getDefault().post(new VerifyResultEvent(true));
            }
            if("weibo".equals(item.getCode())) {
                setWeiboVerifiedResult(item.isVerified());
            }
        }
    }

    private void initPresenter() {
        mPresenter = new VerifyItemPresenter(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        // A 20dp footer spacer and a 10dp white header; both are added before setAdapter.
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, StringUtils2.dpToPx(20.0F)));
        mListView.addFooterView(footer);
        mAdapter = new VerifyItemAdapter(mOnItemClickedListener);
        // The state view's retry reloads the list through showSuccess.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.showSuccess();
            }
        });
        View header = new View(this);
        header.setBackground(new ColorDrawable(Color.WHITE));
        header.setLayoutParams(new SwipeListView.LayoutParams(SwipeListView.LayoutParams.MATCH_PARENT, StringUtils2.dpToPx(10.0F)));
        mListView.addHeaderView(header);
        mListView.setAdapter(mAdapter);
        mFragmentContainer = findViewById(R.id.fragment_container);
    }

    /**
     * Restores the default title bar whose icon finishes the activity; called after the overlay
     * closes to undo setZhimaVerifyResultTitle.
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.verify_center);
    }

    private void setWeiboVerifiedResult(boolean verified) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_WEIBO_VERIFIED, verified);
        // Result code 0 (RESULT_CANCELED) carries the extra; each call replaces the previous
        // result, so the last Weibo state set before finishing reaches the caller.
        setResult(0, intent);
    }

    /**
     * refresh picks which fragment the title icon removes (success when true, fail otherwise) and
     * whether the list reloads afterwards.
     */
    private void setZhimaVerifyResultTitle(final boolean refresh) {
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().remove(refresh ? mSuccessFragment : mFailFragment).commit();
                mFragmentContainer.setVisibility(View.GONE);
                setTitle();
                if(refresh) {
                    mPresenter.showSuccess();
                }
            }
        });
        setLeftText("实名认证");
        setTitleBarBackground(R.color.white);
    }

    //微博认证
    private void verifyWeibo(){
        // Expiry is getExpiresTime() divided by 1000 with integer truncation and sent as text,
        // e.g. 1500000123456 becomes "1500000123".
        HttpManager.getInstance().getApiManagerProxy()
                .verifyWeibo(mAccessToken.getUid(), mAccessToken.getToken(), mAccessToken.getRefreshToken(), String.valueOf(mAccessToken.getExpiresTime()/1000))
                .subscribe(new LifecycleSubscriber<BaseResult<VerifyItem>>(this) {
                    @Override
                    public void onNext(BaseResult<VerifyItem> baseResult) {
                        super.onNext(baseResult);
                        UiUtils.showToast(VerifyCenterActivity.this, "认证成功");
                        setWeiboVerifiedResult(true);
                        // Updates the presenter's Weibo item in place, then showMessage refreshes
                        // it; with no Weibo item only the toast and the activity result change.
                        VerifyItem verifyItem = mPresenter.findItem("weibo");
                        if (verifyItem != null){
                            verifyItem.setVerify_state("success");
                            verifyItem.setOpen_url(baseResult.getData().getOpen_url());
                            mPresenter.showMessage("weibo","success");
                        }
                    }
                });
    }

    //解绑微博
    private void deleteWeiboVerifyInfo(){
        // The loading indicator shown here is dismissed in both onNext and onError, so it never
        // stays up after the request ends.
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .deleteVerifyWeiboInfo()
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        super.onNext(baseResult);
                        setWeiboVerifiedResult(false);
                        LoadingManager.getInstance().dismiss(VerifyCenterActivity.this);
                        UiUtils.showToast(VerifyCenterActivity.this,"微博解绑成功");
                        mPresenter.showMessage("weibo","noVerify");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(VerifyCenterActivity.this);
                        UiUtils.showToast(VerifyCenterActivity.this,"解绑失败，请稍后重试");
                    }
                });
    }

}
