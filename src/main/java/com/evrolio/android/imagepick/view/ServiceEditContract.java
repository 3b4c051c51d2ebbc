package com.evrolio.android.imagepick.view;

/**
 * Home screen presenter: home info (with or without the version check), the paged service list,
 * retry of the missing halves and pull-to-refresh.
 */
public interface ServiceEditContract {
    void checkLoadMore(int firstPosition, int itemCount);

    void loadServiceList(boolean hasLoaded);

    void loadHomeInfo();

    void loadDataIfNeeded();

    void loadHomeInfoWithVersion();

    void refresh();
}
