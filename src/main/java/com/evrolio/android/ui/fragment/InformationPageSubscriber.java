/*
 * Handles the response for one page of the information list and writes it straight into
 * InformationListFragment's package-private fields. A first page replaces the list, applies any
 * pending move-to-top and toggles the empty view. Later pages are appended, and the adapter is
 * refreshed.
 */
package com.evrolio.android.ui.fragment;

import android.view.View;

import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FenjieInformation;

class InformationPageSubscriber extends NewMultiPageManager.FragmentMultiPageSubscriber<FenjieInformation> {

    final InformationListFragment listFragment;

    InformationPageSubscriber(InformationListFragment listFragment, NewMultiPageManager pageManager, BaseLoadingFragment baseLoadingActivity, boolean isFirstPage) {
        // FragmentMultiPageSubscriber is an inner class of NewMultiPageManager, so its constructor
        // needs the enclosing pageManager instance.
        pageManager.super(baseLoadingActivity, isFirstPage);
        this.listFragment = listFragment;
    }

    @Override
    public void onNext(BaseResult<? extends BaseMultiPageResult<FenjieInformation>> result) {
        super.onNext(result);
        if (isFirstPage) {
            // Replaces any earlier list, including one supplied through setInformations.
            listFragment.informations = result.getData().getList();
            if (listFragment.pendingMoveToTop) {
                listFragment.moveTargetToTop();
                listFragment.pendingMoveToTop = false;
            }
            listFragment.adapter.setInformations(listFragment.informations);
            if (result.getData().getList().size() == 0) {
                listFragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                listFragment.emptyView.setVisibility(View.GONE);
            }
        } else {
            // Mutates the fragment's current list in place; the empty view is left as the first
            // page set it.
            listFragment.informations.addAll(result.getData().getList());
            listFragment.adapter.setInformations(listFragment.informations);
        }
    }

}
