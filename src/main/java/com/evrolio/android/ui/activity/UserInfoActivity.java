/*
 * Shows a seller's home page, identified by a numeric shop id or a uuid taken from the launching
 * intent or a deep-link URI. onCreate loads the page info from the API, then bindData fills in the
 * avatar, banner, name, region, verification badges and follower state, above a three-page
 * ViewPager whose tab styling follows the selected page. Follow, contact and comment-like actions
 * tried while signed out store a pending operation in mLoginOp and open login. After login,
 * onResume turns that into a should-flag, and refreshData reloads the shop and replays the action.
 * The page owner can tap the banner to pick, crop and upload a new image, whose object key is then
 * posted as the banner.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.callback.DialogShareListener;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.event.comment.CommentRefreshEvent;
import com.evrolio.android.event.favorite.ShopFavoriteChangeEvent;
import com.evrolio.android.event.service.ReportEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.network.result.ShopDetail;
import com.evrolio.android.network.result.UserInfoPageInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.adapter.pager.ShopPagerAdapter;
import com.evrolio.android.ui.dialog.ReportSuccessDialog;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.dialog.UserInfoChooseDialog;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.ToastHelper;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseTitleActivity {
    /**
     * Request code for the gallery pick started by mListener; onActivityResult hands the picked
     * URI to goCrop.
     */
    public static final int REQUEST_CODE_PHOTO = 0x0111;
    private static final String INTENT_KEY_UUID = "uuid";


    /**
     * Pending actions recorded before sending a signed-out user to login; onResume maps each one
     * to its should-flag and then resets mLoginOp, so each action is replayed at most once.
     */
    private static final int LOGIN_OP_FAVORITE = 0x10001;
    private static final int LOGIN_OP_FOLLOW_COMMENT = 0x10002;
    private static final int LOGIN_OP_CONTACT = 0x10003;

    /**
     * Sentinel meaning no action is waiting for login; mLoginOp starts with this value and returns
     * to it after onResume replays an action.
     */
    private static int LOGIN_OP_NONE = 0x10000;

    private ImageView mTopContainer;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserLocation;
    private View mUserLocationDivider;
    private TextView mFavoriteCount;
    private TextView mTruename;
    private TextView mCompany;
    private TextView mDeposit;
    private ViewPager mViewPager;
    private ShopPagerAdapter mUserInfoAdapter;
    private View mServiceTab;
    private TextView mServiceText;
    private View mServiceImage;
    private View mCommentTab;
    private TextView mCommentText;
    private View mCommentImage;
    private View mUserDataTab;
    private TextView mUserDataText;
    private View mUserDataImage;
    private View mFavoriteContainer;
    private ImageView mFavoriteIcon;
    private TextView mFavoriteText;
    private TextView mContact;
    /**
     * Stays 0 when opened from a URI and is -1 when the int extra is missing or holds a string;
     * bindData replaces any non-positive value with the server's shop id, so favorite and report
     * calls made after loading use a real id.
     */
    private int mShopId;
    /**
     * Source image for the crop; it is set from the gallery result before goCrop builds the output
     * file.
     */
    private Uri mCropFileUri;
    /**
     * The cropped output file; goCrop sets mAvatarUri and mAvatarPath together, and the upload and
     * changeBg read the path.
     */
    private Uri mAvatarUri;
    /**
     * Storage key of the uploaded banner, built in onActivityResult and sent to the server by
     * changeBg.
     */
    private String mObjectKey;
    private String mAvatarPath;
    /**
     * Latest upload task; when a new task is created, the previous one is cancelled so only the
     * newest upload finishes.
     */
    private OSSAsyncTask mUploadTask;
    /**
     * Null until getShopDetail succeeds; click handlers check it before reading shop data, and
     * refreshData swaps in a fresh shop.
     */
    private UserInfoPageInfo mUserInfoPageInfo;
    private List<String> mCroppedFiles = new ArrayList<>();
    private int mLoginOp = LOGIN_OP_NONE;
    /**
     * Set by onResume after a successful login and cleared by refreshFavorite,
     * refreshFollowComment and refreshContact after each reload, whether or not the action ran.
     */
    private boolean mShouldFavorite = false;
    private boolean mShouldFollowComment = false;
    private boolean mShouldContact = false;
    /**
     * Rate id of the comment to like after login; -1 when there is none.
     */
    private int mShouldFollowCommentId = -1;

    /**
     * Alternative shop identifier; it is kept null rather than empty so getUserPageInfo and
     * getShopDetails receive no uuid when none was given.
     */
    private String mUuid = null;

    /**
     * Opens the page by numeric id; getIntentData reads it back with getIntExtra.
     */
    public static void start(Context context, int shopId) {
        final Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("shop_id", shopId);
        context.startActivity(intent);
    }

    /**
     * Stores the uuid under the same "shop_id" key; getIntentData gets -1 from getIntExtra for a
     * string value and then reads it as a string.
     */
    public static void start(Context context, String uuid) {
        final Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("shop_id", uuid);
        context.startActivity(intent);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the page can be launched from a context that is not an
     * activity.
     */
    public static void startNewTask(Context context, int shopId) {
        final Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("shop_id", shopId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before setTitle and initView run. getIntentData runs before initView
        // because the pager adapter is built with mShopId. getShopDetail comes last because its
        // callback binds into those views.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_user_info_new_layout);
        setTitle();
        getIntentData();
        initView();
        getShopDetail();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CommentFavorite commentFavorite) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();

        if (mLoginOp != LOGIN_OP_NONE && UserManager.getInstance().isLoggedIn()) {
            switch (mLoginOp) {
                case LOGIN_OP_FAVORITE:
                    mShouldFavorite = true;
                    refreshData();
                    break;
                case LOGIN_OP_FOLLOW_COMMENT:
                    mShouldFollowComment = true;
                    refreshData();
                    break;
                case LOGIN_OP_CONTACT:
                    mShouldContact = true;
                    refreshData();
                    break;
            }
            mLoginOp = LOGIN_OP_NONE;
        }
    }

    /**
     * The right-hand title icon opens the share/report popup built by createMoreDialog.
     */
    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("行家主页");
        setRightIconVisibility(true);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMoreDialog().show();
            }
        });
    }

    /**
     * A deep-link URI such as ?uuid=abc gives mUuid "abc" and leaves mShopId at 0. start(ctx, 42)
     * gives mShopId 42 and mUuid null. start(ctx, "abc") makes getIntExtra return -1, so mUuid
     * becomes "abc".
     */
    private void getIntentData() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            mUuid = uri.getQueryParameter(INTENT_KEY_UUID);
            if (StringUtils2.isEmpty(mUuid)) {
                mUuid = null;
            }
        } else {
            mShopId = getIntent().getIntExtra("shop_id", -1);
            if (mShopId == -1) {
                mUuid = getIntent().getStringExtra("shop_id");
                if (StringUtils2.isEmpty(mUuid)) {
                    mUuid = null;
                }
            }
        }
    }

    /**
     * Sends mShopId only when it is positive, otherwise null along with mUuid. Success stores the
     * page info and binds it; failure shows the fail state, whose retry click, set in initView,
     * calls this method again.
     */
    private void getShopDetail() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getUserPageInfo(mShopId > 0 ? mShopId : null, mUuid).subscribe(new LifecycleSubscriber<BaseResult<UserInfoPageInfo>>(this) {
            @Override
            public void onNext(BaseResult<UserInfoPageInfo> result) {
                super.onNext(result);
                showPageSuccess();
                mUserInfoPageInfo = result.getData();
                bindData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showPageFail();
            }
        });
    }

    private void bindData() {

        // fetch() only loads the share icon into Picasso's cache, ahead of the share dialog that
        // uses getShare().getIcon().
        Picasso.with(this).load(mUserInfoPageInfo.getShare().getIcon()).fetch();
        Picasso.with(this).load(mUserInfoPageInfo.getShop().getFace()).placeholder(R.drawable.square_user_defaule_avatar).into(mUserAvatar);

        mUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createViewAvatarDialog(mUserInfoPageInfo.getShop().getFace()).show();
            }
        });

        Picasso.with(this).load(mUserInfoPageInfo.getBanner()).placeholder(R.drawable.user_info_top_bg).into(mTopContainer);

        mUserName.setText(mUserInfoPageInfo.getShop().getShopname());
        mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name opens BuyerInfoActivity for the seller's user id.
                BuyerInfoActivity.start(UserInfoActivity.this, mUserInfoPageInfo.getShop().getSeller_id(), "");
            }
        });
        // Location text and its divider are shown or hidden together, so no divider is left
        // standing without a region.
        if (mUserInfoPageInfo.getShop().getRegion() != null) {
            mUserLocation.setVisibility(View.VISIBLE);
            mUserLocationDivider.setVisibility(View.VISIBLE);
            mUserLocation.setText(mUserInfoPageInfo.getShop().getRegion().getInfo());
        } else {
            mUserLocation.setVisibility(View.GONE);
            mUserLocationDivider.setVisibility(View.GONE);
        }
        // Each verification badge (company, real name, deposit) is shown only when the verify
        // flags say so.
        if (mUserInfoPageInfo.getShop().getVerify().isCompany()) {
            mCompany.setVisibility(View.VISIBLE);
        } else {
            mCompany.setVisibility(View.GONE);
        }
        if (mUserInfoPageInfo.getShop().getVerify().isTruename()) {
            mTruename.setVisibility(View.VISIBLE);
        } else {
            mTruename.setVisibility(View.GONE);
        }
        if (mUserInfoPageInfo.getShop().getVerify().hasDeposit()) {
            mDeposit.setVisibility(View.VISIBLE);
        } else {
            mDeposit.setVisibility(View.GONE);
        }
        // When opened by uuid, mShopId is 0 or -1 until now. It adopts the server's shop id and
        // passes it to the adapter, which was created with the placeholder.
        if (mShopId <= 0) {
            mShopId = mUserInfoPageInfo.getShop().getShop_id();
            mUserInfoAdapter.setShopId(mShopId);
        }
        mUserInfoAdapter.setShop(mUserInfoPageInfo.getShop());
        bindFavoriteData();
    }

    /**
     * Writes fans_num followed by a fixed suffix, then picks the followed or unfollowed icon and
     * label from is_fans.
     */
    private void bindFavoriteData() {
        mFavoriteCount.setText(String.valueOf(mUserInfoPageInfo.getShop().getFans_num()) + "人关注");
        if (mUserInfoPageInfo != null) {
            if (mUserInfoPageInfo.getShop().is_fans()) {
                mFavoriteIcon.setImageResource(R.drawable.user_info_new_favorite_icon_clicked);
                mFavoriteText.setText("已关注");
            } else {
                mFavoriteIcon.setImageResource(R.drawable.user_info_new_favorite_icon);
                mFavoriteText.setText("关注");
            }
        } else {
            mFavoriteIcon.setImageResource(R.drawable.user_info_new_favorite_icon);
            mFavoriteText.setText("关注");
        }
    }

    private void initView() {
        mTopContainer = (ImageView) findViewById(R.id.user_info_top_container);
        mTopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner can only be changed on the user's own page, where the seller id
                // equals the signed-in user id.
                if (mUserInfoPageInfo != null && mUserInfoPageInfo.getShop().getSeller_id() == UserManager.getInstance().getUserId()) {
                    //进入相册
                    UserInfoChooseDialog dialog = new UserInfoChooseDialog(UserInfoActivity.this);
                    dialog.setChooseListener(mListener);
                    dialog.show();
                }
            }
        });
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserLocation = (TextView) findViewById(R.id.user_location);
        mUserLocationDivider = findViewById(R.id.user_location_divider);
        mFavoriteCount = (TextView) findViewById(R.id.favorite_count);
        mTruename = (TextView) findViewById(R.id.truename_text);
        mCompany = (TextView) findViewById(R.id.company_text);
        mDeposit = (TextView) findViewById(R.id.deposit_text);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter gets mShopId at creation, which is still non-positive when opened by uuid;
        // bindData later passes the real id.
        mUserInfoAdapter = new ShopPagerAdapter(getSupportFragmentManager(), mShopId);
        mViewPager.setAdapter(mUserInfoAdapter);
        mViewPager.setCurrentItem(0);
        // A limit of 2 keeps all three pages in memory, so switching tabs does not recreate any of
        // them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Both swipes and tab clicks end up here through setCurrentItem, so switchTab is
                // the only place tab styling changes.
                switchTab(position);
            }
        });
        mServiceTab = findViewById(R.id.service_container);
        mServiceText = (TextView) findViewById(R.id.service_text);
        mServiceImage = findViewById(R.id.service_image);
        mServiceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        mCommentTab = findViewById(R.id.comment_container);
        mCommentText = (TextView) findViewById(R.id.comment_text);
        mCommentImage = findViewById(R.id.comment_image);
        mCommentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        mUserDataTab = findViewById(R.id.user_data_container);
        mUserDataText = (TextView) findViewById(R.id.user_data_text);
        mUserDataImage = findViewById(R.id.user_data_image);
        mUserDataTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });

        mFavoriteContainer = findViewById(R.id.favorite_container);
        mFavoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
        mFavoriteText = (TextView) findViewById(R.id.favorite_this_user);
        mFavoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also routes to login when page info has not loaded yet. Once the user is signed
                // in, onResume sets mShouldFavorite and refreshData follows only if the refreshed
                // shop is not already followed.
                if (!UserManager.getInstance().isLoggedIn() || mUserInfoPageInfo == null) {
                    mLoginOp = LOGIN_OP_FAVORITE;
                    StringUtils2.startLogin(UserInfoActivity.this);
                } else {
                    // Disabled until the request completes; the success and error paths of
                    // favoriteShop and cancelFavoriteShop both re-enable it, so rapid taps cannot
                    // send duplicate requests.
                    mFavoriteContainer.setClickable(false);
                    if (mUserInfoPageInfo.getShop().is_fans()) {
                        cancelFavoriteShop();
                    } else {
                        favoriteShop();
                    }
                }

            }
        });

        mContact = (TextView) findViewById(R.id.contact_user);
        mContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAndGoToChat();
            }
        });

        // The retry button of the page-fail state reloads the page info.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopDetail();
            }
        });
    }

    /**
     * Position 0 highlights the service tab and 1 the comment tab; any other value highlights the
     * user-data tab. The selected tab gets color 0xFF3996F5 and a visible indicator image, the
     * others 0xFF919191 and a hidden indicator.
     */
    private void switchTab(int position) {
        if (position == 0) {
            mServiceText.setTextColor(0xFF3996F5);
            mCommentText.setTextColor(0xFF919191);
            mUserDataText.setTextColor(0xFF919191);
            mServiceImage.setVisibility(View.VISIBLE);
            mCommentImage.setVisibility(View.GONE);
            mUserDataImage.setVisibility(View.GONE);
        } else if (position == 1) {
            mServiceText.setTextColor(0xFF919191);
            mCommentText.setTextColor(0xFF3996F5);
            mUserDataText.setTextColor(0xFF919191);
            mServiceImage.setVisibility(View.GONE);
            mCommentImage.setVisibility(View.VISIBLE);
            mUserDataImage.setVisibility(View.GONE);
        } else {
            mServiceText.setTextColor(0xFF919191);
            mCommentText.setTextColor(0xFF919191);
            mUserDataText.setTextColor(0xFF3996F5);
            mServiceImage.setVisibility(View.GONE);
            mCommentImage.setVisibility(View.GONE);
            mUserDataImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Signed out, it records a pending contact and opens login. Signed in, it opens a chat with
     * the seller only if page info is loaded and the seller is not the current user; otherwise it
     * does nothing.
     */
    private void verifyAndGoToChat() {
        if (!UserManager.getInstance().isLoggedIn()) {
            mLoginOp = LOGIN_OP_CONTACT;
            StringUtils2.startLogin(this);
        } else if (mUserInfoPageInfo != null && UserManager.getInstance().getUser().getUser_id() != mUserInfoPageInfo.getShop().getSeller_id()) {
            NimLoginManager.getInstance().openChatById(this, mUserInfoPageInfo.getShop().getSeller_id());
        }
    }

    /**
     * Records the tapped comment's rate id with the pending action, so refreshFollowComment can
     * like that comment once login succeeds and onResume reloads.
     */
    public void goLoginWhenFollowComment(int id) {
        StringUtils2.startLogin(this);
        mLoginOp = LOGIN_OP_FOLLOW_COMMENT;
        mShouldFollowCommentId = id;
    }

    private void refreshData() {
        // Reloads the shop with the valid user token so per-user fields such as is_fans and
        // is_voted reflect the new login. With no page info to update, the pending flags are
        // dropped.
        HttpManager.getInstance().getApiManagerProxy().getShopDetails(mShopId, mUuid, UserManager.getInstance().getValidUserToken()).subscribe(new LifecycleSubscriber<BaseResult<ShopDetail>>(this) {
            @Override
            public void onNext(BaseResult<ShopDetail> result) {
                super.onNext(result);
                if (mUserInfoPageInfo == null) {
                    mShouldFavorite = false;
                    mShouldFollowComment = false;
                    mShouldContact = false;
                    return;
                }
                // Order matters: the shop is replaced and bound before refreshFavorite reads
                // is_fans, and the comment like runs before the refreshed list is broadcast in
                // CommentRefreshEvent.
                mUserInfoPageInfo.setShop(result.getData().getShop());
                bindData();
                refreshFavorite();
                refreshFollowComment(result.getData().getRate_list().getList());
                if (!ListUtils.isEmpty(result.getData().getRate_list().getList())) {
                    EventBus.getDefault().post(new CommentRefreshEvent(result.getData().getRate_list().getList()));
                } else {
                    mShouldFavorite = false;
                }
                refreshContact();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void refreshFavorite() {
        // Follows only when the refreshed shop is not already followed; if login revealed an
        // existing follow, only the flag is cleared.
        if (!mUserInfoPageInfo.getShop().is_fans() && mShouldFavorite) {
            favoriteShop();
        }
        mShouldFavorite = false;
    }

    /**
     * Likes the comment the user tapped before logging in, unless the refreshed list shows it
     * liked already. The flag is reset either way.
     */
    private void refreshFollowComment(List<Comment> comments) {
        if (mShouldFollowComment && comments != null) {
            for (final Comment comment : comments) {
                if (comment.getRate_id() == mShouldFollowCommentId && !comment.is_voted()) {
                    HttpManager.getInstance().getApiManagerProxy().voteComment(comment.getRate_id()).subscribe(new LifecycleSubscriber<BaseResult>(this) {
                        @Override
                        public void onNext(BaseResult result) {
                            super.onNext(result);
                            // Reports the like with a count one above the refreshed list's value,
                            // for example 5 becomes 6, so listeners can update without another
                            // reload.
                            EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), true, comment.getVote_num() + 1));
                        }
                    });
                }
            }
        }
        mShouldFollowComment = false;
    }

    private void refreshContact() {
        // performClick goes through verifyAndGoToChat, so its checks apply again; the user's own
        // page is skipped here as well.
        if (mShouldContact && UserManager.getInstance().getUserId() != mUserInfoPageInfo.getShop().getSeller_id()) {
            mContact.performClick();
        }
        mShouldContact = false;
    }

    /**
     * Cancels any pending toast and shows the loading dialog. On success it raises fans_num
     * locally (10 becomes 11), sets is_fans, rebinds the follow views and posts
     * ShopFavoriteChangeEvent with +1. Any error only re-enables the button and dismisses loading.
     */
    private void favoriteShop() {
        LoadingManager.getInstance().show(this);
        ToastHelper.getInstance().cancel();
        HttpManager.getInstance().getApiManagerProxy().favoriteShop(mShopId).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                mFavoriteContainer.setClickable(true);
                mUserInfoPageInfo.getShop().setFans_num(mUserInfoPageInfo.getShop().getFans_num() + 1);
                mUserInfoPageInfo.getShop().setIs_fans(true);
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
                bindFavoriteData();
                UiUtils.showToast(UserInfoActivity.this, "关注成功");
                EventBus.getDefault().post(new ShopFavoriteChangeEvent(1, mShopId));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mFavoriteContainer.setClickable(true);
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
            }
        });
    }

    /**
     * Mirror of favoriteShop: on success it lowers fans_num by one (11 becomes 10), clears is_fans
     * and posts ShopFavoriteChangeEvent with -1 for other screens.
     */
    private void cancelFavoriteShop() {
        LoadingManager.getInstance().show(this);
        ToastHelper.getInstance().cancel();
        HttpManager.getInstance().getApiManagerProxy().cancelFavoriteShop(mShopId).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                mFavoriteContainer.setClickable(true);
                mUserInfoPageInfo.getShop().setFans_num(mUserInfoPageInfo.getShop().getFans_num() - 1);
                mUserInfoPageInfo.getShop().setIs_fans(false);
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
                bindFavoriteData();
                UiUtils.showToast(UserInfoActivity.this, "取消关注成功");
                EventBus.getDefault().post(new ShopFavoriteChangeEvent(-1, mShopId));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mFavoriteContainer.setClickable(true);
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
            }
        });
    }

    private void followShop() {
        LoadingManager.getInstance().show(this);
        ToastHelper.getInstance().cancel();
        HttpManager.getInstance().getApiManagerProxy().followShop(mShopId, UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult<FavoriteResult>>(this) {
            @Override
            public void onNext(BaseResult<FavoriteResult> result) {
                super.onNext(result);
                Shop shop = mUserInfoPageInfo.getShop();
                shop.setFans_num(mUserInfoPageInfo.getShop().getFans_num() + (result.getData().isAdd() ? 1 : -1));
                mUserInfoPageInfo.getShop().setIs_fans(result.getData().isAdd());
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
                bindData();
                if (result.getData().isAdd()) {
                    UiUtils.showToast(UserInfoActivity.this, "关注成功");
                    EventBus.getDefault().post(new ShopFavoriteChangeEvent(1, mShopId));
                } else {
                    UiUtils.showToast(UserInfoActivity.this, "取消关注成功");
                    EventBus.getDefault().post(new ShopFavoriteChangeEvent(-1, mShopId));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
            }
        });
    }

    /**
     * Builds a transparent popup with no dimming, anchored to the top right just under the title
     * bar, that offers share and report.
     */
    private Dialog createMoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.service_more_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final View shareView = dialog.findViewById(R.id.share_more);
        final View reportView = dialog.findViewById(R.id.report_more);
        //make dialog transparent
        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        //apply animation
        window.setWindowAnimations(R.style.servicePopDialogAnim);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        if (StringUtils2.isSdkAtLeast(21)) {
            // The y offset is the title bar's bottom minus 20dp, and on API 21 and above also
            // minus the status bar height. For example, bottom 200px, 20dp = 60px and a 72px
            // status bar give y = 68.
            lp.y = mTitleBar.getBottom() - StringUtils2.dpToPx(20) - StringUtils2.getStatusBarHeight(this);
        } else {
            lp.y = mTitleBar.getBottom() - StringUtils2.dpToPx(20);
        }
        lp.dimAmount = 0.0f;

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sharing needs the loaded share arguments, so it does nothing before the page
                // info arrives.
                if (mUserInfoPageInfo == null) {
                    return;
                }
                final ShareDialog shareDialog = new ShareDialog(UserInfoActivity.this, true);
                shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void onShare(int which) {
                        final ShareArgs args = mUserInfoPageInfo.getShare();
                        ShareHelper.share(UserInfoActivity.this, which, args.getTitle(), args.getDesc(), args.getUrl(), args.getIcon(), args.getMessage(), new DialogShareListener(dialog));
                        shareDialog.dismiss();
                    }
                });
                shareDialog.show();
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A fresh UUID is stored before ReportActivity starts, so onMessage(ReportEvent)
                // reacts only to the event for this report.
                mReportUUID = UUID.randomUUID().toString();
                ReportActivity.startForResult(UserInfoActivity.this, 4097, "shop", mShopId, mReportUUID);
            }
        });

        return dialog;
    }

    private Dialog createViewAvatarDialog(String userAvatar) {
        // Full-screen dialog with a fully dimmed background showing the avatar in a zoomable
        // PhotoView; any tap on the photo closes it.
        final Dialog dialog = new Dialog(mUserAvatar.getContext(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_view_avatar);
        UiUtils.setFullScreenDialog(dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 1.0f;
        PhotoView userAvatarLarge = (PhotoView) dialog.findViewById(R.id.user_avatar);
        userAvatarLarge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        userAvatarLarge.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float v, float v1) {
                dialog.dismiss();
            }
        });
        Picasso.with(mUserAvatar.getContext()).load(userAvatar).placeholder(R.drawable.small_default_image).into(userAvatarLarge);
        return dialog;
    }

    /**
     * Given to UserInfoChooseDialog for the banner change; it opens the gallery picker limited to
     * images.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK,null);
            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentFromGallery,REQUEST_CODE_PHOTO);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled when data is present, or for request 272 when not cancelled, since
        // that branch needs no data. Request 272 crops the stored mCropFileUri, a gallery pick
        // crops the picked URI, and unmatched codes go to ShareHelper.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null || (requestCode == 272 && resultCode != RESULT_CANCELED)) {
            if (requestCode == 272) {
                goCrop();
            } else if (requestCode == REQUEST_CODE_PHOTO) {
                try {
                    goCrop(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 6709) {
                // The upload starts only when request 6709 returns RESULT_OK; it sends the file at
                // mAvatarPath that goCrop prepared.
                if (resultCode != RESULT_OK) {
                    return;
                }
                //上传图片
                LoadingManager.getInstance().show(this);
                // Key format is shop/userId/epochSeconds/generatedKey; user 7 at 1234567890123 ms
                // gives shop/7/1234567890/ followed by the generated part.
                mObjectKey = "shop/" + UserManager.getInstance().getUserId() + "/" + System.currentTimeMillis() / 1000 + "/" + OssManager.getInstance().generateObjectKey();
                OssManager.getInstance().uploadFile(false, mAvatarPath, mObjectKey, null, new OssManager.UploadCallback() {
                    @Override
                    public void onFailure2() {
                        // The failure callback is posted to the UI thread because the toast and
                        // loading dialog must be touched from the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(UserInfoActivity.this, "上传图片失败，请重试");
                                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(String url) {
                        // Only after the upload succeeds is the key sent to the server, so the
                        // banner never points at a missing object.
                        changeBg();
                    }
                }, new OssManager.TaskCallback() {
                    @Override
                    public void onTaskCreated(OSSAsyncTask task) {
                        if (mUploadTask != null) {
                            //取消上一个上传任务
                            mUploadTask.cancel();
                        }
                        mUploadTask = task;
                    }
                });
            } else {
                ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    private void goCrop(Uri imageUri) {
        mCropFileUri = imageUri;
        goCrop();
    }

    //跳转到剪切头像
    private void goCrop() {
        // Writes crops under a "crop" folder in the external cache, falling back to internal cache
        // when external storage is unavailable. Any stale file with the generated name is deleted
        // before cropping.
        File uploadCacheDir = EvroLio.application.getExternalCacheDir();
        if (uploadCacheDir == null) {
            uploadCacheDir = EvroLio.application.getCacheDir();
        }
        File tempFile = new File(uploadCacheDir.getAbsolutePath(), "crop");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        File file = new File(tempFile, FileNameUtils.generateFileName());
        if (file.exists()) {
            file.delete();
        }
        mAvatarPath = file.getAbsolutePath();
        mCroppedFiles.add(mAvatarPath);
        mAvatarUri = Uri.fromFile(file);
        // Aspect 75:26, about 2.9 to 1, matches the wide banner; the crop result returns through
        // onActivityResult.
        Crop.of(mCropFileUri, mAvatarUri).withAspect(75, 26).start(this);
    }

    //更换背景图
    private void changeBg() {
        // Posts {"banner": mObjectKey}. On success the banner shows the local cropped file, so it
        // changes without downloading the upload again; loading is dismissed either way.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("banner", mObjectKey);
        HttpManager.getInstance().getApiManagerProxy().changeUserInfoBg(jsonObject).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                Picasso.with(UserInfoActivity.this).load(new File(mAvatarPath)).into(mTopContainer);
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(UserInfoActivity.this);
            }
        });
    }

    /**
     * Empty until a report starts, and an empty value never matches an incoming event.
     */
    private String mReportUUID = "";

    @Subscribe
    public void onMessage(ReportEvent reportEvent) {
        if (!StringUtils2.isEmpty(mReportUUID) && mReportUUID.equals(reportEvent.mUUID)) {
            new ReportSuccessDialog(this).show();
            ToastHelper.getInstance().cancel();
        }
    }

    @Override
    protected void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    protected void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    protected void showPageFail() {
        super.showPageFail();
    }
}
