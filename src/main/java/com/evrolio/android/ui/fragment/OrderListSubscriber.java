/*
 * Receives one page of sold orders for OrderListFragment2 and, after the base page subscriber has
 * handled it, writes it into the fragment's orders and adapter. A first page replaces the list and
 * shows the empty view when nothing came back; later pages are appended.
 */
package com.evrolio.android.ui.fragment;

import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

class OrderListSubscriber extends MultiPageManager.FragmentMultiPageSubscriber<Order> {

    final OrderListFragment2 fragment;

    OrderListSubscriber(OrderListFragment2 fragment, MultiPageManager manager, BaseLoadingFragment loadingFragment, boolean isFirstRequest) {
        manager.super(loadingFragment, isFirstRequest);
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable e) {
        // After a login-triggered reload, the error is passed on as IgnoreException instead of the
        // real one, and the flag is cleared so only one error is treated this way.
        if (fragment.loginChanged) {
            super.onError(new IgnoreException());
            fragment.loginChanged = false;
        } else {
            super.onError(e);
        }
    }

    @Override
    public void onNext(BaseResult<List<Order>> orderWrapper) {
        super.onNext(orderWrapper);
        if (isFirstPage) {
            // The returned list object itself becomes fragment.orders, so later pages append into
            // it; the append branch relies on a first page having set it.
            fragment.orders = orderWrapper.getData();
            if (ListUtils.isEmpty(fragment.orders)) {
                fragment.showState(fragment.emptyRefresh);
            }
        } else {
            fragment.orders.addAll(orderWrapper.getData());
        }
        // The adapter is null-checked and given the whole list each time.
        if (fragment.orderAdapter != null) {
            fragment.orderAdapter.setOrders(fragment.orders);
        }
    }
}
