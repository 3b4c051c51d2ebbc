/*
 * Builds an information home page with a horizontal category header list above a ViewPager of
 * category pages. After the activity is created, it loads the information index (passing 20) and
 * gives the returned category list to both adapters. A header tap moves the pager through
 * changeHeader, and a page swipe highlights the header through onPageSelected, so categoryList
 * must stay in the same order for both adapters. selectCategory can arrive before the categories
 * load; it is then held and applied when the response arrives.
 */
package com.evrolio.android.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.InformationCategory;
import com.evrolio.android.network.result.InformationIndexInfo;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.ui.activity.SearchInformationActivity;
import com.evrolio.android.ui.adapter.pager.InformationPagerAdapter;
import com.evrolio.android.ui.adapter2.InformationHeaderAdapter;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.util.StringUtils2;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment serves as the header adapter's change listener, which is how header taps reach the
 * pager.
 */
public class HomeInformationFragment extends BaseLoadingFragment implements InformationHeaderAdapter.HeaderChangeListener {
    private View titleBar;
    private View leftIconContainer;
    private View rightIconContainer;

    private RecyclerView recyclerView;

    private InformationHeaderAdapter informationAdapter;

    private InformationIndexInfo indexInfo;
    private ViewPager viewPager;
    private InformationPagerAdapter categoryPagerAdapter;
    private List<InformationCategory> categoryList;
    private HashMap<InformationCategory, InformationListFragment> categoryFragments = new HashMap<>();
    private String pendingCategoryName;
    // Set when a keyword arrives before the category list has been loaded
    private boolean pendingCategorySelect = false;

    /**
     * When categories are already loaded, the name is applied to the pager adapter as its keyword
     * and the pager jumps to page 0, which clears the flag. Otherwise the flag stays set and
     * loadInformationIndex applies the name later. Example: a call made before the response
     * arrives leaves the flag true, and the later onNext sets the keyword and selects page 0.
     */
    public void selectCategory(String name) {
        pendingCategoryName = name;
        pendingCategorySelect = true;
        if (!ListUtils.isEmpty(categoryList)) {
            categoryPagerAdapter.setKeyword(pendingCategoryName);
            viewPager.setCurrentItem(0);
            pendingCategorySelect = false;
        }
    }

    @Override
    public void changeHeader(InformationCategory informationCategory) {
        // indexOf matches by equals against the loaded list, so the category must come from the
        // same list given to the header adapter.
        int index = categoryList.indexOf(informationCategory);
        viewPager.setCurrentItem(index);
    }


    private void loadInformationIndex() {
        HttpManager.getInstance().getApiManagerProxy().getInformationIndex(20).subscribe(new FragmentLifecycleSubscriber<BaseResult<InformationIndexInfo>>(this) {
            @Override
            public void onNext(BaseResult<InformationIndexInfo> result) {
                // Both adapters get the categories before any pending keyword is applied, so page
                // 0 exists when the pager is moved to it.
                super.onNext(result);
                indexInfo = result.getData();
                categoryList = indexInfo.getCategory_list();
                informationAdapter.setCategories(categoryList);
                categoryPagerAdapter.setCategories(categoryList);
                if (pendingCategorySelect) {
                    categoryPagerAdapter.setKeyword(pendingCategoryName);
                    viewPager.setCurrentItem(0);
                    pendingCategorySelect = false;
                }
            }

        });
    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.title_bar);
        leftIconContainer = root.findViewById(R.id.left_icon_container);
        leftIconContainer.setOnClickListener(new FinishActivityClickListener());
        rightIconContainer = root.findViewById(R.id.title_bar_right_icon_container);
        rightIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchInformationActivity.start(getContext());
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        informationAdapter = new InformationHeaderAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(informationAdapter);

        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            UiUtils.applyStatusBarPadding(titleBar);
        }
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        // Keeps up to five pages on each side of the current one alive, so nearby category
        // fragments are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(5);
        categoryPagerAdapter = new InformationPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(categoryPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the pager position as an index into categoryList, which relies on the pager
                // adapter holding the same list in the same order.
                informationAdapter.selectCategory(categoryList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_information, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapters and pager exist before the response is
        // delivered.
        loadInformationIndex();
    }
}
