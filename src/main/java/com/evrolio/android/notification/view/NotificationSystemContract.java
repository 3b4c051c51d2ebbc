/*
 * Paged system notifications, with a check before requesting each page.
 */
package com.evrolio.android.notification.view;

public interface NotificationSystemContract {
    void loadData(boolean isRefresh);

    boolean canRequestPage(int page);
}
