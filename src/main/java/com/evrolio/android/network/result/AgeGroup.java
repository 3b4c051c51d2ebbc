package com.evrolio.android.network.result;

import java.util.List;

/**
 * The age group options a user can pick.
 */
public class AgeGroup {
    private List<String> age_group;

    public List<String> getAge_group() {
        return age_group;
    }

    public void setAge_group(List<String> age_group) {
        this.age_group = age_group;
    }
}
