/*
 * Applies the same paging rules as MultiPageManager to responses whose data wraps the items in a
 * BaseMultiPageResult, whose getList() is what gets counted. getData starts each request through
 * the MultiPageInvoker, and the inner subscribers, created through a manager instance, update the
 * shared mIsRequest, mIsRequestFirstPage, mPage and mIsLast fields that canRequestLastPage and
 * getData read. A first-page load resets the next page to 2 and unsubscribes any pending next-page
 * request. Each later page that succeeds raises the counter by one, and a response shorter than
 * PAGE_SIZE ends paging until the next full page arrives.
 */
package com.evrolio.android.network.multipage;

import com.evrolio.android.network.result.BaseMultiPageResult;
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
public class NewMultiPageManager {
    public static final int FIRST_PAGE = 1;
    /**
     * Threshold compared with getData().getList().size() to tell a full page from the last one.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Scroll distance limit: lastCount must stay below 5 for another page to be requested.
     */
    private static final int NEXT_PAGE_SLOP = 5;
    private boolean mIsLast;
    private boolean mIsRequest;
    /**
     * Page sent by the next non-first request; only a successful later-page onNext advances it.
     */
    private int mPage = 2;//分页开始
    /**
     * Blocks every getData call while a reload is pending; cleared by onError or by a first-page
     * onNext.
     */
    private boolean mIsRequestFirstPage = false;
    /**
     * Latest next-page subscription, cancelled when a first-page reload starts.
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


    public NewMultiPageManager(MultiPageInvoker invoker) {
        this.mInvoker = invoker;

    }

    /**
     * 判断是否要去请求下一页的数据
     *
     * @param datas     当前已经显示到页面的数据
     */
    public <DATA> boolean canRequestLastPage(List<DATA> datas, int lastCount) {
        // True only with no known last page, no pending request, at least 20 shown items and
        // lastCount from 0 to 4. Example: 20 items with lastCount 4 gives true; 19 items gives
        // false.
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
        // A pending reload swallows all further calls, including next-page ones triggered by
        // scrolling.
        if (!mIsRequestFirstPage) {
            if (isFirstPage) {
                //重置分页信息
                mIsRequestFirstPage = true;
                // The first page is always requested as FIRST_PAGE, so the counter restarts at the
                // page after it.
                mPage = 2;
                if (showLoading)
                    mInvoker.showPageLoading();
                // Cancelling the older next-page request keeps its late result from advancing the
                // freshly reset counter.
                if (mNext != null) {
                    mNext.unsubscribe();
                    mNext = null;
                }
            }
            mIsRequest = true;
            // Only next-page subscriptions are stored; a first-page subscription is never kept in
            // mNext.
            Subscription next = mInvoker.sendRequest(isFirstPage ? FIRST_PAGE : mPage);
            if (!isFirstPage)
                mNext = next;
        }
    }


    /**
     * Activity-bound subscriber; isFirstPage must agree with the getData call it belongs to.
     */
    public class MultiPageSubscriber<T> extends LifecycleSubscriber<BaseResult<? extends BaseMultiPageResult<T>>> {

        protected boolean isFirstPage = false;

        public MultiPageSubscriber(BaseActivity baseActivity, boolean isFirstPage) {
            super(baseActivity);
            this.isFirstPage = isFirstPage;
        }

        @Override
        public void onError(Throwable e) {
            // Releases both flags; the invoker hears of failure only for a first page, and the
            // page counter is left as it was.
            super.onError(e);
            mIsRequest = false;
            mIsRequestFirstPage = false;
            if (isFirstPage)
                mInvoker.handleFirstPageFail();
        }

        @Override
        public void onNext(BaseResult<? extends BaseMultiPageResult<T>> listBaseResult) {
            // Non-first pages raise mPage, e.g. from 3 to 4. A list of 20 or more reopens paging
            // and removes the footer; null data or a shorter list marks the end and adds it.
            super.onNext(listBaseResult);
            mIsRequest = false;
            if (isFirstPage) {
                mIsRequestFirstPage = false;
                mInvoker.handleFirstPageSuccess();
            } else
                mPage++;
            if (listBaseResult.getData() != null && listBaseResult.getData().getList().size() >= PAGE_SIZE) {
                mIsLast = false;
                mInvoker.removeFooterView();
            } else {
                mIsLast = true;
                mInvoker.addFooterView();
            }
        }
    }

    /**
     * Fragment-bound counterpart of MultiPageSubscriber, with identical flag, counter and footer
     * handling.
     */
    public class FragmentMultiPageSubscriber<T> extends FragmentLifecycleSubscriber<BaseResult<? extends BaseMultiPageResult<T>>> {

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
        public void onNext(BaseResult<? extends BaseMultiPageResult<T>> listBaseResult) {
            super.onNext(listBaseResult);
            mIsRequest = false;
            if (isFirstPage) {
                mIsRequestFirstPage = false;
                mInvoker.handleFirstPageSuccess();
            } else
                mPage++;
            if (listBaseResult.getData() != null && listBaseResult.getData().getList().size() >= PAGE_SIZE) {
                mIsLast = false;
                mInvoker.removeFooterView();
            } else {
                mIsLast = true;
                mInvoker.addFooterView();
            }
        }
    }


}
