/*
 * Applied with compose, it makes upstream work subscribe on the io scheduler and delivers results
 * on the Android main thread.
 */
package com.evrolio.android.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 为数据流统一指定订阅和观察所用的调度器
 */
public class IoMainTransformer<T> implements Observable.Transformer<T,T> {
    @Override
    public Observable<T> call(Observable<T> tObservable) {
        return tObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
