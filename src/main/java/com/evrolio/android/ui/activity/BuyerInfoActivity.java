/*
 * Shows a buyer's profile: avatar, nickname, two statistics, three verification tags and a
 * ViewPager whose two tab headers follow the selected page. The buyer is identified by a numeric
 * id or a uuid from the intent; getIntentData nulls the id when a uuid is present, so the request
 * and the pager adapter each see only one of them. onCreate builds the views before getBuyerInfo
 * runs, and getBuyerInfo moves the page state view through loading, then success or fail. On
 * success the result is stored in mBuyerInfo, and bindData fills the views and hands the data to
 * the adapter. The failure view's refresh listener reruns the same request.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.BuyerInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.pager.BuyerInfoPagerAdapter;
import com.evrolio.android.util.StringUtils2;

public class BuyerInfoActivity extends BaseTitleActivity {

    private static final String INTENT_KEY_USER_ID = "user_id";
    private static final String INTENT_KEY_USER_UUID = "user_uuid";

    public static void start(Context context, int userId, String uuid) {
        Intent intent = new Intent(context, BuyerInfoActivity.class);
        intent.putExtra(INTENT_KEY_USER_ID, userId);
        intent.putExtra(INTENT_KEY_USER_UUID, uuid);
        context.startActivity(intent);
    }

    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserLocation;
    private TextView mFavoriteCount;

    private ViewPager mViewPager;
    private BuyerInfoPagerAdapter mAdapter;
    private View mBuyInfoContainer;
    private TextView mBuyInfoText;
    private View mBuyInfoImage;
    private View mCommentTab;
    private TextView mCommentText;
    private View mCommentImage;
    /**
     * An Integer rather than an int, so that null can mark that the uuid identifies the buyer.
     */
    private Integer mUserId;
    private String mUuid;
    private BuyerInfo mBuyerInfo;

    // tags
    private TextView mCompany;
    private TextView mTruename;
    private TextView mDeposit;

    @Override
    protected void onResume() {
        super.onResume();
        // mStatusBarSetter comes from the base class and is reapplied on every resume, not only at
        // creation.
        mStatusBarSetter.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_info);

        setTitle();
        // Has to come before initView, which passes mUserId to the pager adapter.
        getIntentData();
        initView();
        // Runs last because showPageLoading and bindData use views that initView sets up.
        getBuyerInfo();
    }


    /**
     * Passed to initStateView, so a retry from the failure view issues the same request again.
     */
    private View.OnClickListener mRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getBuyerInfo();
        }
    };

    private void getBuyerInfo() {
        showPageLoading();
        // When the uuid is non-empty the id is null; otherwise the id is sent (0 if the extra was
        // absent) and the uuid may be null or empty.
        HttpManager.getInstance().getApiManagerProxy().getBuyerInfoV2(mUserId, mUuid)
                .subscribe(new LifecycleSubscriber(this) {

                    public void onBuyerInfoResult(BaseResult<BuyerInfo> result) {
                        super.onNext(result);
                        showPageSuccess();
                        // Stored before bindData, which reads only this field.
                        mBuyerInfo = result.getData();
                        bindData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showPageFail();
                    }

                    @Override
                    public void onNext(Object result) {
                        // The cast assumes the call emits a BaseResult<BuyerInfo>.
                        onBuyerInfoResult((BaseResult<BuyerInfo>) result);
                    }
                });
    }

    private void bindData() {
        Picasso.with(this).load(mBuyerInfo.getUser().getFace()).placeholder(R.drawable.user_default_avatar)
                .into(mUserAvatar);
        mUserName.setText(mBuyerInfo.getUser().getNickname());
        // Despite its name, mUserLocation shows the favorite-shop count, and mFavoriteCount shows
        // the favorite-service count.
        mUserLocation.setText("关注行家 " + mBuyerInfo.getStats().getFavorite_shop());
        mFavoriteCount.setText("收藏服务 " + mBuyerInfo.getStats().getFavorite_service());

        // tags
        if (mBuyerInfo.getUser().getVerify().isCompany()) {
            mCompany.setVisibility(View.VISIBLE);
        } else {
            mCompany.setVisibility(View.GONE);
        }
        if (mBuyerInfo.getUser().getVerify().isTruename()) {
            mTruename.setVisibility(View.VISIBLE);
        } else {
            mTruename.setVisibility(View.GONE);
        }
        if (mBuyerInfo.getUser().getVerify().hasDeposit()) {
            mDeposit.setVisibility(View.VISIBLE);
        } else {
            mDeposit.setVisibility(View.GONE);
        }


        // The adapter receives the data only after a successful load; its user id was already
        // fixed in initView.
        mAdapter.setBuyerInfo(mBuyerInfo);
    }

    private void getIntentData() {
        // 0 when the extra is absent.
        mUserId = getIntent().getIntExtra(INTENT_KEY_USER_ID, 0);
        mUuid = getIntent().getStringExtra(INTENT_KEY_USER_UUID);
        // a non-empty uuid takes precedence over the numeric user id
        if (!StringUtils2.isEmpty(mUuid)) {
            mUserId = null;
        }
    }

    private void initView() {
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserLocation = (TextView) findViewById(R.id.user_location);
        mFavoriteCount = (TextView) findViewById(R.id.favorite_count);

        mTruename = (TextView) findViewById(R.id.truename_text);
        mCompany = (TextView) findViewById(R.id.company_text);
        mDeposit = (TextView) findViewById(R.id.deposit_text);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // A null id (the uuid case) maps to 0 here, and the adapter never receives the uuid.
        mAdapter = new BuyerInfoPagerAdapter(getSupportFragmentManager(), mUserId == null ? 0 : mUserId.intValue());
        mViewPager.setAdapter(mAdapter);
        // The page-change listener is added on the next line, so switchTab is not called for this
        // initial position and the starting tab look comes from the layout.
        mViewPager.setCurrentItem(0);
        // Pages up to two away from the current one stay attached, so switching between the tabs
        // does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
        // Header styling is driven only by page selection: taps on the tab containers below change
        // the current item, which then reaches switchTab through this listener.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                super.onPageSelected(arg0);
                switchTab(arg0);
            }

        });
        mBuyInfoContainer = findViewById(R.id.buy_info_container);
        mBuyInfoText = (TextView) findViewById(R.id.buy_info_text);
        mBuyInfoImage = findViewById(R.id.buy_info_image);
        mBuyInfoContainer.setOnClickListener(new View.OnClickListener() {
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

        initStateView(mRefreshListener);
    }

    private void setTitle() {
        setLeftText("个人资料");
        setIcon(1);
        setIconFinishClickListener();
    }

    /**
     * Position 0 is the buy-info tab and 1 is the comment tab; the selected tab gets 0xff3996f5
     * text and its indicator image, the other gets 0xff919191 text and a hidden indicator, and any
     * other position changes nothing.
     */
    private void switchTab(int position) {
        if (position == 0) {
            mBuyInfoText.setTextColor(0xff3996f5);
            mCommentText.setTextColor(0xff919191);
            mBuyInfoImage.setVisibility(View.VISIBLE);
            mCommentImage.setVisibility(View.GONE);
        } else if (position == 1) {
            mBuyInfoText.setTextColor(0xff919191);
            mCommentText.setTextColor(0xff3996f5);
            mBuyInfoImage.setVisibility(View.GONE);
            mCommentImage.setVisibility(View.VISIBLE);

        }
    }
}
