package com.evrolio.android.network.result;

public class Goods {

    private String title ;
    /**
     * Kept as a double, so sums of prices carry floating-point rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double price ;
    private String slogan ;
    private String thumb ;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int service_id ;
    private int order_num;

    public int getOrder_num() {
        return order_num;
    }

    public double getPrice() {
        return price;
    }

    public int getService_id() {
        return service_id;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public void setSlogan(String slogan) {
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
