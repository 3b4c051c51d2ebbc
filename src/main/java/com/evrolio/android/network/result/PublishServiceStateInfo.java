/*
 * Carries one field, industry_name, whose getter and setter keep its snake_case name.
 */
package com.evrolio.android.network.result;

public class PublishServiceStateInfo {

    private String industry_name;

    public String getIndustry_name() {
        return industry_name;
    }

    public void setIndustry_name(String industry_name) {
        this.industry_name = industry_name;
    }
}
