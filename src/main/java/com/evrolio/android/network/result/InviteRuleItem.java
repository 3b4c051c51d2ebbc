/*
 * Holds one titled block whose body is a list of paragraph strings, kept in the order given. Both
 * fields stay null until set.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class InviteRuleItem {
    private List<String> paragraph;
    private String title;

    public List<String> getParagraph() {
        return paragraph;
    }

    public String getTitle() {
        return title;
    }

    public void setParagraph(List<String> paragraph) {
        this.paragraph = paragraph;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
