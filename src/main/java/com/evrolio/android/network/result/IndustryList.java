/*
 * Carries an industry group with its child Industry list, and getIndustry turns the group's own
 * id, name and icon into a standalone Industry.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class IndustryList {
    private String icon;
    private List<Industry> child;
    private int industry_id;
    private String name;

    public List<Industry> getChild() {
        return child;
    }

    public String getIcon() {
        return icon;
    }

    public int getIndustry_id() {
        return industry_id;
    }

    public String getName() {
        return name;
    }

    public void setChild(List<Industry> child) {
        this.child = child;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies only name, id and icon. The result has no children, a null type and a null
     * verify_state, so isMore and all three verify checks on it return false.
     */
    public Industry getIndustry() {
        Industry industry = new Industry();
        industry.setName(name);
        industry.setIndustry_id(industry_id);
        industry.setIcon(icon);
        return industry;
    }
}
