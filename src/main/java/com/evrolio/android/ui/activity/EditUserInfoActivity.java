/*
 * Shows the signed-in user's shop profile for editing: the avatar, the name with fan and deal
 * counts, the intro, skill proof images, position, company, industry and skill. It also links to
 * screens for publishing a service, listing services, editing the phone, previewing and sharing.
 * onCreate builds the views and then calls mPresenter.showZhimaLoading(); the ShopView callbacks
 * (page state, loading, bindData) then fill the screen. Edits happen in child activities started
 * for result, and onActivityResult passes the new intro or image list back to the presenter while
 * updating the views directly. Scrolling cross-fades two title bars, and the publish button
 * fetches publish limits before opening the publish screen.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.callback.DialogShareListener;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.user.ShopView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.MyShop;
import com.evrolio.android.network.result.PublishServiceInfo;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.network.result.UserShopInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.verify.view.ZhimaView;
import com.evrolio.android.profile.presenter.MyShopPresenter;
import com.evrolio.android.ui.adapter2.SkillImageAdapter;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.CustomScrollView;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;

/**
 * Implements ShopView so the presenter built in initPresenter can drive loading, page state and
 * data binding through this activity.
 */
public class EditUserInfoActivity extends BaseActivity implements ShopView {
    /**
     * Request codes for the two edit screens. onActivityResult tells their results apart by these
     * codes and forwards every other code to ShareHelper.
     */
    public static final int REQUEST_CODE_EDIT_USER_ABSTRACT = 0x1000;
    public static final int REQUEST_CODE_EDIT_USER_SKILL_CERTIFY = 0x1001;
    /**
     * Its height is the scroll distance over which the two title bars cross-fade.
     */
    private View mUserInfoContainer;
    private View mEmptyView;
    private View mEmptyBack;
    private View mEmptyTitle;
    /**
     * Typed as ZhimaView but holds a MyShopPresenter. Click handlers read the current shop from it
     * through getShop() at click time, not when they are set up.
     */
    private ZhimaView mPresenter;

    /**
     * First title bar: fully opaque at scroll offset 0 and faded out once the user info container
     * has scrolled away.
     */
    private View mTitleBar1;
    private ImageView mBackIcon1;
    private ImageView mShareIcon1;
    private View mBackIconContainer1;
    private View mShareIconContainer1;

    /**
     * Second title bar, whose alpha is always one minus the first bar's alpha.
     */
    private View mTitleBar2;
    private ImageView mBackIcon2;
    private ImageView mShareIcon2;
    private View mBackIconContainer2;
    private View mShareIconContainer2;

    private CustomScrollView mScrollView;
    private TextView mAbstractNone;
    private EditText mAbstract;
    private TextView mEditAbstract;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mFavoriteAndDealCount;
    private TextView mShowNickname;
    private TextView mPreview;
    private View mPublishService;
    private View mMyService;
    private View mMyPhone;
    private TextView mEditVerifiedInfo;
    private RecyclerView mRecyclerView;
    private SkillImageAdapter mAdapter;
    private View mSkillProofs;
    /**
     * Off-screen TextView at 16dip, used only to measure the natural width of the fan and deal
     * text in bindData.
     */
    private TextView mMeasureTextView;
    private TextView mUserTitle;
    private TextView mUserPosition;
    private TextView mUserIndustry;
    private TextView mUserSKill;

    /**
     * Must run before showZhimaLoading in onCreate, and before any click handler set in initView
     * fires.
     */
    private void initPresenter() {
        mPresenter = new MyShopPresenter(this);
    }

    private void initSkillProofs() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = new SkillImageAdapter();
        mAdapter.setEnabled(true);
        // A tap on the list opens the sort screen with the current gallery, the same as the
        // edit-verified-info link; the result returns under REQUEST_CODE_EDIT_USER_SKILL_CERTIFY.
        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkillImageSortActivity.startForResult(EditUserInfoActivity.this, mPresenter.getShop().getDetails().getGallery(), REQUEST_CODE_EDIT_USER_SKILL_CERTIFY);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Horizontal list of proof images.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSkillProofs = findViewById(R.id.skill_proofs);
    }

    private void initTitleBar() {
        mTitleBar1 = findViewById(R.id.title_bar1);
        mBackIcon1 = findViewById(R.id.back_icon1);
        mBackIconContainer1 = findViewById(R.id.back_icon_container1);
        // Back in either title bar finishes the activity.
        mBackIconContainer1.setOnClickListener(new FinishActivityClickListener());
        mShareIcon1 = findViewById(R.id.share_icon1);
        mShareIconContainer1 = findViewById(R.id.share_icon_container1);
        mShareIconContainer1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ShareDialog shareDialog = new ShareDialog(EditUserInfoActivity.this, true);
                        shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                            @Override
                            public void onShare(int mediaType) {
                                // Share arguments come from the loaded shop. If they are null,
                                // picking a media type does nothing and the dialog stays open.
                                ShareArgs share = mPresenter.getShop().getShare();
                                if (share != null) {
                                    ShareHelper.share(EditUserInfoActivity.this, mediaType, share.getTitle(), share.getDesc(), share.getUrl(), share.getIcon(), share.getMessage(), new DialogShareListener(shareDialog));
                                }
                            }
                        });
                        shareDialog.show();
                    }
                }
        );

        // The second bar repeats the first bar's back and share handlers, so both work whichever
        // bar is visible after scrolling.
        mTitleBar2 = findViewById(R.id.title_bar2);
        mBackIcon2 = findViewById(R.id.back_icon2);
        mBackIconContainer2 = findViewById(R.id.back_icon_container2);
        mBackIconContainer2.setOnClickListener(new FinishActivityClickListener());
        mShareIcon2 = findViewById(R.id.share_icon2);
        mShareIconContainer2 = findViewById(R.id.share_icon_container2);
        mShareIconContainer2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ShareDialog shareDialog = new ShareDialog(EditUserInfoActivity.this, true);
                        shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                            @Override
                            public void onShare(int mediaType) {
                                ShareArgs share = mPresenter.getShop().getShare();
                                if (share != null) {
                                    ShareHelper.share(EditUserInfoActivity.this, mediaType, share.getTitle(), share.getDesc(), share.getUrl(), share.getIcon(), share.getMessage(), new DialogShareListener(shareDialog));
                                }
                            }
                        });
                        shareDialog.show();
                    }
                }
        );

    }

    private void initView() {
        initTitleBar();
        mMeasureTextView = new TextView(this);
        // Measured at the same 16dip size the stats text is expected to use, so its width can be
        // compared with the real name width.
        mMeasureTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mScrollView = findViewById(R.id.scroll_view);
        initSkillProofs();
        mAbstractNone = findViewById(R.id.user_abstract_none);
        mAbstract = findViewById(R.id.user_abstract);
        mEditAbstract = findViewById(R.id.edit_user_abstract);
        mEditAbstract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAbstractActivity.startForResult(EditUserInfoActivity.this, REQUEST_CODE_EDIT_USER_ABSTRACT);
            }
        });
        // The intro EditText is display-only; the intro is edited in UserAbstractActivity and
        // comes back through onActivityResult.
        mAbstract.setEnabled(false);
        mUserAvatar = findViewById(R.id.user_avatar);
        mUserName = findViewById(R.id.user_name);
        mFavoriteAndDealCount = findViewById(R.id.user_favorite_and_deal_count);
        mShowNickname = findViewById(R.id.show_nick_name);
        mPreview = findViewById(R.id.user_info_preview);
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens the public profile using the shop_id of the loaded shop.
                UserInfoActivity.start(EditUserInfoActivity.this, mPresenter.getShop().getDetails().getShop_id());
            }
        });

        mPublishService = findViewById(R.id.publish_service);
        mPublishService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visitor who is not logged in or has no shop goes to the verify guide with a
                // custom enter animation; only a user with a shop fetches publish info.
                if (!UserManager.getInstance().isLoggedIn()) {
                    VerifyGuideActivity.start(EditUserInfoActivity.this);
                    overridePendingTransition(R.anim.verify_guide_in_anim, R.anim.verify_guide_none_anim);
                } else if (!UserManager.getInstance().hasShop()) {
                    VerifyGuideActivity.start(EditUserInfoActivity.this);
                    overridePendingTransition(R.anim.verify_guide_in_anim, R.anim.verify_guide_none_anim);
                } else {
                    // Stays unclickable until the request finishes, so repeated taps cannot start
                    // parallel requests. handlePublishInfo and onError make it clickable again.
                    mPublishService.setClickable(false);
                    getMyShopInfo();
                }
            }
        });
        mMyService = findViewById(R.id.my_service);
        mMyService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyServiceActivity.start(EditUserInfoActivity.this);
            }
        });

        mMyPhone = findViewById(R.id.my_phone);
        mMyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditShopPhoneActivity.start(EditUserInfoActivity.this);
            }
        });

        mEditVerifiedInfo = findViewById(R.id.edit_verified_info);
        mEditVerifiedInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkillImageSortActivity.startForResult(EditUserInfoActivity.this, mPresenter.getShop().getDetails().getGallery(), REQUEST_CODE_EDIT_USER_SKILL_CERTIFY);
            }
        });

        mUserTitle = findViewById(R.id.user_title);
        mUserPosition = findViewById(R.id.user_position);
        mUserIndustry = findViewById(R.id.user_industry);
        mUserSKill = findViewById(R.id.user_skill);

        mUserInfoContainer = findViewById(R.id.user_info_container);

        mScrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                Logger.debug("scroll_view", "scroll_view:" + t);
                // Example: container height 400 and scroll t 100 give alpha (400-100)/400 = 0.75,
                // so bar1 is at 0.75 and bar2 at 0.25. At t 0 only bar1 shows; from t 400 on only
                // bar2 shows.
                if (t - mUserInfoContainer.getHeight() < 0) {
                    float alpha = (float) (mUserInfoContainer.getHeight() - t) * 1.0f / mUserInfoContainer.getHeight();
                    mTitleBar1.setAlpha(alpha);
                    mTitleBar2.setAlpha(1 - alpha);
                } else {
                    mTitleBar1.setAlpha(0);
                    mTitleBar2.setAlpha(1);
                }
            }
        });

        mEmptyTitle = findViewById(R.id.empty_title);
        mEmptyTitle.setOnClickListener(new EmptyClickListener());
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyBack = findViewById(R.id.empty_icon_container);
        mEmptyBack.setOnClickListener(new FinishActivityClickListener());
        // The retry action of the state view restarts loading through the same call used in
        // onCreate.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showZhimaLoading();
            }
        });
        // On API 21 and above, status bar padding is applied to both title bars and the
        // empty-state title.
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            UiUtils.applyStatusBarPadding(mTitleBar1);
            UiUtils.applyStatusBarPadding(mTitleBar2);
            UiUtils.applyStatusBarPadding(mEmptyTitle);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditUserInfoActivity.class));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start this
     * screen.
     */
    public static void startNewTask(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // Makes the window background transparent so only the layout paints the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initPresenter();
        fixFocusedViewLeak(EvroLio.application);
        mStatusBarSetter = ImmersiveStatusBar.create(this, true);
        mStatusBarSetter.apply();
        // Views are built before loading starts, so every view field is set by the time data is
        // bound.
        initView();
        mPresenter.showZhimaLoading();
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
        return EditUserInfoActivity.this;
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
        // The empty view, with its own back button and title, shows only on failure and is hidden
        // again on loading or success.
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void bindData(MyShop data) {
        // The avatar URL comes from UserManager's face URL plus the OssImageUrls.shopInfoAvatar()
        // suffix, not from the bound data. The default avatar shows while it loads.
        Picasso.with(this)
                .load(UserManager.getInstance().getFace() + OssImageUrls.shopInfoAvatar())
                .placeholder(R.drawable.user_default_avatar)
                .into(mUserAvatar);
        mUserName.setText(data.getDetails().getShopname());
        // Builds text like "(粉丝12 成交3)" from the fan count and the finished order count.
        mFavoriteAndDealCount.setText("(粉丝" + data.getDetails().getFans_num() + " 成交" + data.getDetails().getFinish_order_num() + ")");
        // Posted so the measuring runs after layout, when the parent and name widths are real
        // values rather than 0.
        mFavoriteAndDealCount.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = ((View) (mFavoriteAndDealCount.getParent())).getWidth();
                int userNameWidth = mUserName.getWidth();

                mMeasureTextView.setText(mFavoriteAndDealCount.getText());
                mMeasureTextView.measure(
                        View.MeasureSpec.makeMeasureSpec(StringUtils2.getScreenSize(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(StringUtils2.getScreenSize(), View.MeasureSpec.AT_MOST));
                int statsInfoWidth = mMeasureTextView.getMeasuredWidth();
                // If the name, the stats and 24dp of spacing exceed the parent, the name is
                // narrowed. Example: parent 600, name 400, stats 200 and 24dp = 72px give 672 >
                // 600, so the name width becomes 600-200-72 = 328.
                if (userNameWidth + statsInfoWidth + StringUtils2.dpToPx(24.0f) > parentWidth) {
                    ViewGroup.LayoutParams layoutParams = mUserName.getLayoutParams();
                    layoutParams.width = parentWidth - statsInfoWidth - StringUtils2.dpToPx(24.0f);
                    mUserName.setLayoutParams(layoutParams);
                    mUserName.invalidate();
                }
                // The page is marked successful only after the name width has been settled.
                showPageSuccess();
            }
        });

        // An empty intro shows the "none" placeholder instead of the disabled EditText.
        if (StringUtils2.isEmpty(data.getDetails().getIntro())) {
            mAbstract.setVisibility(View.GONE);
            mAbstractNone.setVisibility(View.VISIBLE);
        } else {
            mAbstract.setVisibility(View.VISIBLE);
            mAbstractNone.setVisibility(View.GONE);
            mAbstract.setText(data.getDetails().getIntro());
        }
        // With no gallery images, the list and its header are hidden; nothing in this class makes
        // them visible again.
        if (!ListUtils.isEmpty(data.getDetails().getGallery())) {
            mAdapter.setImages(data.getDetails().getGallery());
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mSkillProofs.setVisibility(View.GONE);
        }
        mUserTitle.setText(data.getDetails().getPosition());
        mUserPosition.setText(data.getDetails().getCompany());
        mUserIndustry.setText(data.getDetails().getIndustry_name());
        mUserSKill.setText(data.getDetails().getSkill());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result is ignored for every request code, including share results that would
        // otherwise reach ShareHelper.
        if (data == null) {
            return;
        }
        if (REQUEST_CODE_EDIT_USER_ABSTRACT == requestCode) {
            String abstractContent = data.getStringExtra("user_abstract");
            // The new intro goes to the presenter first; the views are then updated locally
            // without reloading the shop.
            mPresenter.showZhimaUrl(abstractContent);
            if (StringUtils2.isEmpty(abstractContent)) {
                mAbstract.setVisibility(View.GONE);
                mAbstractNone.setVisibility(View.VISIBLE);
            } else {
                mAbstract.setVisibility(View.VISIBLE);
                mAbstractNone.setVisibility(View.GONE);
                mAbstract.setText(abstractContent);
            }
        } else if (REQUEST_CODE_EDIT_USER_SKILL_CERTIFY == requestCode) {
            // The sort screen returns its images under the "verify_images" key.
            ArrayList mImages = data.getParcelableArrayListExtra("verify_images");
            Logger.debug("mImages", "onActivityResult():" + mImages);
            // A missing or empty list leaves both the presenter and the adapter unchanged.
            if (ListUtils.isEmpty(mImages)) {
                return;
            }
            mPresenter.showVerifyImages(mImages);

            mAdapter.setImages(mImages);
        } else {
            // Any other request code is treated as a share callback.
            ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Updates only the name text; it does not rerun the width adjustment done in bindData.
     */
    public void updateShopName(MyShop data) {
        mUserName.setText(data.getDetails().getShopname());
    }

    /**
     * Fetches publish info with the user token. The subscriber is tied to this activity and
     * restores the publish button's clickability on both success and error.
     */
    public void getMyShopInfo() {
        HttpManager.getInstance().getApiManagerProxy()
                .getMyShopInfo(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<PublishServiceInfo>>(this) {
                    @Override
                    public void onNext(BaseResult<PublishServiceInfo> value) {
                        handlePublishInfo(value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mPublishService.setClickable(true);
                        super.onError(throwable);
                    }

                    public void handlePublishInfo(BaseResult<PublishServiceInfo> value) {
                        mPublishService.setClickable(true);

                        super.onNext(value);
                        // 已填写行业但本地尚无店铺信息时，先建立空的店铺信息
                        if ((UserManager.getInstance().getShop() == null || UserManager.getInstance().getShop().getShop_id() <= 0)
                                && value.getData().getInfo() != null && !StringUtils2.isEmpty(value.getData().getInfo().getIndustry_name())) {
                            // A local shop that exists with shop_id <= 0 is left as it is; an
                            // empty UserShopInfo is created only when none exists.
                            if (UserManager.getInstance().getShop() == null) {
                                UserManager.getInstance().getUser().setShop(new UserShopInfo());
                            }
                        }
                        // 有上限设置
                        if (value.getData().getStats().getService().getPublished_num() >= value.getData().getStats().getService().getMaximum_num()) {
                            // Checked first, so reaching the limit wins over the closed-shop case.
                            // Example: 5 published with a maximum of 5 shows the dialog naming 5.
                            createNoMoreShelfDialog(value.getData().getStats().getService().getMaximum_num()).show();
                        } else if ("shop_closed".equals(value.getData().getState().getPublish_service().getReason())) {
                            UiUtils.showToast(EditUserInfoActivity.this, "店铺已关闭，不可发布");
                        } else {
                            PublishServiceActivity.start(EditUserInfoActivity.this, true);
                        }
                    }

                });
    }

    /**
     * Builds a one-button tips dialog whose text is the no_more_shelf_tips string formatted with
     * the maximum. The submit button, the back key and a touch outside the dialog all close it.
     */
    private Dialog createNoMoreShelfDialog(int maximum) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog.setTitleRes(R.string.no_more_shelf)
                .setTips(String.format(getResources().getString(R.string.no_more_shelf_tips), maximum))
                .setSubmitRes(R.string.know_string)
                .setTipsGravity(Gravity.LEFT)
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setCanceledOnTouchOutside(true);
        // The back key is consumed and closes the dialog; every other key passes through to the
        // default handling.
        dialog.setOnKeyListener(new
                                        DialogInterface.
                                                OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    dialog.dismiss();
                                                    return true;
                                                } else {
                                                    return false;
                                                }
                                            }
                                        });
        return dialog;
    }
}
