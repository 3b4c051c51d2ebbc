/*
 * Serves the five tabs of the order list, each an OrderListFragment2 built with its own status key
 * and cached in a field. setLoading refreshes a tab's fragment when it exists, and otherwise
 * stores the tab in pendingPosition so that getItem marks the new fragment to load when it is
 * built. instantiateItem writes back whatever fragment the FragmentManager returns, so the fields
 * stay in step with the fragments actually shown.
 */
package com.evrolio.android.ui.adapter.pager;

import com.evrolio.android.ui.fragment.OrderListFragment2;

/**
 * 我的订单列表的页面适配器
 */

public class OrderPagerAdapter2 extends android.support.v4.app.FragmentPagerAdapter {
    /**
     * Package-private fields, one per tab, assigned in getItem and in instantiateItem.
     */
    OrderListFragment2 allFragment;
    OrderListFragment2 waitPayFragment;
    OrderListFragment2 waitReceiveFragment;
    OrderListFragment2 inProcessFragment;
    OrderListFragment2 finishFragment;

    public OrderPagerAdapter2(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    //注意用这个变量解决在fragment还没创建好的时候需要设置加载效果的问题
    public int pendingPosition = -1;

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Each branch creates its fragment at most once, and pendingPosition is read only at that
        // moment; for example, after setLoading(2, true) with tab 2 not yet built, getItem(2)
        // creates the waitReceive list and calls markNeedLoad on it.
        if (position == 0) {
            if (allFragment == null) {
                allFragment = OrderListFragment2.newInstance("all");
                if (pendingPosition == position) {
                    allFragment.markNeedLoad();
                }
            }
            return allFragment;
        } else if (position == 1) {
            if (waitPayFragment == null) {
                waitPayFragment = OrderListFragment2.newInstance("waitPay");
                if (pendingPosition == position) {
                    waitPayFragment.markNeedLoad();
                }
            }
            return waitPayFragment;
        } else if (position == 2) {
            if (waitReceiveFragment == null) {
                waitReceiveFragment = OrderListFragment2.newInstance("waitReceive");
                if (pendingPosition == position) {
                    waitReceiveFragment.markNeedLoad();
                }
            }
            return waitReceiveFragment;
        } else if (position == 3) {
            if (inProcessFragment == null) {
                inProcessFragment = OrderListFragment2.newInstance("inProcess");
                if (pendingPosition == position) {
                    inProcessFragment.markNeedLoad();
                }
            }
            return inProcessFragment;
        } else {
            if (finishFragment == null) {
                finishFragment = OrderListFragment2.newInstance("finish");
                if (pendingPosition == position) {
                    finishFragment.markNeedLoad();
                }
            }
            return finishFragment;
        }
    }

    /**
     * Refreshes the list at this position if it exists. Otherwise it records the position so
     * getItem(int) marks the new fragment to load. Only one pending position is kept, so a later call
     * for another unbuilt page replaces it.
     */
    public void setLoading(int position, boolean needLoad) {
        if (position == 0) {
            if (allFragment != null) {
                // needLoad is passed straight to refresh; it is not used in the pending path,
                // where markNeedLoad takes no flag.
                allFragment.refresh(needLoad);
            } else {
                pendingPosition = position;
            }
        } else if (position == 1) {
            if (waitPayFragment != null) {
                waitPayFragment.refresh(needLoad);
            } else {
                pendingPosition = position;
            }
        } else if (position == 2) {
            if (waitReceiveFragment != null) {
                waitReceiveFragment.refresh(needLoad);
            } else {
                pendingPosition = position;
            }
        } else if (position == 3) {
            if (inProcessFragment != null) {
                inProcessFragment.refresh(needLoad);
            } else {
                pendingPosition = position;
            }
        } else {
            if (finishFragment != null) {
                finishFragment.refresh(needLoad);
            } else {
                pendingPosition = position;
            }
        }
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        // After a restore the manager reattaches existing fragments without calling getItem(int),
        // so the fields are taken from whatever fragment is returned here.
        OrderListFragment2 fragment = (OrderListFragment2) super.instantiateItem(container, position);
        // This fragment replaces the field even if getItem had already set one, so later
        // setLoading calls reach the fragment that is attached.
        if (position == 0) {
            allFragment = fragment;
        } else if (position == 1) {
            waitPayFragment = fragment;
        } else if (position == 2) {
            waitReceiveFragment = fragment;
        } else if (position == 3) {
            inProcessFragment = fragment;
        } else {
            finishFragment = fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with the branches in getItem(int): positions 0 to 3 have their own lists and 4
        // takes the final branch.
        return 5;
    }
}
