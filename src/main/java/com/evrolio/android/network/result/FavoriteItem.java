package com.evrolio.android.network.result;

public class FavoriteItem {

    private int favorite_id ;
    /**
     * Primitive boolean, so it is false unless set; isExpire returns it as stored.
     */
    private boolean expire ;
    private Service service ;
    private Shop shop ;

    public int getFavorite_id() {
        return favorite_id;
    }

    public Service getService() {
        return service;
    }

    public Shop getShop() {
        return shop;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public void setFavorite_id(int favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }
}
