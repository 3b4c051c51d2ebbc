/*
 * Hands each page of shop search results to SearchUserFragment after the base subscriber has
 * processed it. The first page replaces shops, scrolls the list to the top and shows or hides the
 * no-result layout. Later pages are appended, and the adapter is given the grown list.
 */
package com.evrolio.android.ui.fragment;

import android.view.View;

import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.ui.util.ListUtils;

class SearchUserSubscriber extends NewMultiPageManager.FragmentMultiPageSubscriber<Shop> {

    final SearchUserFragment fragment;

    SearchUserSubscriber(SearchUserFragment fragment, NewMultiPageManager manager, BaseLoadingFragment loadingFragment, boolean isFirstRequest) {
        manager.super(loadingFragment, isFirstRequest);
        this.fragment = fragment;
    }

    @Override
    public void onNext(BaseResult<? extends BaseMultiPageResult<Shop>> shopWrapper) {
        super.onNext(shopWrapper);
        if (isFirstPage) {
            // The page's own list object is kept, so later pages append into it; the append branch
            // relies on a first page having set it.
            fragment.shops = shopWrapper.getData().getList();
            fragment.shopAdapter.setShops(fragment.shops);
            fragment.searchResultList.setSelection(0);
            if (ListUtils.isEmpty(shopWrapper.getData().getList())) {
                fragment.noResultLayout.setVisibility(View.VISIBLE);
            } else {
                fragment.noResultLayout.setVisibility(View.GONE);
            }
        } else {
            fragment.shops.addAll(shopWrapper.getData().getList());
            fragment.shopAdapter.setShops(fragment.shops);
        }
    }
}
