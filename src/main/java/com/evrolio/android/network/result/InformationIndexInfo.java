/*
 * Bundles a list of InformationCategory with a list of FenjieInformation items. Both lists are
 * kept by reference and stay null until their setters run.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class InformationIndexInfo {
    private List<InformationCategory> category_list;
    private List<FenjieInformation> news_list;

    public List<InformationCategory> getCategory_list() {
        return category_list;
    }

    public List<FenjieInformation> getNews_list() {
        return news_list;
    }

    public void setCategory_list(List<InformationCategory> category_list) {
        this.category_list = category_list;
    }

    public void setNews_list(List<FenjieInformation> news_list) {
        this.news_list = news_list;
    }
}
