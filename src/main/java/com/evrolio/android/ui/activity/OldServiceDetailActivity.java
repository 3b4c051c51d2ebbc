/*
 * Shows one service's detail page and hands every data decision to a ServiceDetailPresenter, which
 * reports back through the ServiceOrderView callbacks. onCreate creates the presenter first,
 * because getIntentData writes the service id into it. It then wires up the views and only
 * afterwards starts the load, since the callbacks that follow touch those views. The page-level
 * loading, fail and success states go through a LoadingStateSwitcher, while showLoading and
 * dismissLoading use the separate LoadingManager overlay. Quantity, favorite and reload clicks
 * call the presenter, and the buy, comment and shop clicks open other activities with the
 * presenter's current service.
 */
package com.evrolio.android.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.imagepick.presenter.ServiceDetailPresenter;
import com.evrolio.android.imagepick.view.ServiceManageContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.ServiceOrderView;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.adapter.ServiceImageAdapter;
import com.evrolio.android.ui.adapter.pager.BannerPagerAdapter2;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.LoadingStateSwitcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.CustomScrollView;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.List;
import java.util.Map;

public class OldServiceDetailActivity extends BaseActivity implements WbShareCallback,
        ServiceOrderView {

    public static String INTENT_KEY_SERVICE = "service";
    public static String INTENT_KEY_SERVICE_BUY_COUNT = "buy_count";
    /**
     * Request code passed to BuyServiceActivity when the buy button starts it for a result.
     */
    public static int REQUEST_CODE_BUY_SERVICE = 51;
    private static final int TAB_SERVICE = 273;
    private static final int TAB_DETAIL = 274;

    private ImageView mServiceThum;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserPosition;
    private ImageView mUserVerified;
    private TextView mServiceTitle;
    private TextView mPrice;
    private ImageView mFavoriteIcon;
    private TextView mFavoriteCount;
    private ImageView mServiceCountPlus;
    private ImageView mServiceCountMinus;
    private TextView mServiceCount;
    private TextView mCommentCount;
    private ImageView mBuyerAvatar;
    private TextView mBuyerName;
    private TextView mCommentContent;
    private TextView mCommentTime;
    private TextView mBuyService;
    private View mFavorite;
    private View mCounsel;
    private LoadingProgressView mLoadingProgressView;
    private View mLoadFail;
    private ImageView mBack;
    private ImageView mShare;
    private View mTitleBar;
    private ImageView mBack2;
    private ImageView mShare2;
    private View mTitleBar2;
    private TextView mServiceContent;
    private View mDetailTitle;
    private View mServiceCommentContainer;
    private View mCommentContainer;
    private LoadingStateSwitcher mStateViewManager;
    private ListView mListView;
    private ServiceImageAdapter mListAdapter;
    private View mShopContainer;

    private ViewPager mViewPager;
    private BannerPagerAdapter2 mAdapter;
    private LinearLayout mScrollTagContainer;
    private View mContactSeller;
    private View mServiceExpired;
    private CustomScrollView mCustomScrollView;
    private View mViewPagerContainer;
    private ServiceManageContract mPresenter;

    /**
     * Marks the page indicator at selectedPosition as selected and clears all others. Only views
     * whose state actually changes are touched, and each of those is re-laid out so its selector
     * drawable shows the new state.
     */
    private void adjustScrollTags(int selectedPosition) {
        int childCount = mScrollTagContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = mScrollTagContainer.getChildAt(index);
            if (selectedPosition == index) {
                if (!childAt.isSelected()) {
                    childAt.setSelected(true);
                    childAt.requestLayout();
                }
            } else {
                if (childAt.isSelected()) {
                    childAt.setSelected(false);
                    childAt.requestLayout();
                }
            }
        }
    }

    /**
     * Fills the page from a loaded service, and is called through bindData. The buy button's state
     * is decided in order: it is disabled when the viewer is the seller, and a "myOff" state then
     * overrides its background, text and clickability. The body is either plain text or, for any
     * other content_type, a list of images.
     */
    private void bindView(final Service service, final int quantity) {
        Picasso.with(OldServiceDetailActivity.this).load(service.getShop().getFace() + OssImageUrls.serviceDetailSellerFace()).placeholder(R
                .drawable.user_default_avatar).into(mUserAvatar);
        mUserName.setText(service.getShop().getShopname());
        String position = String.format(getString(R.string.service_detail_user_position), service.getShop().getPosition());
        mUserPosition.setText(position);
        mServiceTitle.setText(service.getTitle());
        //价格为整数时不显示小数
        double price = service.getPrice();
        String formPrice;
        if (price != (int) price) {
            formPrice = getResources().getString(R.string.rmb_symbol) + StringUtils2.formatAmount(service.getPrice());
        } else {
            formPrice = getResources().getString(R.string.rmb_symbol) + String.valueOf((int) price);
        }
        mPrice.setText(formPrice);
        if (service.is_favorite()) {
            mFavoriteIcon.setImageResource(R.drawable.favorite_icon_clicked);
        } else {
            mFavoriteIcon.setImageResource(R.drawable.favorite_icon);
        }
        mFavoriteCount.setText(String.format(getResources().getString(R.string.favorite_count), Integer.valueOf(service
                .getFavorite_num()
        )));
        mServiceCount.setText(String.valueOf(quantity));

        // A null rate hides the whole comment section instead of showing a zero count.
        if (service.getRate() != null) {
            mServiceCommentContainer.setVisibility(View.VISIBLE);
            mCommentCount.setText(StringUtils2.formatAmount(service.getRate().getCount()));
        } else {
            mServiceCommentContainer.setVisibility(View.GONE);
        }
        // Compares the shop's seller id with the logged-in user id so that users cannot buy their
        // own service.
        if (service.getShop().getSeller_id() == UserManager.getInstance().getUserId()) {
            mBuyService.setBackgroundResource(R.drawable.buy_service_buy_text_disable_bg);
            mBuyService.setClickable(false);
        }

        // The gallery feeds both the banner pager and its row of indicators, one indicator per
        // image, so the two stay the same length.
        mAdapter.setImageUrls(service.getGallery());
        populateScrollTags(service.getGallery());

        // Each page change moves the selected indicator to match the page now shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adjustScrollTags(position);
            }
        });
        mContactSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NimLoginManager.getInstance().openChatById(OldServiceDetailActivity
                        .this, service.getShop().getSeller_id());
            }
        });
        if (service.getShop().getSeller_id() == UserManager.getInstance().getUserId()) {
            mBuyService.setText("不能购买自己的服务");
        }
        // Applied after the seller check, so an off-shelf service shows the off-shelf text and
        // grey background even to its own seller.
        if ("myOff".equals(service.getState())) {
            mBuyService.setBackground(new ColorDrawable(0xffd7d7d7));
            mBuyService.setText("已下架");
            mBuyService.setClickable(false);
        }
        // Any content_type other than "text" hides the text view and shows image_content in the
        // list instead.
        if ("text".equals(service.getContent_type())) {
            this.mServiceContent.setText(service.getContent());
        } else {
            mServiceContent.setVisibility(View.GONE);
            populateContentImages(service);
        }
    }

    /**
     * Gives the presenter a service id. It first tries the JSON in the "extraMap" extra and falls
     * back to the plain int "service_id" extra, which defaults to 0.
     */
    private void getIntentData() {
        //优先从 extraMap 的 JSON 中读取 service_id
        String extraMap = getIntent().getStringExtra("extraMap");
        try {
            if (!StringUtils2.isEmpty(extraMap)) {
                // Gson parses numbers inside a raw Map as Double, so the value goes through
                // String.valueOf and parseDouble. For example, {"service_id":12} gives 12.0, which
                // is cast to 12.
                Map map = new Gson().fromJson(extraMap, Map.class);
                // A missing key gives the string "null", and parseDouble throws on it. The catch
                // below then falls through to the int extra, just as a non-positive id does.
                int serviceId = (int) Double.parseDouble(String.valueOf(map.get("service_id")));
                if (serviceId > 0) {
                    mPresenter.setServiceId(serviceId);
                    return;
                }
            }
        } catch (Exception e) {
        }
        int serviceId = getIntent().getIntExtra("service_id", 0);
        mPresenter.setServiceId(serviceId);
    }

    private void initPresenter() {
        mPresenter = new ServiceDetailPresenter(this);
    }

    /**
     * Looks up every view and attaches its listeners. Each listener reads the presenter when
     * clicked, not when attached, so it uses whatever service and quantity are loaded at click
     * time.
     */
    private void initView() {
        mServiceThum = (ImageView) findViewById(R.id.service_thumb);
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserPosition = (TextView) findViewById(R.id.user_position);
        mUserVerified = (ImageView) findViewById(R.id.user_verified_icon);
        mServiceTitle = (TextView) findViewById(R.id.service_title);
        mPrice = (TextView) findViewById(R.id.service_price);
        mFavoriteIcon = (ImageView) findViewById(R.id.is_favorite);
        mFavoriteCount = (TextView) findViewById(R.id.service_favorite_count);
        mServiceCountPlus = (ImageView) findViewById(R.id.service_count_plus);
        mServiceCountMinus = (ImageView) findViewById(R.id.service_count_minus);
        mServiceCount = (TextView) findViewById(R.id.service_count);
        mCommentCount = (TextView) findViewById(R.id.comment_count);
        mBuyerAvatar = (ImageView) findViewById(R.id.buyer_user_avatar);
        mBuyerName = (TextView) findViewById(R.id.buyer_user_name);
        mCommentContent = (TextView) findViewById(R.id.comment_content);
        mCommentTime = (TextView) findViewById(R.id.comment_time);
        mBuyService = (TextView) findViewById(R.id.buy_service);
        mFavorite = findViewById(R.id.service_favorite);
        mCounsel = findViewById(R.id.service_counsel);
        mBuyService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens checkout with the presenter's current service and quantity. The result
                // comes back under REQUEST_CODE_BUY_SERVICE.
                BuyServiceActivity.startForResult(OldServiceDetailActivity.this, mPresenter.getService(), mPresenter
                        .getQuantity(), REQUEST_CODE_BUY_SERVICE);
            }
        });
        mServiceCountPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides whether quantity can change, and also holds the count
                // itself; the text view only shows the value passed to bindData.
                if (mPresenter.isQuantityAdjustable()) {
                    mPresenter.increaseQuantity();
                }
            }
        });
        mServiceCountMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.isQuantityAdjustable()) {
                    mPresenter.decreaseQuantity();
                }
            }
        });
        mBack = (ImageView) findViewById(R.id.title_icon);
        mBack.setOnClickListener(new FinishActivityClickListener());
        mShare = (ImageView) findViewById(R.id.share_icon);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = new ShareDialog(OldServiceDetailActivity.this, true);
                shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void onShare(int type) {

                    }
                });
                shareDialog.show();
            }
        });
        // Two title bars are kept. The scroll listener below cross-fades between them, so each bar
        // has its own back and share icons.
        mTitleBar = findViewById(R.id.title_bar);
        mBack2 = (ImageView) findViewById(R.id.title_icon2);
        mBack2.setOnClickListener(new FinishActivityClickListener());
        mShare2 = (ImageView) findViewById(R.id.share_icon2);
        mShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = new ShareDialog(OldServiceDetailActivity.this, true);
                shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                    @Override
                    public void onShare(int type) {

                    }
                });
                shareDialog.show();
            }
        });
        mTitleBar2 = findViewById(R.id.title_bar2);
        mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.toggleFavorite();
            }
        });
        mServiceContent = (TextView) findViewById(R.id.service_content_web_view);
        mDetailTitle = findViewById(R.id.service_detail_title);
        mServiceCommentContainer = findViewById(R.id.service_comment_container);
        mCommentContainer = findViewById(R.id.user_comment_container);
        mCommentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCommentActivity.start(OldServiceDetailActivity.this, mPresenter.getService().getService_id
                        (), -1);
            }
        });
        mLoadingProgressView = (LoadingProgressView) findViewById(R.id.loading_view);
        mLoadFail = findViewById(R.id.load_fail);
        // Switches between the loading view and the fail view. Tapping the fail view retries the
        // whole detail load through the presenter.
        mStateViewManager = new LoadingStateSwitcher(mLoadingProgressView, mLoadFail, null);
        mLoadFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadServiceDetail();
            }
        });
        mShopContainer = findViewById(R.id.shop_container);
        mShopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the shop can be tapped before the detail has loaded, when the
                // presenter has no service yet.
                if (mPresenter.getService() != null) {
                    UserInfoActivity.start(OldServiceDetailActivity.this, mPresenter.getService().getShop().getShop_id());
                }
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new BannerPagerAdapter2();
        mViewPager.setAdapter(mAdapter);

        mScrollTagContainer = (LinearLayout) findViewById(R.id.scroll_tag);

        mContactSeller = findViewById(R.id.contact_seller);

        mServiceExpired = findViewById(R.id.service_expired);
        mCustomScrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        mViewPagerContainer = findViewById(R.id.view_pager_container);
        //头图视差滚动，两个标题栏随滚动距离渐变切换
        mCustomScrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Scrolling the header content by -t/2 while the scroll view moves by t makes the
                // header move at half speed.
                mViewPagerContainer.scrollTo(0, -t / 2);
                // The bars cross-fade over the banner's height. With a 600px pager: at t = 0 the
                // alpha is 1, so only the first bar shows; at t = 300 the alpha is 0.5, so each
                // bar is half visible; from t = 600 on, only the second bar shows.
                if (t - mViewPager.getHeight() < 0) {
                    float alpha = (mViewPager.getHeight() - t) * 1.0f / mViewPager.getHeight();
                    mTitleBar.setAlpha(alpha);
                    mTitleBar2.setAlpha(1 - alpha);
                } else {
                    mTitleBar.setAlpha(0);
                    mTitleBar2.setAlpha(1);
                }
            }
        });
        mListView = (ListView) findViewById(R.id.image_list);
    }

    /**
     * Shows the service's image_content URLs in the image list through a new ServiceImageAdapter.
     * It is used when the content is not plain text.
     */
    private void populateContentImages(Service service) {
        View view = new View(this);
        view.setBackground(new ColorDrawable(0xffededed));
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, StringUtils2
                .dpToPx(12)));
        mListAdapter = new ServiceImageAdapter();
        mListAdapter.setImageUrls(service.getImage_content());
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Rebuilds the indicator row from scratch, adding one selector-backed ImageView per image with
     * an 8dp right margin and the first one selected. An empty list leaves the row empty.
     */
    private void populateScrollTags(List<String> images) {
        mScrollTagContainer.removeAllViews();
        for (int index = 0; index < images.size(); index++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.home_banner_scroll_icon_selector);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, StringUtils2.dpToPx(8), 0);
            if (index == 0) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            mScrollTagContainer.addView(imageView, layoutParams);
        }
    }

    /**
     * On API 21 and above, adds FLAG_TRANSLUCENT_STATUS to the window's attribute flags.
     */
    private void setTransparentState() {
        if (StringUtils2.isSdkAtLeast(21)) {
            Window window = this.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= flagTranslucentStatus;
        }
    }

    @Override
    public void bindData(Service service, int quantity) {
        bindView(service, quantity);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    @Override
    public void notifyBuySumTooMuch() {

    }

    @Override
    public void notifyBuyTooMuch() {

    }

    @Override
    public void notifyFavorite(boolean isFavorite) {
    }

    @Override
    public void notifyFavoriteFinish() {

    }

    @Override
    public void refreshData(Service service) {
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void showPageFail() {
        mStateViewManager.showState(mLoadFail);
    }

    @Override
    public void showPageLoading() {
        mStateViewManager.showState(mLoadingProgressView);
    }

    @Override
    public void showPageSuccess() {
        // Passing null instead of the loading or fail view marks the page as loaded.
        mStateViewManager.showState(null);
    }

    @Override
    public void showServiceExpired() {
        mServiceExpired.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(int id) {
        UiUtils.showToast(this, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        // Must run before getIntentData, which stores the service id on the presenter.
        initPresenter();
        fixFocusedViewLeak(EvroLio.application);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getIntentData();
        initView();
        setTransparentState();
        // Runs last, because the presenter's callbacks drive the state switcher and views built in
        // initView.
        mPresenter.loadServiceDetail();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWbShareCancel() {
        Logger.debug("tag", "tag");
    }

    @Override
    public void onWbShareFail() {
        Logger.debug("tag", "tag");
    }

    @Override
    public void onWbShareSuccess() {
        Logger.debug("tag", "tag");
    }
}
