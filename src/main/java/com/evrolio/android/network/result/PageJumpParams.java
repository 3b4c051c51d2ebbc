/*
 * Bundles the values for a page jump: industry, shop and service ids plus a title. The ids are
 * ints that read as 0 when never set, so through this class an unset id looks the same as an id of
 * 0.
 */
package com.evrolio.android.network.result;

public class PageJumpParams {
    //行业Id
    private int industry_id;
    //店铺Id
    private int shop_id;
    //服务Id
    private int service_id;
    private String title;

    public int getIndustry_id() {
        return industry_id;
    }

    public int getService_id() {
        return service_id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getTitle() {
        return title;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
