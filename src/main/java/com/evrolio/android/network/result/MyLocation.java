/*
 * Describes a location with its own name, type and region_id, plus the enclosing province and city
 * as Region objects. Nothing ties region_id to city or province. region_id reads as 0 and the
 * Region fields as null when never set.
 */
package com.evrolio.android.network.result;

public class MyLocation {
    private Region city;
    private String name;
    private Region province;
    private int region_id;
    private String type;

    public Region getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public Region getProvince() {
        return province;
    }

    public int getRegion_id() {
        return region_id;
    }

    public String getType() {
        return type;
    }

    public void setCity(Region city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(Region province) {
        this.province = province;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
