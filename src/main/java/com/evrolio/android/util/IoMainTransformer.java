package com.evrolio.android.util;

import e.d_2;

/**
 * 为数据流统一指定订阅和观察所用的调度器
 */
public class IoMainTransformer<T> implements d_2.c_2<T,T> {
    @Override
    public d_2<T> a(d_2<T> tObservable) {
        return tObservable.b(e.g.a_2.b()).a(e.a.b.a_2.a());
    }
}
