/*
 * Holds which name type a shop uses and can compute the other one.
 */
package com.evrolio.android.network.result;

public class MyShopSetting {
    public static final String NAME_TYPE_NICKNAME = "nickname";
    public static final String NAME_TYPE_TRUE_NAME = "truename";

    private String name_type;

    public String getName_type() {
        return name_type;
    }

    /**
     * Returns the opposite name type. "nickname" gives "truename", and anything else, including
     * "truename", null or an unknown string, gives "nickname".
     */
    public String getTransformType() {
        return NAME_TYPE_NICKNAME.equals(name_type) ? NAME_TYPE_TRUE_NAME : NAME_TYPE_NICKNAME;
    }

    public void setName_type(String name_type) {
        this.name_type = name_type;
    }
}
