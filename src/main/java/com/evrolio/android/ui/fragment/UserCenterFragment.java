/*
 * Shows the signed-in user's profile panel: avatar, name, favorite and history counts, and order
 * badges for bought and sold orders. It also links to the order, favorite, wallet and settings
 * screens. requestUserPanel fetches the whole panel, keeps it in userPanelInfo and binds it
 * through bindUserPanel. refreshStats refetches on EventBus events and merges only the stats.
 * While logged out, tapping most entries records a pendingAction and opens login; onResume replays
 * that action once the user is logged in. updateLoginVisibility and updateSellerVisibility share
 * the same containers, and the seller rules win because the seller method always runs second.
 */
package com.evrolio.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.event.favorite.ShopFavoriteChangeEvent;
import com.evrolio.android.event.history.DeleteHistoryEvent;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.order.CheckoutOrderEvent;
import com.evrolio.android.event.order.ConfirmReceiveGoodsEvent;
import com.evrolio.android.event.order.OrderConfirmFinishEvent;
import com.evrolio.android.event.order.OrderReceiveEvent;
import com.evrolio.android.event.order.PayEvent;
import com.evrolio.android.event.order.RatedEvent;
import com.evrolio.android.event.order.ShutdownOrderEvent;
import com.evrolio.android.event.user.UserAvatarChangedEvent;
import com.evrolio.android.event.user.UserNameChangedEvent;
import com.evrolio.android.event.verify.VerifyResultEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.UserPanelInfo;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BrowseHistoryActivity;
import com.evrolio.android.ui.activity.BuyerInfoActivity;
import com.evrolio.android.ui.activity.FavoriteActivity;
import com.evrolio.android.ui.activity.InviteFriendActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.MyServiceActivity;
import com.evrolio.android.ui.activity.MyWalletActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.android.ui.activity.ShopSettingActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that owns the user center views and the page-hit timing for this screen. It stays
 * registered on the default EventBus from onActivityCreated until onDestroy.
 */
public class UserCenterFragment extends BaseLoadingFragment {

    /**
     * Pull-to-refresh calls requestUserPanel without setting pageLoadPending, so only the swipe
     * spinner shows and the full-page loading view does not.
     */
    private SwipeRefreshLayout refreshLayout;

    private View loggedInContainer;
    private View notLoggedInContainer;
    private View loginTextView;

    private ImageView avatarView;
    private TextView nameView;
    private View settingView;

    private View favoriteServiceContainer;
    private TextView favoriteServiceCount;
    private View favoriteShopContainer;
    private TextView favoriteShopCount;
    private View historyContainer;
    private TextView historyCount;

    private View boughtWaitPayContainer;
    private TextView boughtWaitPayCount;
    private View boughtInProgressContainer;
    private TextView boughtInProgressCount;
    private View boughtWaitRateContainer;
    private TextView boughtWaitRateCount;
    private View boughtFinishedContainer;
    private TextView boughtFinishedCount;
    private View boughtAllContainer;
    private TextView boughtAllCountView;

    private View soldContainer;
    private View soldGrayDivider;
    private View soldWhiteDivider;
    private View soldWaitPayContainer;
    private TextView soldWaitPayCount;
    private View soldWaitReceiveContainer;
    private TextView soldWaitReceiveCount;
    private View soldInExecutionContainerView;
    private TextView soldInExecutionCount;
    private View soldFinishedContainer;
    private TextView soldFinishedCount;
    private View soldAllContainer;
    private TextView soldAllCount;

    private View verifyContainer;
    private View myWalletContainer;
    private View myServiceContainer;
    private View shopSettingContainer;
    /**
     * Last panel fetched from the server. It is null before the first successful load and after a
     * logout event. refreshStats does nothing while it is null, and updateLoginVisibility binds
     * counts only when it is set.
     */
    private UserPanelInfo userPanelInfo;

    /**
     * 0x1000 is the "nothing pending" value. It matches none of the ACTION constants, so the
     * switch in onResume falls to default. Every path through onResume resets the field to it.
     */
    private int pendingAction = 0x1000;
    /**
     * The page hit currently being timed. onHiddenChanged sets it to null after sending, and its
     * null check guards against a second send.
     */
    MANPageHitBuilder pageHitBuilder;
    /**
     * Start time in milliseconds for the open page hit. The duration sent is the current time
     * minus this value.
     */
    private long pageStartTime;
    private static final int ACTION_INVITE_FRIEND = 0x1004;
    private static final int ACTION_OPEN_VERIFY_CENTER = 0x1002;
    private static final int ACTION_OPEN_WALLET = 0x1003;
    private static final int ACTION_OPEN_WAIT_PAY = 0x1005;
    private static final int ACTION_OPEN_WAIT_RATE = 0x1006;
    private static final int ACTION_OPEN_IN_EXECUTION = 0x1007;
    private static final int ACTION_OPEN_FINISHED = 0x1008;
    private static final int ACTION_OPEN_ALL = 0x1009;
    private static final int ACTION_OPEN_HISTORY = 0x1001;
    private static final int ACTION_OPEN_FAVORITE_SERVICE = 0x1011;
    private static final int ACTION_OPEN_FAVORITE_SHOP = 0x1010;
    /**
     * True when the full-page loading, success and fail views should follow the next panel
     * request. It is set before the first load, after login and on retry, and cleared when that
     * request finishes.
     */
    private boolean pageLoadPending = false;

    /**
     * Badge helper: a positive count is shown as text, and zero or a negative count hides the
     * badge entirely. For example, count 3 shows "3", and count 0 sets GONE, so no "0" badge
     * appears.
     */
    private void setCount(TextView textView, int count) {
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(count));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the full panel after a fetch. The avatar URL comes from UserManager, so
     * requestUserPanel must store the new face there first. Counts are bound the same way as in
     * bindStats, and seller visibility is re-evaluated last.
     */
    private void bindUserPanel() {
        UiUtils.applyDefaultAvatar(com.squareup.picasso.Picasso.with(getActivity()).load(UserManager.getInstance().getFace() + OssImageUrls.userCenterUserFace())).into(avatarView);
        nameView.setText(userPanelInfo.getUser().getNickname());
        com.squareup.picasso.Picasso.with(getContext()).load(userPanelInfo.getUser().getFace());
        // The favorite and history counts are written as plain text even when zero, so they read
        // "0". Order badges instead go through setCount and disappear at zero.
        favoriteServiceCount.setText(String.valueOf(userPanelInfo.getStats().getFavorite_service()));
        favoriteShopCount.setText(String.valueOf(userPanelInfo.getStats().getFavorite_shop()));
        historyCount.setText(String.valueOf(userPanelInfo.getStats().getHistory_view_num()));
        setCount(boughtWaitPayCount, userPanelInfo.getStats().getBought().getWaitPay());
        setCount(boughtInProgressCount, userPanelInfo.getStats().getBought().getInProcess());
        setCount(boughtWaitRateCount, userPanelInfo.getStats().getBought().getWaitRate());
        setCount(boughtFinishedCount, userPanelInfo.getStats().getBought().getFinish());
        // Sold stats may be absent. When they are, the sold badges keep whatever they showed
        // before.
        if (userPanelInfo.getStats().getSold() != null) {
            setCount(soldWaitPayCount, userPanelInfo.getStats().getSold().getWaitPay());
            setCount(soldWaitReceiveCount, userPanelInfo.getStats().getSold().getWaitReceive());
            setCount(soldInExecutionCount, userPanelInfo.getStats().getSold().getInProcess());
            setCount(soldFinishedCount, userPanelInfo.getStats().getSold().getFinish());
        }
        // Runs after the counts so the sold section's visibility matches the seller flag just
        // stored in UserManager.
        updateSellerVisibility();
    }

    /**
     * Re-binds only the counters from userPanelInfo. It leaves the avatar, name and section
     * visibility alone, and refreshStats and updateLoginVisibility use it for that reason. The
     * caller must ensure userPanelInfo is non-null.
     */
    private void bindStats() {
        favoriteServiceCount.setText(String.valueOf(userPanelInfo.getStats().getFavorite_service()));
        favoriteShopCount.setText(String.valueOf(userPanelInfo.getStats().getFavorite_shop()));
        historyCount.setText(String.valueOf(userPanelInfo.getStats().getHistory_view_num()));
        setCount(boughtWaitPayCount, userPanelInfo.getStats().getBought().getWaitPay());
        setCount(boughtInProgressCount, userPanelInfo.getStats().getBought().getInProcess());
        setCount(boughtWaitRateCount, userPanelInfo.getStats().getBought().getWaitRate());
        setCount(boughtFinishedCount, userPanelInfo.getStats().getBought().getFinish());
        if (userPanelInfo.getStats().getSold() != null) {
            setCount(soldWaitPayCount, userPanelInfo.getStats().getSold().getWaitPay());
            setCount(soldWaitReceiveCount, userPanelInfo.getStats().getSold().getWaitReceive());
            setCount(soldInExecutionCount, userPanelInfo.getStats().getSold().getInProcess());
            setCount(soldFinishedCount, userPanelInfo.getStats().getSold().getFinish());
        }
    }

    /**
     * Switches the header and sections between the logged-in and logged-out layouts. When logged
     * in, it binds counts only if a panel is already loaded. When logged out, it shows "-"
     * placeholders and hides the bought badges. It must run before updateSellerVisibility, which
     * may hide the sold section again.
     */
    private void updateLoginVisibility() {
        if (UserManager.getInstance().isLoggedIn()) {
            notLoggedInContainer.setVisibility(View.GONE);
            loggedInContainer.setVisibility(View.VISIBLE);
            soldContainer.setVisibility(View.VISIBLE);
            soldWhiteDivider.setVisibility(View.VISIBLE);
            soldGrayDivider.setVisibility(View.VISIBLE);
            // Logged in but the panel is not fetched yet: the counts stay as they are until
            // requestUserPanel binds them.
            if (userPanelInfo != null) {
                bindStats();
            }
            myServiceContainer.setVisibility(View.VISIBLE);
            shopSettingContainer.setVisibility(View.VISIBLE);
        } else {
            loggedInContainer.setVisibility(View.GONE);
            notLoggedInContainer.setVisibility(View.VISIBLE);
            soldContainer.setVisibility(View.GONE);
            soldWhiteDivider.setVisibility(View.GONE);
            soldGrayDivider.setVisibility(View.GONE);
            // A dash stands in for counts while logged out, so a stale number from the previous
            // account is never shown.
            favoriteServiceCount.setText("-");
            favoriteShopCount.setText("-");
            historyCount.setText("-");
            // INVISIBLE rather than GONE keeps these entries' space in the layout, so neighbouring
            // entries do not shift between states.
            myServiceContainer.setVisibility(View.INVISIBLE);
            shopSettingContainer.setVisibility(View.INVISIBLE);
            setCount(boughtWaitPayCount, 0);
            setCount(boughtInProgressCount, 0);
            setCount(boughtWaitRateCount, 0);
            setCount(boughtFinishedCount, 0);
        }
    }

    /**
     * Acts only when logged in; the logged-out layout is left entirely to updateLoginVisibility. A
     * user counts as a seller if UserManager reports a shop or the loaded panel says is_seller.
     * Sellers get the sold section, my-service and shop-setting entries; buyers get them hidden.
     */
    private void updateSellerVisibility() {
        if (UserManager.getInstance().isLoggedIn()) {
            if (UserManager.getInstance().hasShop() || (userPanelInfo != null && userPanelInfo.is_seller())) {
                notLoggedInContainer.setVisibility(View.GONE);
                loggedInContainer.setVisibility(View.VISIBLE);
                soldContainer.setVisibility(View.VISIBLE);
                soldWhiteDivider.setVisibility(View.VISIBLE);
                soldGrayDivider.setVisibility(View.VISIBLE);
                myServiceContainer.setVisibility(View.VISIBLE);
                shopSettingContainer.setVisibility(View.VISIBLE);
            } else {
                loggedInContainer.setVisibility(View.VISIBLE);
                notLoggedInContainer.setVisibility(View.GONE);
                soldContainer.setVisibility(View.GONE);
                soldWhiteDivider.setVisibility(View.GONE);
                soldGrayDivider.setVisibility(View.GONE);
                myServiceContainer.setVisibility(View.INVISIBLE);
                shopSettingContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a toast asking the user to log in first. Unlike the pendingAction flow, it neither
     * opens login nor remembers the tap.
     */
    private void showLoginRequired(){
        UiUtils.showToast(getActivity(), "请先登录");
    }

    /**
     * Looks up every view and wires its click handler. The visibility updates at the end read
     * these fields, so they must come after all the lookups.
     */
    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // requestUserPanel stops the spinner itself on success, on error, and when a token
                // refresh blocks the request.
                requestUserPanel();
            }
        });
        loggedInContainer = view.findViewById(R.id.logined_container);
        notLoggedInContainer = view.findViewById(R.id.not_logined_container);
        loginTextView = view.findViewById(R.id.user_center_login_text);
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewLoginActivity.start(getActivity(), false, -1);
            }
        });
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        nameView = (TextView) view.findViewById(R.id.user_name);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyerInfoActivity.start(getActivity(), UserManager.getInstance().getUserId(), null);
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name behaves exactly like tapping the avatar.
                avatarView.performClick();
            }
        });
        settingView = view.findViewById(R.id.user_center_setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.start(getActivity());
            }
        });

        favoriteServiceContainer = view.findViewById(R.id.my_favorite_service_container);
        favoriteServiceCount = (TextView) view.findViewById(R.id.my_favorite_service_count);
        favoriteServiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out taps store which screen was wanted and open login. onResume opens
                // that screen after the user comes back logged in.
                if (!UserManager.getInstance().isLoggedIn()) {
                    // Same value as ACTION_OPEN_FAVORITE_SERVICE. The other handlers likewise
                    // assign the literal of their matching ACTION constant.
                    pendingAction = 0x1011;
                    StringUtils2.startLogin(getActivity());
                } else {
                    FavoriteActivity.start(getActivity(), FavoriteActivity.TAB_SERVICE);
                }
            }
        });
        favoriteShopContainer = view.findViewById(R.id.my_favorite_user_container);
        favoriteShopCount = (TextView) view.findViewById(R.id.my_favorite_user_count);
        favoriteShopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1010;
                    StringUtils2.startLogin(getActivity());
                } else {
                    FavoriteActivity.start(getActivity(), FavoriteActivity.TAB_USER);
                }
            }
        });
        historyContainer = view.findViewById(R.id.browse_history_container);
        historyCount = (TextView) view.findViewById(R.id.browse_history_count);
        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1001;
                    StringUtils2.startLogin(getActivity());
                } else {
                    BrowseHistoryActivity.start(getActivity());
                }
            }
        });

        boughtWaitPayContainer = view.findViewById(R.id.bought_wait_pay_container);
        boughtWaitPayCount = (TextView) view.findViewById(R.id.bought_wait_pay_count);
        boughtWaitPayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1005;
                    StringUtils2.startLogin(getActivity());
                } else {
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "waitPay");
                }
            }
        });
        boughtInProgressContainer = view.findViewById(R.id.bought_in_progress_container);
        boughtInProgressCount = (TextView) view.findViewById(R.id.bought_in_progress_count);
        boughtInProgressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1007;
                    StringUtils2.startLogin(getActivity());
                } else {
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "inProcess");
                }
            }
        });
        boughtWaitRateContainer = view.findViewById(R.id.bought_wait_rate_container);
        boughtWaitRateCount = (TextView) view.findViewById(R.id.bought_wait_rate_count);
        boughtWaitRateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1006;
                    StringUtils2.startLogin(getActivity());
                } else {
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "waitRate");
                }
            }
        });
        boughtFinishedContainer = view.findViewById(R.id.bought_finished_container);
        boughtFinishedCount = (TextView) view.findViewById(R.id.bought_finished_count);
        boughtFinishedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1008;
                    StringUtils2.startLogin(getActivity());
                } else {
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "finish");
                }
            }
        });
        boughtAllContainer = view.findViewById(R.id.bought_all_container);
        boughtAllCountView = (TextView) view.findViewById(R.id.bought_all_count);
        boughtAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1009;
                    StringUtils2.startLogin(getActivity());
                } else {
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "all");
                }
            }
        });

        soldContainer = view.findViewById(R.id.sold_container);
        soldGrayDivider = view.findViewById(R.id.sold_gray_divider);
        soldWhiteDivider = view.findViewById(R.id.sold_white_divider);
        soldWaitPayContainer = view.findViewById(R.id.sold_wait_pay_container);
        // Sold-order entries check no login state. The sold section is visible only when logged in
        // and a seller, per the two visibility methods.
        soldWaitPayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.start(getContext(), MyOrderActivity.SOLD_ORDER, "waitPay");
            }
        });
        soldWaitPayCount = (TextView) view.findViewById(R.id.sold_wait_pay_count);
        soldWaitReceiveContainer = view.findViewById(R.id.sold_wait_receive_container);
        soldWaitReceiveCount = (TextView) view.findViewById(R.id.sold_wait_receive_count);
        soldWaitReceiveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.start(getContext(), MyOrderActivity.SOLD_ORDER, "waitReceive");
            }
        });
        soldInExecutionContainerView = view.findViewById(R.id.sold_in_execution_container);
        soldInExecutionCount = (TextView) view.findViewById(R.id.sold_in_execution_count);
        soldInExecutionContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.start(getContext(), MyOrderActivity.SOLD_ORDER, "inProcess");
            }
        });
        soldFinishedContainer = view.findViewById(R.id.sold_finished_container);
        soldFinishedCount = (TextView) view.findViewById(R.id.sold_finished_count);
        soldFinishedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.start(getContext(), MyOrderActivity.SOLD_ORDER, "finish");
            }
        });
        soldAllContainer = view.findViewById(R.id.sold_all_container);
        soldAllCount = (TextView) view.findViewById(R.id.sold_all_count);
        soldAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.start(getContext(), MyOrderActivity.SOLD_ORDER, "all");
            }
        });

        verifyContainer = view.findViewById(R.id.user_center_verify_container);
        myWalletContainer = view.findViewById(R.id.user_center_my_wallet_container);
        myServiceContainer = view.findViewById(R.id.user_center_my_service_container);
        shopSettingContainer = view.findViewById(R.id.user_center_shop_setting_container);
        verifyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1002;
                    StringUtils2.startLogin(getActivity());
                } else {
                    VerifyCenterActivity.start(getActivity());
                }
            }
        });
        myServiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry shows a toast when logged out instead of opening login, so no
                // pendingAction is stored for it.
                if(UserManager.getInstance().isLoggedIn()){
                    Intent intent = new Intent(getActivity(), MyServiceActivity.class);
                    startActivity(intent);
                }else{
                    showLoginRequired();
                }

            }
        });
        myWalletContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    pendingAction = 0x1003;
                    StringUtils2.startLogin(getActivity());
                } else {
                    MyWalletActivity.start(getActivity(), false);
                }
            }
        });
        shopSettingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No login check here; the entry is INVISIBLE while logged out or when the user is
                // not a seller.
                ShopSettingActivity.start(getActivity());
            }
        });
        // Login visibility first, then seller visibility, so the seller rules decide the final
        // state of the sold section and the seller entries.
        updateLoginVisibility();
        updateSellerVisibility();
        setupLoadingViews(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button on the failure view sets pageLoadPending, so the full-page
                // loading view shows and the request's outcome updates the page state.
                pageLoadPending = true;
                requestUserPanel();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new_user_center, container, false);
        initViews(view);
        view.setOnClickListener(new EmptyClickListener());
        return view;
    }

    /**
     * When isHidden() is true, the open page hit is closed with the time elapsed since pageStartTime and
     * then sent. Otherwise a new hit starts timing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reads isHidden() rather than the hidden argument.
        if (isHidden()) {
            if (pageHitBuilder != null) {
                // If the fragment is hidden 5000 ms after pageStartTime, the hit reports a
                // duration of 5000.
                pageHitBuilder.setDurationOnPage(System.currentTimeMillis() - pageStartTime);
                pageHitBuilder.build();
                MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(pageHitBuilder.build());
                pageHitBuilder = null;
            }
        } else {
            // Becoming visible again opens a fresh hit, referred from the hosting activity's class
            // name.
            pageHitBuilder = new MANPageHitBuilder("UserCenter");
            pageHitBuilder.setReferPage(getActivity().getClass().getSimpleName());
            pageStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers here and unregisters in onDestroy. All subscribers run on the main thread, so
        // they update views directly.
        EventBus.getDefault().register(this);
        // Logged out: nothing is fetched now; a later LoginEvent with mHasLogin triggers the first
        // load.
        if (UserManager.getInstance().isLoggedIn()) {
            pageLoadPending = true;
            requestUserPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new page hit starts on every resume. onPause sends it unless onHiddenChanged already
        // sent it.
        pageHitBuilder = new MANPageHitBuilder("UserCenter");
        pageHitBuilder.setReferPage(getActivity().getClass().getSimpleName());
        pageStartTime = System.currentTimeMillis();
        // Hides the shared loading overlay in case another screen left it showing.
        LoadingManager.getInstance().setLoadingVisible(getActivity(), false);
        // Replays the tap that sent the user to login, now that a session exists. Each case opens
        // the same screen its click handler would.
        if (UserManager.getInstance().isLoggedIn()) {
            switch (pendingAction) {
                case ACTION_OPEN_HISTORY:
                    BrowseHistoryActivity.start(getActivity());
                    break;
                case ACTION_INVITE_FRIEND:
                    InviteFriendActivity.start(getActivity(), false, false);
                    break;
                case ACTION_OPEN_VERIFY_CENTER:
                    VerifyCenterActivity.start(getActivity());
                    break;
                case ACTION_OPEN_WALLET:
                    MyWalletActivity.start(getActivity(), false);
                    break;
                case ACTION_OPEN_WAIT_PAY:
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "waitPay");
                    break;
                case ACTION_OPEN_WAIT_RATE:
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "waitRate");
                    break;
                case ACTION_OPEN_IN_EXECUTION:
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "inProcess");
                    break;
                case ACTION_OPEN_FINISHED:
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "finish");
                    break;
                case ACTION_OPEN_ALL:
                    MyOrderActivity.start(getContext(), MyOrderActivity.BOUGHT_ORDER, "all");
                    break;
                case ACTION_OPEN_FAVORITE_SHOP:
                    FavoriteActivity.start(getActivity(), FavoriteActivity.TAB_USER);
                    break;
                case ACTION_OPEN_FAVORITE_SERVICE:
                    FavoriteActivity.start(getActivity(), FavoriteActivity.TAB_SERVICE);
                    break;
                default:
                    break;
            }
            // Cleared after handling so the action runs at most once. The logged-out branch also
            // clears it, so an abandoned login does not replay on a later resume.
            pendingAction = 0x1000;
        } else {
            pendingAction = 0x1000;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceFavoriteCountChangedEvent event) {
        // Favorite, history and order events only refetch counts; refreshStats ignores them until
        // a panel is loaded.
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShopFavoriteChangeEvent event) {
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(DeleteHistoryEvent event) {
        refreshStats();
    }

    /**
     * On login, it shows the logged-in layout and fetches the panel only if none is cached. On
     * logout, it drops the cached panel before updating visibility; refreshStats and
     * updateLoginVisibility then stop using stale stats.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent event) {
        if (event.mHasLogin) {
            updateLoginVisibility();
            updateSellerVisibility();
            if (userPanelInfo == null) {
                pageLoadPending = true;
                requestUserPanel();
            }
        } else {
            userPanelInfo = null;
            updateLoginVisibility();
            updateSellerVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CheckoutOrderEvent event) {
        // Order state changes move orders between badge buckets, so the counts are refetched.
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfirmReceiveGoodsEvent event) {
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(OrderConfirmFinishEvent event) {
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(OrderReceiveEvent event) {
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PayEvent event) {
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RatedEvent event) {
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShutdownOrderEvent event) {
        refreshStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserAvatarChangedEvent event) {
        // Reloads the avatar from the face stored in UserManager, with the same size suffix as
        // bindUserPanel, rather than from the event.
        UiUtils.applyDefaultAvatar(com.squareup.picasso.Picasso.with(getActivity()).load(UserManager.getInstance().getFace() + OssImageUrls.userCenterUserFace())).into(avatarView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserNameChangedEvent event) {
        // Name is taken straight from the event, without a server round trip.
        nameView.setText(event.mNewName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(VerifyResultEvent event) {
        // A verification result can change seller status, so the sold and shop entries are
        // re-evaluated against UserManager.
        updateSellerVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the open hit with its elapsed time. A hit already sent and nulled by
        // onHiddenChanged is skipped.
        if (pageHitBuilder != null) {
            pageHitBuilder.setDurationOnPage(System.currentTimeMillis() - pageStartTime);
            pageHitBuilder.build();
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(pageHitBuilder.build());
        }
        LoadingManager.getInstance().setLoadingVisible(getActivity(), false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onActivityCreated. Unregistering before super.onDestroy
        // stops events from reaching views being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches the whole panel unless AccountManager is refreshing its token. On success, it stores
     * the panel, mirrors face, nickname and seller flag into UserManager, then binds. On error, it
     * resolves the full-page state only if pageLoadPending was set.
     */
    private void requestUserPanel() {
        // 当token失效的时候，这里不需要访问
        if (!AccountManager.getInstance().refreshingToken) {
            // When the swipe spinner is already running, the full-page loading view is skipped so
            // two indicators never show at once.
            if (pageLoadPending && !refreshLayout.isRefreshing()) {
                showPageLoading();
            }
            HttpManager.getInstance().getApiManagerProxy().getUserPanelInfo().subscribe(new FragmentLifecycleSubscriber<BaseResult<UserPanelInfo>>(UserCenterFragment.this) {
                @Override
                public void onNext(BaseResult<UserPanelInfo> resultBaseResult) {
                    super.onNext(resultBaseResult);
                    // Only a load that set pageLoadPending moves the page to the success view;
                    // pull-to-refresh results just rebind.
                    if (pageLoadPending) {
                        showPageSuccess();
                        pageLoadPending = false;
                    }
                    refreshLayout.setRefreshing(false);
                    // The panel replaces the cached one entirely. UserManager is updated before
                    // bindUserPanel because the avatar is read from UserManager.getFace.
                    userPanelInfo = resultBaseResult.getData();
                    UserManager.getInstance().updateFace(userPanelInfo.getUser().getFace());
                    UserManager.getInstance().saveNickname(userPanelInfo.getUser().getNickname());
                    UserManager.getInstance().setSeller(userPanelInfo.is_seller());
                    bindUserPanel();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // The spinner stops on every error, whether or not a full-page load was
                    // pending.
                    refreshLayout.setRefreshing(false);
                    if (pageLoadPending) {
                        if (e instanceof ApiException) {
                            // For these four codes the page is not marked failed. It shows the
                            // success view and recomputes the logged-in or logged-out layout from
                            // UserManager.
                            if (((ApiException) e).getErrorCode() == 100018
                                    || ((ApiException) e).getErrorCode() == 100087
                                    || ((ApiException) e).getErrorCode() == 100019
                                    || ((ApiException) e).getErrorCode() == 100038) {
                                showPageSuccess();
                                updateLoginVisibility();
                                pageLoadPending = false;
                            } else {
                                showPageFail();
                                pageLoadPending = false;
                            }
                        } else {
                            // Errors that are not ApiException, such as network failures, show the
                            // fail view so the user can retry.
                            showPageFail();
                        }
                        // Cleared on every error path.
                        pageLoadPending = false;
                    }
                }
            });
        } else {
            // While the token is being refreshed, no request is made; only the spinner is stopped.
            // pageLoadPending keeps its value for the next call.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Refetches the panel but merges only the stats into the cached userPanelInfo, keeping the
     * cached user and seller flag. It then rebinds counts without touching loading views or the
     * spinner.
     */
    private void refreshStats() {
        if (userPanelInfo != null) {
            HttpManager.getInstance().getApiManagerProxy().getUserPanelInfo().subscribe(new FragmentLifecycleSubscriber<BaseResult<UserPanelInfo>>(UserCenterFragment.this) {
                @Override
                public void onNext(BaseResult<UserPanelInfo> resultBaseResult) {
                    super.onNext(resultBaseResult);
                    // Checked again because a logout event can clear the cache while this request
                    // is in flight.
                    if (userPanelInfo != null) {
                        UserPanelInfo newUserInfo = resultBaseResult.getData();
                        userPanelInfo.getStats().setFavorite_service(newUserInfo.getStats().getFavorite_service());
                        userPanelInfo.getStats().setFavorite_shop(newUserInfo.getStats().getFavorite_shop());
                        userPanelInfo.getStats().setHistory_view_num(newUserInfo.getStats().getHistory_view_num());
                        // Bought and sold stats are replaced only when the response includes them;
                        // otherwise the cached values stay.
                        if (resultBaseResult.getData().getStats().getBought() != null) {
                            userPanelInfo.getStats().setBought(resultBaseResult.getData().getStats().getBought());
                        }
                        if (resultBaseResult.getData().getStats().getSold() != null) {
                            userPanelInfo.getStats().setSold(resultBaseResult.getData().getStats().getSold());
                        }
                        // bindStats rather than bindUserPanel, so the avatar, name and section
                        // visibility are left unchanged.
                        bindStats();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are swallowed beyond the base handling; the previously shown counts
                    // remain.
                    super.onError(e);
                }
            });
        }
    }
}
