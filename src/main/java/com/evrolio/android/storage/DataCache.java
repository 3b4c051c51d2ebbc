package com.evrolio.android.storage;

import com.evrolio.android.network.result.HotSearch;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.Region;

import java.util.List;

/**
 * Answers kept in memory for the life of the process, so screens opened again skip the request.
 * Nothing is written to disk. Despite its name, draftText holds the home page's industry
 * background image url (set by HomePresenter, read by IndustryViewHolder).
 */
public class DataCache {
    private static DataCache instance;

    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    private String draftText;
    private HotSearch hotSearch;
    private List<Payment> payments;
    private List<Region> regions;

    private DataCache() {
    }

    public String getDraftText() {
        return draftText;
    }

    public HotSearch getHotSearch() {
        return hotSearch;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public void setHotSearch(HotSearch hotSearch) {
        this.hotSearch = hotSearch;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }
}
