/*
 * Shows a shop's details in a RecyclerView through ShopInfoAdapter, and launches verification
 * screens when the adapter calls actionListener. The shop is read from the "shop_info" argument in
 * onCreate(Bundle) and again in onCreateView, then bound to the adapter in
 * onActivityCreated(Bundle), once the adapter exists. Results from the deposit and Weibo screens
 * change the shop's verify data in place and bind it again. setShop also writes the shop back into
 * the arguments, so a later read of the arguments returns the new shop.
 */
package com.evrolio.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.ui.activity.DepositActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyCompanyActivity;
import com.evrolio.android.ui.adapter2.ShopInfoAdapter;
import com.evrolio.android.ui.viewholder.ShopVerifyViewHolder;

public class UserDataFragment extends BaseLoadingFragment {
    private RecyclerView recyclerView;
    private Shop shop;
    private ShopInfoAdapter adapter;
    /**
     * Request codes 273, 274 and 275 tie each launched screen to its branch in onActivityResult.
     */
    private ShopVerifyViewHolder.ShopVerifyListener actionListener = new ShopVerifyViewHolder.ShopVerifyListener() {
        @Override
        public void onCompanyClick() {
            Intent intent = new Intent(UserDataFragment.this.getContext(), VerifyCompanyActivity.class);
            UserDataFragment.this.startActivityForResult(intent, 273);
        }

        @Override
        public void onDepositClick() {
            Intent intent = new Intent(UserDataFragment.this.getContext(), DepositActivity.class);
            UserDataFragment.this.startActivityForResult(intent, 274);
        }

        @Override
        public void onWeiboClick() {
            Intent intent = new Intent(UserDataFragment.this.getContext(), VerifyCenterActivity.class);
            UserDataFragment.this.startActivityForResult(intent, 275);
        }
    };

    public static UserDataFragment newInstance(Shop shop) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("shop_info", shop);
        UserDataFragment fragment = new UserDataFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments, shop keeps its value; with arguments but no "shop_info" entry, it becomes
     * null.
     */
    private void loadShop() {
        if (getArguments() != null) {
            shop = getArguments().getParcelable("shop_info");
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ShopInfoAdapter(actionListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read again here, so a recreated view uses the shop that setShop last
        // stored.
        loadShop();
        View view = inflater.inflate(R.layout.fragment_user_info_user_data, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is dropped before the request code is checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // The company screen's result changes nothing here.
            case 273:
                break;
            case 274:
                // The default is the current deposit, so a result without a "deposit" extra leaves
                // it unchanged; with no shop the default is 0 and nothing is stored.
                double deposit = data.getDoubleExtra("deposit", shop != null ? shop.getVerify().getDeposit() : 0);
                if (shop != null) {
                    shop.getVerify().setDeposit(deposit);
                    adapter.setShop(shop);
                }
                break;
            case 275:
                // A missing extra counts as not verified; true is stored as 1 and false as 0.
                boolean bindedWeibo = data.getBooleanExtra("weibo_verified", false);
                if (shop != null) {
                    shop.getVerify().setWeibo(bindedWeibo ? 1 : 0);
                    adapter.setShop(shop);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs non-null arguments, which newInstance sets, and an adapter, which exists only after
     * onCreateView.
     */
    public void setShop(Shop shop) {
        this.shop = shop;
        getArguments().putParcelable("shop_info", shop);
        adapter.setShop(this.shop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadShop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the adapter is already built here.
        if (shop != null) {
            adapter.setShop(shop);
        }
    }
}
