/*
 * Holds a shop name together with a name_type string, which the sample sets to username; the class
 * does no conversion itself.
 */
package com.evrolio.android.network.result;

public class TransformShopnameResult {

    /**
     * name_type : username
     * shopname : 14普100
     */

    private String name_type;
    private String shopname;

    public String getName_type() {
        return name_type;
    }

    public String getShopname() {
        return shopname;
    }

    public void setName_type(String name_type) {
        this.name_type = name_type;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }
}
