/*
 * Drives page-by-page loading for a list screen. getData sends a request through the
 * MultiPageInvoker, and one of the two inner subscriber classes receives the response and updates
 * the paging state. Because the subscribers are inner classes, they write the enclosing manager's
 * mIsRequest, mIsRequestFirstPage, mPage and mIsLast directly, so they must be created through a
 * manager instance. canRequestLastPage reads that same state to decide whether another page may be
 * requested. A first-page call resets the counter to 2 and cancels any pending next-page request,
 * and each successful later page advances the counter by one.
 */
package com.evrolio.android.network.multipage;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.fragment.BaseLoadingFragment;

import rx.Subscription;

import java.util.List;

/**
 * 处理分页事务
 */
public class MultiPageManager {

    public static final int FIRST_PAGE = 1;
    /**
     * A response with at least this many items counts as a full page, so more may follow; anything
     * shorter marks the list as ended.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * canRequestLastPage allows a request only while lastCount is below this value, that is 0 to
     * 4.
     */
    private static final int NEXT_PAGE_SLOP = 5;
    private boolean mIsLast;
    private boolean mIsRequest;
    /**
     * Next page to request: reset to 2 by every first-page load and incremented only by a
     * successful non-first-page onNext.
     */
    private int mPage = 2;//分页开始
    /**
     * True while a first-page request is pending; getData ignores all calls until onError or a
     * first-page onNext clears it.
     */
    private boolean mIsRequestFirstPage = false;
    /**
     * Subscription of the latest next-page request, kept so that a first-page reload can
     * unsubscribe it.
     */
    private Subscription mNext;
    private MultiPageInvoker mInvoker;

    /**
     * 分页内容可调用的方法接口
     */
    public interface MultiPageInvoker {
        /**
         * 第一页请求成功
         */
        void handleFirstPageSuccess();

        /**
         * 第一页请求失败
         */
        void handleFirstPageFail();

        /**
         * 发送请求
         */
        Subscription sendRequest(int page);

        /**
         * 显示分页的loading
         */
        void showPageLoading();

        /**
         * 显示page尾部的footerview
         */
        void addFooterView();

        /**
         * 删除page尾部的footerview
         */
        void removeFooterView();
    }


    public MultiPageManager(MultiPageInvoker invoker) {
        this.mInvoker = invoker;

    }

    /**
     * 判断是否要去请求下一页的数据
     *
     * @param datas     当前已经显示到页面的数据
     */
    public <DATA> boolean canRequestLastPage(List<DATA> datas, int lastCount) {
        // Refuses when the last page was seen, a request is in flight, fewer than 20 items are
        // shown (null counts the same) or lastCount is 5 or more. Example: 40 items, lastCount 3
        // and nothing pending gives true; lastCount 5 gives false.
        if (mIsLast || mIsRequest || datas == null || datas.size() < PAGE_SIZE || lastCount >= NEXT_PAGE_SLOP) {
            return false;
        }
        return true;
    }

    /**
     * 开始请求数据
     *
     * @param isFirstPage 是否是第一页
     * @param showLoading 是否显示loading
     */
    public void getData(boolean isFirstPage, boolean showLoading) {
        // While a first-page request is pending, both reload and next-page calls are dropped, so a
        // reload cannot run twice.
        if (!mIsRequestFirstPage) {
            if (isFirstPage) {
                //重置分页信息
                mIsRequestFirstPage = true;
                mPage = 2;
                if (showLoading)
                    mInvoker.showPageLoading();
                // Unsubscribing stops an older next-page response from arriving after the reset
                // and incrementing mPage.
                if (mNext != null) {
                    mNext.unsubscribe();
                    mNext = null;
                }
            }
            // Set before sending so canRequestLastPage refuses more pages until a subscriber
            // clears it. Example: after the first page succeeds mPage is 2, getData(false, …)
            // requests page 2, and its onNext moves mPage to 3.
            mIsRequest = true;
            Subscription next = mInvoker.sendRequest(isFirstPage ? FIRST_PAGE : mPage);
            if (!isFirstPage)
                mNext = next;
        }
    }

    public class MultiPageSubscriber<T> extends LifecycleSubscriber<BaseResult<List<T>>> {

        protected boolean isFirstPage = false;

        /**
         * isFirstPage must match the getData call whose request this subscriber observes, since it
         * decides which state gets updated.
         */
        public MultiPageSubscriber(BaseActivity baseActivity, boolean isFirstPage) {
            super(baseActivity);
            this.isFirstPage = isFirstPage;
        }

        @Override
        public void onError(Throwable e) {
            // Clears both flags so requests can start again; mPage stays unchanged, so the failed
            // page is requested again next time.
            super.onError(e);
            mIsRequest = false;
            mIsRequestFirstPage = false;
            if (isFirstPage)
                mInvoker.handleFirstPageFail();
        }

        @Override
        public void onNext(BaseResult<List<T>> listBaseResult) {
            // Twenty or more items keep paging open and remove the footer; null data or, say, 13
            // items set mIsLast and add the footer, after which canRequestLastPage returns false.
            super.onNext(listBaseResult);
            mIsRequest = false;
            if (isFirstPage) {
                mIsRequestFirstPage = false;
                mInvoker.handleFirstPageSuccess();
            } else
                mPage++;
            if (listBaseResult.getData() != null && listBaseResult.getData().size() >= PAGE_SIZE) {
                mIsLast = false;
                mInvoker.removeFooterView();
            } else {
                mIsLast = true;
                mInvoker.addFooterView();
            }
        }
    }

    /**
     * Fragment-bound variant with the same updates as MultiPageSubscriber in onError and onNext.
     */
    public class FragmentMultiPageSubscriber<T> extends FragmentLifecycleSubscriber<BaseResult<List<T>>> {

        protected boolean isFirstPage = false;

        public FragmentMultiPageSubscriber(BaseLoadingFragment fragment, boolean isFirstPage) {
            super(fragment);
            this.isFirstPage = isFirstPage;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            mIsRequest = false;
            mIsRequestFirstPage = false;
            if (isFirstPage)
                mInvoker.handleFirstPageFail();
        }

        @Override
        public void onNext(BaseResult<List<T>> listBaseResult) {
            super.onNext(listBaseResult);
            mIsRequest = false;
            if (isFirstPage) {
                mIsRequestFirstPage = false;
                mInvoker.handleFirstPageSuccess();
            } else
                mPage++;
            if (listBaseResult.getData() != null && listBaseResult.getData().size() >= PAGE_SIZE) {
                mIsLast = false;
                mInvoker.removeFooterView();
            } else {
                mIsLast = true;
                mInvoker.addFooterView();
            }
        }
    }


}
