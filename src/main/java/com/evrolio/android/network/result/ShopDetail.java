/*
 * Groups a shop, its service list, its rating info and its share data. getDealCount sums the
 * completed-order counts across the services.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class ShopDetail {
    private Shop shop;
    private List<Service> service_list;
    private ServiceCommentInfo rate_list;
    private ShareArgs share;

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public List<Service> getService_list() {
        return service_list;
    }

    public void setService_list(List<Service> service_list) {
        this.service_list = service_list;
    }

    /**
     * Adds up finish_order_num over service_list: counts 3, 0 and 5 give 8, and an empty list
     * gives 0. Service does not parcel finish_order_num, so a Service that went through a parcel
     * adds 0.
     */
    public int getDealCount() {
        int dealCount = 0;
        for (Service service : service_list) {
            dealCount += service.getFinish_order_num();
        }
        return dealCount;
    }

    public ServiceCommentInfo getRate_list() {
        return rate_list;
    }

    public void setRate_list(ServiceCommentInfo rate_list) {
        this.rate_list = rate_list;
    }

    public ShareArgs getShare() {
        return share;
    }

    public void setShare(ShareArgs share) {
        this.share = share;
    }
}
