/*
 * Shows the regions offered for offline service: hot regions plus cities grouped under letter
 * headers, with a quick-jump strip of 27 labels. onCreate reads the current city id, builds the
 * labels, wires the views and calls getCityList. getCityList uses a cache file under one day old,
 * and otherwise fetches from the network and rewrites the cache. After each load, regionToWrapper
 * and initIndexArray rebuild the grouped rows and the label-to-position map. chooseCity opens a
 * RegionPickerFragment on top for the next level, and the title icon goes back through
 * onBackPressed so that fragment is popped before the activity closes.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CityWrapper;
import com.evrolio.android.network.result.HotCityAndCityList;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.CityListAdapter2;
import com.evrolio.android.ui.fragment.RegionPickerFragment;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.QuickLocationView;
import com.evrolio.android.util.StringUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewChooseServiceActivity extends BaseTitleActivity {
    private RecyclerView mRecyclerView;

    private QuickLocationView mQuickLocationView;
    private static final String[] CHAR_ARRAY = new String[26];
    /**
     * Slot 0 is the hot label and slots 1 to 26 the letters, with no location or feedback slots.
     */
    private static final int MAX_ARRAY_LENGTH = 27;
    private String[] mQuickLocationArray = new String[MAX_ARRAY_LENGTH];
    /**
     * Adapter position per strip slot; initIndexArray fills it after each load and the strip
     * listener reads it.
     */
    private int[] mQuickLocationIndex = new int[MAX_ARRAY_LENGTH];

    private LinearLayoutManager mLayoutManager;

    private CityListAdapter2 mAdapter;

    private Region mChoosedRegion;
    private List<Region> mHots;
    private List<CityWrapper> mCityWrappers;

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private final static long CACHE_CITY_TIME = 24 * 60 * 60 * 1000L;

    static {
        for (int i = 0; i < 26; i++) {
            CHAR_ARRAY[i] = String.valueOf((char) ('A' + i));
        }
    }

    /**
     * The result always comes back to the caller under request code 0x1002; a missing city id
     * defaults to -1 in getIntentData.
     */
    public static void startForResult(Activity activity, int cityId) {
        Intent i = new Intent(activity, NewChooseServiceActivity.class);
        i.putExtra("city_id", cityId);
        activity.startActivityForResult(i, 0x1002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_choose_service);
        // Runs before initView so the adapter receives the current region.
        getIntentData();

        setTitle();
        initQuickLocationArray();
        initView();

        getCityList();
    }

    private void initQuickLocationArray() {
        // The letters are shifted by one because slot 0 is taken by the hot label.
        mQuickLocationArray[0] = "热门";
        for (int i = 0; i < CHAR_ARRAY.length; i++) {
            mQuickLocationArray[i + 1] = CHAR_ARRAY[i];
        }
    }

    private void initView() {
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCityList();
            }
        });
        mQuickLocationView = (QuickLocationView) findViewById(R.id.quick_location_view);
        mQuickLocationView.setCharArray(mQuickLocationArray);
        mQuickLocationView.setListener(new QuickLocationView.OnCharSelectedListener() {
            @Override
            public void onCharSelected(String character) {
                // 点击快速定位的事件
                // 找到该字母的索引
                if (!ListUtils.isEmpty(mCityWrappers)) {
                    // Taps are ignored until rows exist; the tapped label's slot is found by
                    // linear search and its position scrolled to the top.
                    int i = 0;
                    while (i < mQuickLocationArray.length) {
                        if (character.equals(mQuickLocationArray[i])) {
                            break;
                        }
                        i++;
                    }
                    int pos = mQuickLocationIndex[i];
                    mLayoutManager.scrollToPositionWithOffset(pos, 0);
                }
            }
        });
        // The bold range spans slots 1 through 27, the letters after the hot slot.
        mQuickLocationView.setBoldStart(1);
        mQuickLocationView.setBoldEnd(mQuickLocationArray.length);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CityListAdapter2();
        mAdapter.setSelectedRegion(mChoosedRegion);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Set when the activity object is built, before onCreate, and kept apart from the city
     * picker's cache file.
     */
    private String mCachePath = EvroLio.application.getExternalCacheDir() + "/service_net.xsb";

    private void getCityList() {
        // A cache hit fills the list synchronously with no loading state; only a miss shows
        // loading and requests the service list.
        if (!checkCache()) {
            showPageLoading();

            HttpManager.getInstance().getApiManagerProxy().getNewChooseCityList(0, "service")
                    .subscribe(new LifecycleSubscriber(this) {
                        public void onCityListLoaded(BaseResult<HotCityAndCityList> result) {
                            super.onNext(result);
                            showPageSuccess();

                            mHots = result.getData().getHot_list();
                            regionToWrapper(result.getData().getRegion_list());
                            mAdapter.setRegions(mHots);//添加界面
                            mAdapter.setCities(mCityWrappers);
                            initIndexArray();
                            // The cache is written only after the list is shown, so a write
                            // failure never affects the display.
                            save(result.getData());
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            showPageFail();
                        }

                        @Override
                        public void onNext(Object o) {
                            onCityListLoaded((BaseResult) o);
                        }
                    });
        }
    }

    /**
     * Returns true only after the adapter and index map are filled from the file. A missing file,
     * an empty first line, an expired timestamp, an empty body or a null parse each return false,
     * and the network is used instead.
     */
    private boolean checkCache() {
        File file = new File(mCachePath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String t = reader.readLine();
            if (StringUtils2.isEmpty(t)) return false;

            long saveTime = Long.valueOf(t.trim());
            // Example: saved at T, opened at T + 3,600,000 (one hour), difference under
            // 86,400,000, so the cache is used; at T + 90,000,000 it is refetched.
            if (System.currentTimeMillis() - saveTime < CACHE_CITY_TIME) {
                String line = "";
                String result = "";
                // Lines are joined without separators, which leaves the JSON intact.
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                if (StringUtils2.isEmpty(result)) return false;
                HotCityAndCityList cities = new Gson().fromJson(result, HotCityAndCityList.class);
                if (cities == null) return false;
                mHots = cities.getHot_list();
                regionToWrapper(cities.getRegion_list());
                mAdapter.setRegions(mHots);//添加界面
                mAdapter.setCities(mCityWrappers);
                initIndexArray();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Writes a millisecond timestamp line with a trailing space, which checkCache trims, then the
     * JSON body.
     */
    private void save(HotCityAndCityList cities) {
        Gson gson = new Gson();
        String json = gson.toJson(cities);
        File file = new File(mCachePath);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(System.currentTimeMillis() + " \n");
            writer.write(json);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            // A failed write is logged and the partial file deleted. The next open just fetches
            // again.
            e.printStackTrace();
            file.delete();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Example with rows [A header, city, B header, city]: slot 0 → 0, A → 0+1=1, B → 2+1=3, C to Z
     * take 3 from the backfill. If the first letter present is B, slot A copies slot 0, the hot
     * row.
     */
    private void initIndexArray() {
        int len = mQuickLocationIndex.length;
        for (int i = 0; i < len; i++) {
            mQuickLocationIndex[i] = -1;
        }
        mQuickLocationIndex[0] = 0;
        for (int i = 1; i < mQuickLocationIndex.length; i++) {
            String c = mQuickLocationArray[i];
            // The null check matters here because regionToWrapper leaves mCityWrappers null when
            // the first load has no regions.
            for (int j = 0; mCityWrappers != null && j < mCityWrappers.size(); j++) {
                CityWrapper wrapper = mCityWrappers.get(j);
                if (wrapper.getFirstChar() == null) continue;
                if (c.equals(wrapper.getFirstChar())) {
                    // 第一项为热门
                    mQuickLocationIndex[i] = j + 1;
                    break;
                }
            }
        }

        // Each gap inherits the nearest earlier filled slot, so every letter still scrolls
        // somewhere.
        for (int i = 1; i < mQuickLocationIndex.length; i++) {
            if (mQuickLocationIndex[i] == -1) {
                mQuickLocationIndex[i] = mQuickLocationIndex[i - 1];
            }
        }
    }

    private void regionToWrapper(List<Region> list) {
        // Unlike the city picker, an empty list leaves the previous rows, or null, untouched.
        if (ListUtils.isEmpty(list)) return;
        String tmp = "";
        mCityWrappers = new ArrayList<>();
        for (Region region : list) {
            if (!tmp.equals(region.getLetter())) {
                tmp = region.getLetter();
                mCityWrappers.add(CityWrapper.createFirstChar(tmp));
            }
            mCityWrappers.add(CityWrapper.createCity(region));
        }
    }

    /**
     * Only the id is set; the region is used as the adapter's current selection.
     */
    private void getIntentData() {
        int cityId = getIntent().getIntExtra("city_id", -1);
        mChoosedRegion = new Region();
        mChoosedRegion.setRegion_id(cityId);
    }

    private void setTitle() {
        setIcon(1);
        // onBackPressed pops a RegionPickerFragment from the back stack before closing the
        // activity.
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewChooseServiceActivity.this.onBackPressed();
            }
        });
        setLeftText("线下服务地区");
    }

    /**
     * Stacks the next-level picker over the list in fragment_container; it is added, not replaced,
     * so the list below keeps its state.
     */
    public void chooseCity(Region region) {
        RegionPickerFragment fragment = RegionPickerFragment.newInstance(region);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        // The back-stack entry lets Back or the title icon remove this fragment and return to the
        // list.
        transaction.addToBackStack("next_level");
        transaction.commit();
    }
}
