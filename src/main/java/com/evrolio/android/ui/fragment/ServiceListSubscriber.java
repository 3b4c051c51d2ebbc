/*
 * Takes one page of a shop's services and writes it into the fields of the UserServiceFragment
 * that owns it. A first page replaces the list and shows or hides the empty view and top divider
 * together; a later page is appended to the current list and the adapter is given the list again.
 * super.onNext runs first, so the multi-page manager handles the page before the fragment is
 * updated.
 */
package com.evrolio.android.ui.fragment;

import android.view.View;

import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.util.ListUtils;

class ServiceListSubscriber extends NewMultiPageManager.FragmentMultiPageSubscriber<Service> {
    final UserServiceFragment userServiceFragment;

    ServiceListSubscriber(UserServiceFragment userServiceFragment, NewMultiPageManager multiPageManager, BaseLoadingFragment baseLoadingFragment, boolean isFirstPage) {
        // FragmentMultiPageSubscriber is an inner class of NewMultiPageManager, so the qualified
        // super call makes multiPageManager its enclosing instance.
        multiPageManager.super(baseLoadingFragment, isFirstPage);
        this.userServiceFragment = userServiceFragment;
    }

    @Override
    public void onNext(BaseResult<? extends BaseMultiPageResult<Service>> t) {
        super.onNext(t);
        if (isFirstPage) {
            userServiceFragment.services = t.getData().getList();
            userServiceFragment.adapter.setServices(userServiceFragment.services);

            // An empty first page shows both the empty view and the divider, and a non-empty one
            // hides both; handleFirstPageSuccess later copies this visibility to the divider.
            if (ListUtils.isEmpty(userServiceFragment.services)) {
                userServiceFragment.emptyView.setVisibility(View.VISIBLE);
                userServiceFragment.topDivider.setVisibility(View.VISIBLE);
            } else {
                userServiceFragment.emptyView.setVisibility(View.GONE);
                userServiceFragment.topDivider.setVisibility(View.GONE);
            }
        } else {
            // Appending needs services to hold the list set by the first page; that same list
            // grows and is passed to the adapter again.
            userServiceFragment.services.addAll(t.getData().getList());
            userServiceFragment.adapter.setServices(userServiceFragment.services);
        }
    }
}
