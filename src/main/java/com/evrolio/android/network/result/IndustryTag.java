/*
 * Pairs a tag's name with its numeric tag_id. Neither value is checked, and tag_id reads as 0 when
 * never set.
 */
package com.evrolio.android.network.result;

public class IndustryTag {
    private String name;
    private int tag_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }
}
