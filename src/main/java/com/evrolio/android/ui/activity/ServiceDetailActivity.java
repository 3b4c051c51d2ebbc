/*
 * Shows the detail page for one service. It reads a link code or service id from the intent and
 * hands it to a presenter, which loads the service and calls back bindData or refreshData; a
 * RecyclerView adapter then renders it. Favoriting, buying, contacting the seller and liking a
 * comment need a signed-in user: when there is none, the action is stored in mLoginOp and login
 * opens, and onResume later refreshes the service and turns a pending favorite into a flag that
 * refreshData uses once. EventBus events keep comment likes, favorite counts, login state and
 * report results in step with other screens. All Picasso requests share one tag, which is paused
 * while scrolling or stopped and cancelled on destroy.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.callback.DialogShareListener;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.service.ReportEvent;
import com.evrolio.android.imagepick.presenter.ServiceDetailPresenter;
import com.evrolio.android.imagepick.view.ServiceManageContract;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.home.ServiceOrderView;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.ui.adapter2.ServiceDetailAdapter;
import com.evrolio.android.ui.dialog.ReportSuccessDialog;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.ToastHelper;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceDetailActivity extends BaseTitleActivity implements WbShareCallback,
    ServiceOrderView {
  /**
   * Pending-login operation codes; LOGIN_OP_NONE means no action is waiting for a login to finish.
   */
  private static final int LOGIN_OP_NONE = 0x1000;
  private static final int LOGIN_OP_COUNSEL = 0x1001;
  private static final int LOGIN_OP_FAVORITE = 0x1002;
  private static final int LOGIN_OP_BUY = 0x1003;
  private static final int LOGIN_OP_LIKE_COMMENT = 0x1004;
  public static final int REQUEST_CODE_REPORT = 0x1001;


  /**
   * Set just before login opens and read in onResume, which always resets it to LOGIN_OP_NONE
   * after handling it.
   */
  private int mLoginOp = LOGIN_OP_NONE;
  public static String INTENT_KEY_SERVICE = "service";
  public static String INTENT_KEY_SERVICE_BUY_COUNT = "buy_count";
  /**
   * Request code handed to BuyServiceActivity when the buy screen is opened for a result.
   */
  public static int REQUEST_CODE_BUY_SERVICE = 51;

  private RecyclerView mRecyclerView;
  private ServiceDetailAdapter mAdapter;
  private TextView mBuyService;


  private View mFavorite;
  private ImageView mFavoriteIcon;
  private TextView mFavoriteText;

  private ServiceManageContract mPresenter;

  /**
   * Set by onResume after a login that began from the favorite button; refreshData clears it and
   * toggles the favorite if the refreshed service is not already favorited.
   */
  private boolean mShouldFavoriteService = false;

  private View mServiceShop;
  private View mServiceExpired;
  private View mContactSeller;

  private String mUuid;  //通过链接进入该页面时会有

  /**
   * A fresh random id for each report screen launch, so a ReportEvent only shows the success
   * dialog on the page that started that report.
   */
  private String mReportUUID;

  public static void start(Context context, int serviceId, boolean clearTop) {
    Intent intent = new Intent(context, ServiceDetailActivity.class);
    intent.putExtra("service_id", serviceId);
    if (clearTop) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    context.startActivity(intent);
  }

  /**
   * The presenter is created before getIntentData because that method stores the id or code in it,
   * and the views exist before loadServiceDetail so the presenter's callbacks can bind to them.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_new_service_detail);
    setTitle();
    initPresenter();
    fixFocusedViewLeak(EvroLio.application);
    getIntentData();
    initView();
    mPresenter.loadServiceDetail();
    EventBus.getDefault().register(this);
  }

  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    // Cancels any image requests still queued under this page's tag so they don't outlive it.
    Picasso.with(this).cancelTag(mPicassoTag);
    super.onDestroy();
  }

  /**
   * Updates the like flag and count on every cached comment whose rate id matches the event.
   * Returns early if the service, its rate block or its list is still null. refreshData posts
   * these same events, so this handler also runs for values it already holds.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessage(CommentFavorite commentFavorite) {
    com.evrolio.android.network.result.Service service = mPresenter.getService();
    if (service == null) {
      return;
    }
    if (service.getRate() == null) {
      return;
    }
    if (service.getRate().getList() == null) {
      return;
    }
    for (Comment comment : service.getRate().getList()) {
      if (comment.getRate_id() == commentFavorite.rateId) {
        comment.setIs_voted(commentFavorite.isLiked);
        comment.setVote_num(commentFavorite.likeCount);
      }
    }
  }

  /**
   * A negative count means the service was unfavorited elsewhere, anything else means favorited.
   * The current state is checked first so a repeated event can't count twice: with favorite_num 10
   * and is_favorite false, a positive event gives 11 and true, and a second identical event
   * changes nothing.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessage(ServiceFavoriteCountChangedEvent servicefavoriteCountChangedEvent) {
    if (mPresenter.getService() == null) {
      return;
    }
    if (servicefavoriteCountChangedEvent.mServiceId == mPresenter.getService().getService_id()) {
      if (servicefavoriteCountChangedEvent.mCount < 0) {
        if (mPresenter.getService().is_favorite()) {
          mPresenter.getService().setIs_favorite(false);
          mPresenter.getService().setFavorite_num(mPresenter.getService().getFavorite_num() - 1);
          notifyFavorite(false);
          mPresenter.notifyQuantityChanged();
        }
      } else {
        if (!mPresenter.getService().is_favorite()) {
          mPresenter.getService().setIs_favorite(true);
          mPresenter.getService().setFavorite_num(mPresenter.getService().getFavorite_num() + 1);
          notifyFavorite(true);
          mPresenter.notifyQuantityChanged();
        }
      }
    }
  }

  /**
   * Acts only when no operation is pending; pending operations are handled in onResume. After a
   * login it disables buying if the viewer is the seller and reloads the service.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessage(LoginEvent event) {
    if (event.mHasLogin) {
      if (mLoginOp == LOGIN_OP_NONE) {
        if (mPresenter.getService() == null) {
          return;
        }
        if (mPresenter.getService().getShop().getSeller_id() == UserManager.getInstance().getUserId()) {
          mBuyService.setBackgroundResource(R.drawable.buy_service_buy_text_disable_bg);
          mBuyService.setOnClickListener(new EmptyClickListener());
          mBuyService.setText("不能购买自己的服务");
        }
        mPresenter.refreshService();
      }
    }
  }

  /**
   * Shows the success dialog only for the report this page launched, cancels any visible toast,
   * and dismisses the dialog 3000 ms later. Exceptions from that late dismiss are ignored.
   */
  @Subscribe public void onMessage(ReportEvent reportEvent) {
    if (!StringUtils2.isEmpty(mReportUUID) && mReportUUID.equals(reportEvent.mUUID)) {
      final Dialog dialog = new ReportSuccessDialog(this);
      dialog.show();
      ToastHelper.getInstance().cancel();
      mBuyService.postDelayed(new Runnable() {
        @Override public void run() {
          try {
            dialog.dismiss();
          } catch (Exception e) {

          }
        }
      }, 3000);
    }
  }

  /**
   * After a login started from this page, it disables buying if the viewer is the seller,
   * refreshes the service, and then clears the pending operation. If the service has not loaded
   * yet, the operation is simply dropped.
   */
  @Override protected void onResume() {
    super.onResume();
    if (UserManager.getInstance().isLoggedIn()) {
      if (mLoginOp != LOGIN_OP_NONE) {
        //这说明被登录过了
        if (mPresenter.getService() == null) {
          mLoginOp = LOGIN_OP_NONE;
          return;
        }
        if (mPresenter.getService().getShop().getSeller_id() == UserManager.getInstance().getUserId()) {
          mBuyService.setBackgroundResource(R.drawable.buy_service_buy_text_disable_bg);
          mBuyService.setOnClickListener(new EmptyClickListener());
          mBuyService.setText("不能购买自己的服务");
        }
        mPresenter.refreshService();
        // Only a pending favorite carries over, through mShouldFavoriteService; buy, contact and
        // comment-like operations just get the refresh.
        switch (mLoginOp) {
          case LOGIN_OP_FAVORITE:
            mShouldFavoriteService = true;
            break;
        }
        mLoginOp = LOGIN_OP_NONE;
      }
    } else {
      // Not logged in here means any login attempt was abandoned, so the pending operation is
      // cleared.
      mLoginOp = LOGIN_OP_NONE;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes every result on to ShareHelper so share SDKs started from the share dialog receive
    // their callbacks.
    ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Uses the first source that applies: a link Uri's "uuid" query becomes the service code;
   * otherwise a positive service_id in the "extraMap" JSON extra; otherwise the int extra
   * "service_id", which defaults to 0.
   */
  private void getIntentData() {
    Uri data = getIntent().getData();
    if (data != null) {
      mUuid = data.getQueryParameter("uuid");
      mPresenter.setServiceCode(mUuid);
    } else {
      String extraMap = getIntent().getStringExtra("extraMap");
      try {
        if (!StringUtils2.isEmpty(extraMap)) {
          Map retMap = new Gson().fromJson(extraMap, Map.class);
          // Gson reads JSON numbers into a Map as Double, so the value is printed and parsed back:
          // 12 arrives as 12.0 and becomes 12. A missing key prints as "null", parseDouble throws,
          // and the catch falls through to the int extra.
          int serviceId = (int) Double.parseDouble(String.valueOf(retMap.get("service_id")));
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
  }

  /**
   * The right icon opens a new more-menu dialog on each tap.
   */
  private void setTitle() {
    setIcon(1);
    setIconFinishClickListener();
    setLeftText("服务详情");
    setRightIconVisibility(true);
    setRightIconClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        createMoreDialog().show();
      }
    });
  }

  /**
   * Builds a top-right popup with share and report entries; both check that the service is loaded
   * and on sale before acting.
   */
  private Dialog createMoreDialog() {
    final Dialog dialog = new Dialog(this, R.style.dialog);
    dialog.setContentView(R.layout.service_more_dialog);
    dialog.setCanceledOnTouchOutside(true);
    View shareMore = dialog.findViewById(R.id.share_more);
    View reportMore = dialog.findViewById(R.id.report_more);
    Window w = dialog.getWindow();
    // 0xffffff has zero alpha, so the window background is fully transparent.
    w.setBackgroundDrawable(new ColorDrawable(0xffffff));
    w.setWindowAnimations(R.style.servicePopDialogAnim);
    w.setGravity(Gravity.RIGHT | Gravity.TOP);
    WindowManager.LayoutParams lp = w.getAttributes();
    lp.x = 0;
    // 5.0以上需再减去状态栏高度
    if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      // Offset below the title bar, e.g. a bottom of 168 px, minus 20 dp at density 3 (60 px),
      // minus a 72 px status bar, gives 36 px.
      lp.y = mTitleBar.getBottom() - StringUtils2.dpToPx(20.0F) - StringUtils2.getStatusBarHeight(this);
    } else {
      lp.y = mTitleBar.getBottom() - StringUtils2.dpToPx(20.0F);
    }
    // No dimming behind the popup.
    lp.dimAmount = 0f;
    shareMore.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mPresenter.getService() == null) {
          dialog.dismiss();
          return;
        }
        // Only a service in the "onSale" state can be shared; any other state shows a toast.
        if (!"onSale".equals(mPresenter.getService().getState())) {
          UiUtils.showToast(ServiceDetailActivity.this, "无法分享下架服务");
          dialog.dismiss();
        } else {
          dialog.dismiss();
          final ShareDialog shareDialog = new ShareDialog(ServiceDetailActivity.this, true);
          shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
            @Override public void onShare(int shareType) {
              // Share text, link and icon come from the service itself; without them the dialog
              // closes without sharing.
              ShareArgs shareArgs = mPresenter.getService().getShare();
              if (shareArgs == null) {
                shareDialog.dismiss();
                return;
              }
              ShareHelper.share(ServiceDetailActivity.this, shareType, shareArgs.getTitle(),
                  shareArgs.getDesc(), shareArgs.getUrl(), shareArgs.getIcon(),
                  shareArgs.getMessage(), new DialogShareListener(shareDialog));
              shareDialog.dismiss();
            }
          });
          shareDialog.show();
        }
      }
    });
    reportMore.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mPresenter.getService() == null) {
          dialog.dismiss();
          return;
        }
        if (!"onSale".equals(mPresenter.getService().getState())) {
          UiUtils.showToast(ServiceDetailActivity.this, "无法举报下架服务");
          dialog.dismiss();
        } else {
          dialog.dismiss();
          // A new id is made before the report screen opens, so an event from an earlier report
          // can no longer match.
          mReportUUID = UUID.randomUUID().toString();
          ReportActivity.startForResult(ServiceDetailActivity.this, REQUEST_CODE_REPORT,
              "service", mPresenter.getService().getService_id(), mReportUUID);
        }
      }
    });
    return dialog;
  }

  private void initPresenter() {
    mPresenter = new ServiceDetailPresenter(this);
  }

  private void initView() {
    mTitleBar = findViewById(R.id.title_bar);
    initStateView(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mPresenter.loadServiceDetail();
      }
    });
    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Image loading under the page tag pauses while the list is being dragged or is settling,
        // and resumes once it is idle.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
            || newState == RecyclerView.SCROLL_STATE_SETTLING) { //正在滚动
          Picasso.with(ServiceDetailActivity.this).pauseTag(getPicassoTag());
        } else {
          Picasso.with(ServiceDetailActivity.this).resumeTag(getPicassoTag());
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // While the first adapter item is at the top, this passes half of its top offset: height
        // 600 and bottom 400 give -(200)/2 = -100.
        View first = recyclerView.getChildAt(0);
        if (recyclerView.getLayoutManager().getPosition(first) == 0) {
          mAdapter.notifyRateChanged(-(first.getHeight() - first.getBottom()) / 2);
        }
        // Picks the title from the first visible position, checking footer, then honor, then rate;
        // the honor and rate sections are checked only when their positions are positive. With
        // rate 3, honor 8, footer 12, position 5 gives the rate title.
        int position = recyclerView.getLayoutManager().getPosition(first);
        if (position >= mAdapter.getFooterPosition()) {
          setLeftText("服务详情");
        } else if (mAdapter.getHonorPosition() > 0
            && position >= mAdapter.getHonorPosition()) {
          setLeftText("荣誉墙");
        } else if (mAdapter.getRatePosition() > 0 && position >= mAdapter.getRatePosition()) {
          setLeftText("用户评价");
        } else {
          setLeftText("服务详情");
        }
      }
    });
    mBuyService = (TextView) findViewById(R.id.buy_service);
    mFavorite = findViewById(R.id.service_favorite);
    // The button stays unclickable until notifyFavoriteFinish, so only one toggle runs at a time.
    mFavorite.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (UserManager.getInstance().isLoggedIn()) {
          if ("onSale".equals(mPresenter.getService().getState())) {
            mFavorite.setClickable(false);
            mPresenter.toggleFavorite();
          } else {
            UiUtils.showToast(ServiceDetailActivity.this, "无法收藏下架服务");
          }
        } else {
          mLoginOp = LOGIN_OP_FAVORITE;
          StringUtils2.startLogin(ServiceDetailActivity.this);
        }
      }
    });
    mFavoriteText = (TextView) findViewById(R.id.service_favorite_text);
    mFavoriteIcon = (ImageView) findViewById(R.id.service_favorite_icon);
    // This listener is replaced by an empty one in bindData when the viewer owns the service or it
    // is off sale.
    mBuyService.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (!UserManager.getInstance().isLoggedIn()) {
          mLoginOp = LOGIN_OP_BUY;
          StringUtils2.startLogin(ServiceDetailActivity.this);
        } else {
          BuyServiceActivity.startForResult(ServiceDetailActivity.this, mPresenter.getService(),
              mPresenter.getQuantity(), REQUEST_CODE_BUY_SERVICE);
        }
      }
    });
    mServiceShop = findViewById(R.id.service_shop);
    mServiceShop.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        UserInfoActivity.start(ServiceDetailActivity.this, mPresenter.getService().getShop().getShop_id());
      }
    });
    mServiceExpired = findViewById(R.id.service_expired);

    mContactSeller = findViewById(R.id.contact_seller);
  }

  /**
   * Records a comment-like login; after login, onResume only refreshes the service for it.
   */
  public void goToLoginWhenLikeComment() {
    mLoginOp = LOGIN_OP_LIKE_COMMENT;
    StringUtils2.startLogin(ServiceDetailActivity.this);
  }

  /**
   * Builds a new adapter and layout manager on each call, then applies the bottom-bar state.
   */
  @Override public void bindData(final com.evrolio.android.network.result.Service service, int service_mode) {
    mAdapter = new ServiceDetailAdapter(mPresenter, service_mode,ServiceDetailActivity.this);
    mAdapter.setService(service);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setAdapter(mAdapter);
    bindData(service);
  }

  /**
   * Re-broadcasts each comment's like state so every subscriber, this page included, matches the
   * fresh data, then runs any favorite that was waiting for the login.
   */
  @Override public void refreshData(com.evrolio.android.network.result.Service service) {
    mAdapter.setService(service);
    notifyFavorite(service.is_favorite());
    if (service.getRate() != null && service.getRate().getList() != null) {
      if (service.getRate().getList().size() > 0) {
        for (Comment comment : service.getRate().getList()) {
          EventBus.getDefault().post(
              new CommentFavorite(comment.getRate_id(), comment.is_voted(), comment.getVote_num()));
        }
      }
    }
    if (mShouldFavoriteService) {
      mShouldFavoriteService = false;
      if (!service.is_favorite()) {
        mPresenter.toggleFavorite();
      }
    }
  }

  /**
   * The contact listener keeps the service passed in here, so seller checks use that object and
   * not later refreshes.
   */
  private void bindData(final com.evrolio.android.network.result.Service service) {

    mContactSeller.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!UserManager.getInstance().isLoggedIn()) {
          mLoginOp = LOGIN_OP_COUNSEL;
          StringUtils2.startLogin(ServiceDetailActivity.this);
        } else {
          if (UserManager.getInstance().getUserId() == service.getShop().getSeller_id()) {
            UiUtils.showToast(ServiceDetailActivity.this, "无法自言自语哦~");
          } else {
            NimLoginManager.getInstance()
                .openChatById(ServiceDetailActivity.this, service.getShop().getSeller_id());
          }
        }
      }
    });

    // Own service: buying is disabled with a grey label.
    if (service.getShop().getSeller_id() == UserManager.getInstance().getUserId()) {
      mBuyService.setBackgroundResource(R.drawable.buy_service_buy_text_disable_bg);
      mBuyService.setOnClickListener(new EmptyClickListener());
      mBuyService.setText("不能购买自己的服务");
    }
    // Runs after the own-service check, so an off-sale service shows the off-sale label even for
    // its seller.
    if ("myOff".equals(service.getState()) || "sysOff".equals(service.getState())) {
      mBuyService.setBackground(new ColorDrawable(0xffd7d7d7));
      mBuyService.setOnClickListener(new EmptyClickListener());
      mBuyService.setText("已下架");
    }
    notifyFavorite(service.is_favorite());
    // 预加载分享图标
    if (mPresenter.getService().getShare() != null) {
      if (!StringUtils2.isEmpty(mPresenter.getService().getShare().getIcon())) {
        Picasso.with(this).load(mPresenter.getService().getShare().getIcon()).fetch();
      }
    }
  }




  /**
   * Re-enables the favorite button that was locked when the toggle began.
   */
  @Override public void notifyFavoriteFinish() {
    mFavorite.setClickable(true);
  }

  @Override public void notifyBuyTooMuch() {
    UiUtils.showToast(this, "数量超过范围~");
  }

  @Override public void notifyBuySumTooMuch() {
    UiUtils.showToast(this, "订单金额超过限制");
  }

  @Override public void notifyFavorite(boolean is_favorite) {
    if (is_favorite) {
      mFavoriteIcon.setImageResource(R.drawable.service_detail_favorite_service_icon_clicked);
      mFavoriteText.setText("已收藏");
    } else {
      mFavoriteIcon.setImageResource(R.drawable.service_detail_favorite_service_icon);
      mFavoriteText.setText("收藏");
    }
  }

  /**
   * The overlay takes every tap so the page beneath can't be used, and the more-menu icon is
   * hidden.
   */
  @Override public void showServiceExpired() {
    mServiceExpired.setVisibility(View.VISIBLE);
    mServiceExpired.setOnClickListener(new EmptyClickListener());
    setRightIconVisibility(false);
  }

  @Override public void showLoading() {
    LoadingManager.getInstance().show(this);
  }

  @Override public void dismissLoading() {
    LoadingManager.getInstance().dismiss(this);
  }

  @Override public void showToast(int resid) {
    UiUtils.showToast(this, resid);
  }

  @Override public BaseActivity getBaseActivity() {
    return this;
  }

  /**
   * One tag for all of this page's image requests, used to pause, resume and cancel them together.
   */
  private final Object mPicassoTag = new Object();

  public Object getPicassoTag() {
    return mPicassoTag;
  }

  /**
   * Resumes tagged image loading when the page becomes visible, undoing the pause from onStop.
   */
  @Override protected void onStart() {
    super.onStart();
    Picasso.with(this).resumeTag(mPicassoTag);
  }

  @Override protected void onStop() {
    Picasso.with(this).pauseTag(mPicassoTag);
    super.onStop();
  }

  @Override public void showPageLoading() {
    super.showPageLoading();
  }

  @Override public void showPageSuccess() {
    super.showPageSuccess();
  }

  @Override public void showPageFail() {
    super.showPageFail();
  }

  /**
   * Weibo share callbacks only write a debug log.
   */
  @Override public void onWbShareSuccess() {
    Logger.debug("tag","tag");
  }

  @Override public void onWbShareCancel() {
    Logger.debug("tag","tag");
  }

  @Override public void onWbShareFail() {
    Logger.debug("tag","tag");
  }
}
