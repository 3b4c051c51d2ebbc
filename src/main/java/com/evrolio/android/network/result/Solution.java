/*
 * Holds one solution from the server with plain getters and setters. The list screen and the
 * detail page read the same type, so fields an answer leaves out stay null, or 0 for solution_id.
 */
package com.evrolio.android.network.result;

import java.util.List;

/**
 * 解决方案. The list entry uses solution_id, name and icon; the detail page also reads banner,
 * title, slogan, description and service_list.
 */
public class Solution {
    /**
     * This is 0 until set, so a 0 here means the answer carried no id.
     */
    private int solution_id;
    private String name;
    private String icon;
    private String title;
    private String slogan;
    private String banner;
    private String description;
    /**
     * May be null on answers that lack it, so callers iterating it need a null check;
     * getService_list returns the held list itself, not a copy.
     */
    private List<Service> service_list;

    public int getSolution_id() {
        return solution_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getBanner() {
        return banner;
    }

    public String getDescription() {
        return description;
    }

    public List<Service> getService_list() {
        return service_list;
    }

    public void setSolution_id(int solution_id) {
        this.solution_id = solution_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setService_list(List<Service> service_list) {
        this.service_list = service_list;
    }
}
