/*
 * Pages through information lists, one fragment per category, and forwards a search keyword to the
 * first category's list. Fragments are kept in a map keyed by the category object, so getItem
 * reuses a fragment already built for a category. A keyword set before the first fragment exists
 * is marked pending and applied when getItem builds position 0.
 */
package com.evrolio.android.ui.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrolio.android.network.result.InformationCategory;
import com.evrolio.android.ui.fragment.InformationListFragment;
import com.evrolio.android.ui.util.ListUtils;

import java.util.HashMap;
import java.util.List;

public class InformationPagerAdapter extends FragmentPagerAdapter {
    private List<InformationCategory> categories;
    /**
     * Filled by getItem; setKeyword looks here to reach the fragment for the first category.
     */
    private HashMap<InformationCategory, InformationListFragment> fragmentsByCategory = new HashMap<>();
    private String keyword;
    private boolean keywordPending = false;
    public InformationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        InformationCategory category = categories.get(position);
        InformationListFragment fragment = fragmentsByCategory.get(category);
        if (fragment == null) {
            fragment = InformationListFragment.newInstance(category.getCategory_id());
        }
        // keywordPending stays set here. Each later getItem(0) applies the keyword again until
        // setKeyword finds the fragment and clears the flag.
        if (position == 0 && keywordPending) {
            fragment.setKeyword(keyword);
        }
        fragmentsByCategory.put(category, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(categories);
    }

    /**
     * Only the first category's list receives the keyword. If its fragment doesn't exist yet, the keyword
     * waits for getItem to apply it to position 0.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        this.keywordPending = true;
        if (!ListUtils.isEmpty(categories)) {
            InformationListFragment first = fragmentsByCategory.get(categories.get(0));
            if (first != null) {
                first.setKeyword(this.keyword);
                keywordPending = false;
            }
        }
    }

    public void setCategories(List<InformationCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }
}
