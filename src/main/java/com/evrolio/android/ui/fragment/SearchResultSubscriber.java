/*
 * Applies each page of a service search response to SearchResultFragment's package-private list,
 * adapter and views, after the paging superclass has handled it. The first page replaces the list,
 * scrolls to the top and toggles the no-result view; later pages append to the stored list and
 * rebind the adapter.
 */
package com.evrolio.android.ui.fragment;

import android.view.View;

import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.util.ListUtils;

class SearchResultSubscriber extends NewMultiPageManager.FragmentMultiPageSubscriber<Service> {
    final SearchResultFragment fragment;

    SearchResultSubscriber(SearchResultFragment fragment, NewMultiPageManager pageManager, BaseLoadingFragment loadingFragment, boolean isFirstPage) {
        // The superclass is an inner class of NewMultiPageManager, so pageManager.super(...)
        // supplies its enclosing instance.
        pageManager.super(loadingFragment, isFirstPage);
        this.fragment = fragment;
    }

    @Override
    public void onNext(BaseResult<? extends BaseMultiPageResult<Service>> result) {
        super.onNext(result);
        if (isFirstPage) {
            fragment.services = result.getData().getList();
            fragment.adapter.setServices(fragment.services);
            fragment.listView.setSelection(0);
            if (ListUtils.isEmpty(result.getData().getList())) {
                fragment.noResultView.setVisibility(View.VISIBLE);
            } else {
                fragment.noResultView.setVisibility(View.GONE);
            }
        } else {
            // Appends into the list object received with the first page, so that list must support
            // addAll and the first page must have arrived before.
            fragment.services.addAll(result.getData().getList());
            fragment.adapter.setServices(fragment.services);
        }
    }
}
