/*
 * Displays a buyer's statistics and four verification rows with their click targets. Data arrives
 * either through the arguments written by newInstance or through setStats, and bindVerifyInfo
 * writes the texts and listeners from both objects. Verified rows open a detail page. Unverified
 * rows, and the deposit row in both states, start an activity for a result only when isOwn is
 * true. onActivityResult updates the deposit row for request code 274 and the Weibo row for 275
 * from the returned extras.
 */
package com.evrolio.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.BuyerStats;
import com.evrolio.android.network.result.ShopVerifyInfo;
import com.evrolio.android.ui.activity.DepositActivity;
import com.evrolio.android.ui.activity.ShopZhimaVerifiedActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyCompanyActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.android.util.StringUtils2;

public class BuyerStatsFragment extends BaseLoadingFragment {

  private View zhimaVerifyContainer;
  private TextView zhimaVerifyState;
  private View companyVerifyContainer;
  private TextView companyVerifyState;
  private View depositVerifyContainer;
  private TextView depositVerifyState;
  private View weiboVerifyContainer;
  private TextView weiboVerifyState;
  private TextView buyerCredit;
  private TextView successDeal;
  private TextView buyerDispute;

  private BuyerStats buyerStats;
  private ShopVerifyInfo shopVerifyInfo;
  private boolean isOwn;

  /**
   * A null argument is simply left out of the bundle, so readArguments then reads null and skips
   * binding.
   */
  public static BuyerStatsFragment newInstance(BuyerStats buyerStats, ShopVerifyInfo shopVerifyInfo,
                                               boolean isSelf) {
    Bundle bundle = new Bundle();
    if (buyerStats != null) {
      bundle.putParcelable("buyer_stats", buyerStats);
    }
    if (shopVerifyInfo != null) {
      bundle.putParcelable("shop_verify", shopVerifyInfo);
    }
    bundle.putBoolean("is_own", isSelf);
    BuyerStatsFragment buyerStatsFragment = new BuyerStatsFragment();
    buyerStatsFragment.setArguments(bundle);
    return buyerStatsFragment;
  }

  /**
   * The onCreate call runs before the views exist, so it only fills the fields. The onCreateView
   * call, made after initViews, performs the binding.
   */
  private void readArguments() {
    if (getArguments() != null) {
      buyerStats = getArguments().getParcelable("buyer_stats");
      shopVerifyInfo = getArguments().getParcelable("shop_verify");
      isOwn = getArguments().getBoolean("is_own");
    }
    // Binds only when both objects are present and the views have been found. Otherwise the views
    // keep their layout defaults until setStats supplies data.
    if (buyerStats != null && shopVerifyInfo != null && zhimaVerifyContainer != null) {
      bindVerifyInfo();
    }
  }

  /**
   * Requires non-null buyerStats and shopVerifyInfo and views already found by initViews, because
   * each branch dereferences them directly.
   */
  private void bindVerifyInfo() {
    //芝麻认证
    if (shopVerifyInfo.isTruename()) {
      zhimaVerifyState.setText("已认证");
      zhimaVerifyContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ShopZhimaVerifiedActivity.start(v.getContext());
        }
      });
    } else {
      zhimaVerifyState.setText("未认证");
      // The unverified row gets no listener at all, for the owner as well, unlike the company and
      // Weibo rows.
      zhimaVerifyContainer.setOnClickListener(null);
    }
    //工商营业执照认证
    if (shopVerifyInfo.isCompany()) {
      companyVerifyState.setText("已认证");
      companyVerifyContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          WebActivity.start(getActivity(), shopVerifyInfo.getCompany_open_url());
        }
      });
    } else {
      companyVerifyState.setText("未认证");
      companyVerifyContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isOwn) {
            Intent intent = new Intent(getActivity(), VerifyCompanyActivity.class);
            // Request code 273 has no branch in onActivityResult, so the company row keeps its
            // text after this activity returns.
            startActivityForResult(intent, 273);
          }
        }
      });
    }
    //保证金认证
    if (shopVerifyInfo.hasDeposit()) {
      // The deposit amount is formatted as a decimal and prefixed with the yen sign.
      depositVerifyState.setText("￥" + StringUtils2.formatDecimal(shopVerifyInfo.getDeposit()));
      depositVerifyContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isOwn) {
            Intent intent = new Intent(getActivity(), DepositActivity.class);
            startActivityForResult(intent, 274);
          }
        }
      });
    } else {
      depositVerifyState.setText("未缴纳");
      // The listener has the same target and code 274 as the paid branch, so the owner reaches
      // DepositActivity from this row in both states.
      depositVerifyContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isOwn) {
            Intent intent = new Intent(getActivity(), DepositActivity.class);
            startActivityForResult(intent, 274);
          }
        }
      });
    }
    //微博认证
    if (shopVerifyInfo.isWeibo()) {
      weiboVerifyState.setText("已认证");
      weiboVerifyContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          WebActivity.start(getActivity(), shopVerifyInfo.getWeibo_open_url());
        }
      });
    } else {
      weiboVerifyState.setText("未认证");
      weiboVerifyContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isOwn) {
            Intent intent = new Intent(getActivity(), VerifyCenterActivity.class);
            startActivityForResult(intent, 275);
          }
        }
      });
    }
    //买家信息
    buyerCredit.setText(StringUtils2.formatScore((double) buyerStats.getRate_score()));
    successDeal.setText(String.valueOf(buyerStats.getFinish_order_num()));
    buyerDispute.setText(StringUtils2.formatDecimal((double) buyerStats.getOrder_dispute_ratio()));
  }

  private void initViews(View view) {
    zhimaVerifyContainer = view.findViewById(R.id.zhima_verify_container);
    zhimaVerifyState = (TextView) view.findViewById(R.id.zhima_verify_state);
    companyVerifyContainer = view.findViewById(R.id.company_verify_container);
    companyVerifyState = (TextView) view.findViewById(R.id.company_verify_state);
    depositVerifyContainer = view.findViewById(R.id.deposit_verify_container);
    depositVerifyState = (TextView) view.findViewById(R.id.deposit_verify_state);
    weiboVerifyContainer = view.findViewById(R.id.weibo_verify_container);
    weiboVerifyState = (TextView) view.findViewById(R.id.weibo_verify_state);
    buyerCredit = (TextView) view.findViewById(R.id.buyer_credit);
    successDeal = (TextView) view.findViewById(R.id.success_deal);
    buyerDispute = (TextView) view.findViewById(R.id.buyer_dispute);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_buyer_info_buy_info, container, false);
    initViews(view);
    readArguments();
    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A return without an Intent, such as a cancel, carries no extras, so nothing changes.
    if (data == null) {
      return;
    }
    if (requestCode == 274) {
      //缴纳保证金页面返回
      double deposit = data.getDoubleExtra("deposit", (shopVerifyInfo != null) ? shopVerifyInfo.getDeposit() : 0);
      if (shopVerifyInfo != null) {
        shopVerifyInfo.setDeposit(deposit);
        // In the paid case only the text changes, and the listener already on the row stays in
        // place.
        if (shopVerifyInfo.hasDeposit()) {
          depositVerifyState.setText("￥" + StringUtils2.formatDecimal(shopVerifyInfo.getDeposit()));
        } else {
          depositVerifyState.setText("未缴纳");
          // The row is re-bound to DepositActivity with code 274, matching what bindVerifyInfo
          // sets for an unpaid deposit.
          depositVerifyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (isOwn) {
                Intent intent = new Intent(getActivity(), DepositActivity.class);
                startActivityForResult(intent, 274);
              }
            }
          });
        }
      }
    } else if (requestCode == 275) {
      //微博认证返回
      boolean weiboVerified = data.getBooleanExtra("weibo_verified", false);
      if (shopVerifyInfo != null) {
        // Stores the flag as 1 or 0, then reads it back through isWeibo so the row follows the
        // model.
        shopVerifyInfo.setWeibo(weiboVerified ? 1 : 0);
        if (shopVerifyInfo.isWeibo()) {
          weiboVerifyState.setText("已认证");
          // The same listeners as in bindVerifyInfo are re-attached, so the row behaves as if it
          // had been freshly bound.
          weiboVerifyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              WebActivity.start(getActivity(), shopVerifyInfo.getWeibo_open_url());
            }
          });
        } else {
          weiboVerifyState.setText("未认证");
          weiboVerifyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (isOwn) {
                Intent intent = new Intent(getActivity(), VerifyCenterActivity.class);
                startActivityForResult(intent, 275);
              }
            }
          });
        }
      }
    }
  }

  /**
   * Replaces all three values and rebinds at once, so it needs the views from onCreateView and
   * non-null data.
   */
  public void setStats(BuyerStats buyerStats, ShopVerifyInfo shopVerifyInfo, boolean isMe) {
    this.buyerStats = buyerStats;
    this.shopVerifyInfo = shopVerifyInfo;
    this.isOwn = isMe;
    bindVerifyInfo();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    readArguments();
  }
}
