/*
 * Renders a shop's four verification cells: Zhima real-name, company, deposit and Weibo. bind
 * reads the shop's ShopVerifyInfo, sets each cell's status text and replaces or clears each cell's
 * click handler, so a recycled row keeps no handler from a previous shop. Verified Zhima, company
 * and Weibo cells open detail screens. Unverified company and Weibo cells, and the deposit cell
 * whether paid or not, call back to the listener passed to bind only when the logged-in user id
 * equals the shop's seller id.
 */
package com.evrolio.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.network.result.ShopVerifyInfo;
import com.evrolio.android.ui.activity.ShopZhimaVerifiedActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.android.util.StringUtils2;

/**
 * 店铺的认证栏
 */

public class ShopVerifyViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set by the constructor; the click handlers in bind call the listener argument given to bind,
     * not this field.
     */
    private ShopVerifyListener listener;

    private View zhimaContainer;
    private TextView zhimaState;

    private View companyContainer;
    private TextView companyState;

    private View depositContainer;
    private TextView depositState;

    private View weiboContainer;
    private TextView weiboState;

    public ShopVerifyViewHolder(View itemView, ShopVerifyListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        zhimaContainer = itemView.findViewById(R.id.zhima_verify_container);
        zhimaState = (TextView) itemView.findViewById(R.id.zhima_verify_state);

        companyContainer = itemView.findViewById(R.id.company_verify_container);
        companyState = (TextView) itemView.findViewById(R.id.company_verify_state);

        depositContainer = itemView.findViewById(R.id.deposit_verify_container);
        depositState = (TextView) itemView.findViewById(R.id.deposit_verify_state);

        weiboContainer = itemView.findViewById(R.id.weibo_verify_container);
        weiboState = (TextView) itemView.findViewById(R.id.weibo_verify_state);
    }

    /**
     * shop.getVerify() must not be null. Each cell's text and click handler are set again on every
     * bind because holders are reused for other shops.
     */
    public void bind(int position, Shop shop, final ShopVerifyListener listener) {
        final ShopVerifyInfo verifyInfo = shop.getVerify();
        if (verifyInfo.isTruename()) {
            zhimaState.setText("已认证");
            zhimaContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopZhimaVerifiedActivity.start(v.getContext());
                }
            });
        } else {
            zhimaState.setText("未认证");
            // Cleared so a handler left from a previously bound verified shop cannot fire.
            zhimaContainer.setOnClickListener(null);
        }
        if (verifyInfo.isCompany()) {
            companyState.setText("已认证");
            companyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(v.getContext(), verifyInfo.getCompany_open_url());
                }
            });
        } else {
            companyState.setText("未认证");
            companyContainer.setOnClickListener(null);
            // Only the shop owner gets a tap target to start company verification; other viewers
            // see a cell that ignores taps.
            if (UserManager.getInstance().getUserId() == shop.getSeller_id()) {
                companyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCompanyClick();
                    }
                });
            }
        }
        // Cleared before both branches, so a viewer who is not the owner gets no handler whether
        // or not a deposit exists.
        depositContainer.setOnClickListener(null);
        if (verifyInfo.hasDeposit()) {
            // A paid deposit shows a ￥ sign followed by the amount formatted by StringUtils2; the
            // owner can still tap it and reaches the same callback as in the unpaid case.
            depositState.setText("￥" + StringUtils2.formatAmount(verifyInfo.getDeposit()));
            if (UserManager.getInstance().getUserId() == shop.getSeller_id()) {
                depositContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDepositClick();
                    }
                });
            }
        } else {
            depositState.setText("未缴纳");
            if (UserManager.getInstance().getUserId() == shop.getSeller_id()) {
                depositContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDepositClick();
                    }
                });
            }
        }
        if (verifyInfo.isWeibo()) {
            weiboState.setText("已认证");
            weiboContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(v.getContext(), verifyInfo.getWeibo_open_url());
                }
            });
        } else {
            weiboState.setText("未认证");
            weiboContainer.setOnClickListener(null);
            // Same owner check as the company cell, here leading to the Weibo callback.
            if (UserManager.getInstance().getUserId() == shop.getSeller_id()) {
                weiboContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onWeiboClick();
                    }
                });
            }
        }
    }

    /**
     * Callbacks for the owner's taps on unverified or deposit cells, supplied by whoever
     * constructs or binds the holder.
     */
    public interface ShopVerifyListener {
        void onDepositClick();

        void onCompanyClick();

        void onWeiboClick();
    }

}
