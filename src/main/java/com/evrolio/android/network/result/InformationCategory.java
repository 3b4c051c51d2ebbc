package com.evrolio.android.network.result;

/**
 * An information category. Equality is identity: the header and pager share the same list
 * instances.
 */
public class InformationCategory {
    private int category_id;
    private String name;

    public int getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
