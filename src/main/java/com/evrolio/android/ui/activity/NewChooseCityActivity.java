/*
 * Shows a city picker: hot regions plus cities grouped under letter headers, with a side strip of
 * quick-jump labels. onCreate reads the current city id from the intent, builds the 29 strip
 * labels and wires the views. It then loads the list from a local cache file, or from the network
 * when the cache is unusable, and writes a network result back to that file. After each load,
 * regionToWrapper rebuilds the grouped rows and initIndexArray maps every strip label to an
 * adapter position. updateCity reports a chosen region as the activity result and, when logged in,
 * to the server, while mLoginOp carries a feedback request through login.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CityWrapper;
import com.evrolio.android.network.result.HotCityAndCityList;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.CityListAdapter;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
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

public class NewChooseCityActivity extends BaseTitleActivity {
    private RecyclerView mRecyclerView;

    private QuickLocationView mQuickLocationView;
    /**
     * Letters A to Z, filled once by the static block below and shared by every instance; they
     * become slots 2 to 27 of the strip.
     */
    private static final String[] CHAR_ARRAY = new String[26];
    /**
     * Strip labels: slot 0 location, 1 hot, 2 to 27 the letters, 28 feedback, so 26 letters plus 3
     * fixed slots gives 29.
     */
    private String[] mQuickLocationArray = new String[29];
    /**
     * Adapter position for each strip slot, indexed like mQuickLocationArray; initIndexArray
     * rebuilds it after every load and the strip listener reads it.
     */
    private int[] mQuickLocationIndex = new int[29];

    private LinearLayoutManager mLayoutManager;

    private CityListAdapter mAdapter;

    private Region mChoosedRegion;
    private List<Region> mHots;
    /**
     * Flat rows with a letter header before each run of cities sharing a letter; null until the
     * first load, or an empty list if that load had no regions.
     */
    private List<CityWrapper> mCityWrappers;

    private static final int LOGIN_OP_NONE = 4096;
    private static final int LOGIN_OP_FEEDBACK_CITY = 4097;
    /**
     * Pending action to run once a login started from here succeeds; onResume consumes it.
     */
    private int mLoginOp = LOGIN_OP_NONE;

    static {
        for (int i = 0; i < 26; i++) {
            CHAR_ARRAY[i] = String.valueOf((char) ('A' + i));
        }
    }

    /**
     * Of these extras, getIntentData reads city_id, defaulting to -1 when absent; the result comes
     * back to the fragment's onActivityResult under requestCode.
     */
    public static void startForResult(Fragment fragment, int cityId, String cityName, int from, int requestCode) {
        Intent i = new Intent(fragment.getActivity(), NewChooseCityActivity.class);
        i.putExtra("city_id", cityId);
        i.putExtra("city_name", cityName);
        i.putExtra("from", from);
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_choose_city);
        // Has to run before initView, which hands mChoosedRegion to the adapter.
        getIntentData();

        setTitle();
        // The labels must exist before initView passes the array to the strip view.
        initQuickLocationArray();
        initView();

        // Runs last because both the cache path and the network path write into mAdapter, which
        // initView creates.
        getCityList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login that was abandoned clears the pending op, so a later login elsewhere does not
        // open feedback; a successful one runs the op once and resets it.
        if (!UserManager.getInstance().isLoggedIn()) {
            mLoginOp = LOGIN_OP_NONE;
        } else {
            if (mLoginOp == LOGIN_OP_FEEDBACK_CITY) {
                FeedbackMyCityActivity.start(this);
                mLoginOp = LOGIN_OP_NONE;
            }
        }
    }

    private void initQuickLocationArray() {
        mQuickLocationArray[0] = "定位";
        mQuickLocationArray[1] = "热门";
        for (int i = 0; i < CHAR_ARRAY.length; i++) {
            mQuickLocationArray[i + 2] = CHAR_ARRAY[i];
        }
        // Slot 28, right after the 26 letters that start at slot 2.
        mQuickLocationArray[CHAR_ARRAY.length + 2] = "反馈";
    }

    private void initView() {
        // The retry action of the failure state calls getCityList again, which tries the cache
        // before the network.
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
                    // Taps are ignored until rows exist; the label is found by linear search, and
                    // offset 0 scrolls its mapped position to the top of the list.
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
        // The bounds 2 and 28 frame the letter block between the fixed location/hot slots and the
        // feedback slot.
        mQuickLocationView.setBoldStart(2);
        mQuickLocationView.setBoldEnd(mQuickLocationArray.length - 1);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CityListAdapter();
        mAdapter.setSelectedRegion(mChoosedRegion);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Initialised when the activity object is built, before onCreate runs, even though it is
     * declared below initView.
     */
    private String mCachePath = EvroLio.application.getExternalCacheDir() + "/home_net.xsb";

    private void getCityList() {
        // On a cache hit the adapter is already filled and no loading state is shown; only a miss
        // shows loading and makes the request.
        if (!checkCache()) {
            showPageLoading();
            HttpManager.getInstance().getApiManagerProxy().getNewChooseCityListV2("homepage")
                    .subscribe(new LifecycleSubscriber(this) {
                        // Fills the adapter the same way checkCache does, then persists the data
                        // so a later open can read it.
                        public void onCityListLoaded(BaseResult<HotCityAndCityList> result) {
                            super.onNext(result);
                            showPageSuccess();
                            mHots = result.getData().getHot_list();
                            regionToWrapper(result.getData().getRegion_list());
                            mAdapter.setRegions(mHots);//添加界面
                            mAdapter.setCities(mCityWrappers);
                            initIndexArray();
                            save(result.getData());
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            showPageFail();
                        }

                        @Override
                        public void onNext(Object o) {
                            // The subscriber gets an untyped object; it is cast here and sent to
                            // the typed handler.
                            onCityListLoaded((BaseResult) o);
                        }
                    });
        }
    }

    /**
     * Returns true only after filling mHots, mCityWrappers, the adapter and the index map from the
     * file. A missing file, an empty first line, a body that is empty or parses to null, or a
     * timestamp that is not ahead of the clock all return false. Example: saved 1000, now 2000,
     * difference 1000, so the network is used.
     */
    private boolean checkCache() {
        File file = new File(mCachePath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String t = reader.readLine();
            if (StringUtils2.isEmpty(t)) return false;

            // The trim removes the space that save writes before the newline.
            long saveTime = Long.valueOf(t.trim());
            // 缓存只在时间差为负时使用
            if (System.currentTimeMillis() - saveTime < 0) {
                String line = "";
                String result = "";
                // Lines are joined with no separator; the JSON is unaffected because a JSON string
                // cannot hold a raw line break.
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
     * Writes the format checkCache reads: first line the current time in milliseconds followed by
     * a space, then the JSON, replacing any earlier file.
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
     * Example with rows [A header, city, city, B header, city] (size 5): slot 0 → 0, slot 1 → 1, A
     * → 0+2=2, B → 3+2=5, C to Z are not found and take the previous value 5, and feedback →
     * 5+2=7. A leading missing letter copies slot 1, the hot row.
     */
    private void initIndexArray() {
        int len = mQuickLocationIndex.length;
        for (int i = 0; i < len; i++) {
            mQuickLocationIndex[i] = -1;
        }

        mQuickLocationIndex[0] = 0;
        mQuickLocationIndex[1] = 1;
        // One past the last city row, where the list continues after the two leading rows and all
        // wrappers.
        mQuickLocationIndex[28] = mCityWrappers.size() + 2;

        for (int i = 2; i < 28; i++) {
            String c = mQuickLocationArray[i];
            for (int j = 0; j < mCityWrappers.size(); j++) {
                CityWrapper wrapper = mCityWrappers.get(j);
                // Rows without a first char are skipped, so only header rows can match a letter.
                if (wrapper.getFirstChar() == null) continue;
                if (c.equals(wrapper.getFirstChar())) {
                    // 前两项为定位和热门
                    mQuickLocationIndex[i] = j + 2;
                    break;
                }
            }
        }

        // Runs upward from slot 2, so each gap inherits the nearest earlier filled slot and no
        // slot stays -1.
        for (int i = 2; i < 28; i++) {
            if (mQuickLocationIndex[i] == -1) {
                mQuickLocationIndex[i] = mQuickLocationIndex[i - 1];
            }
        }
    }

    /**
     * Emits a header whenever the letter differs from the previous region's, so the list must
     * arrive grouped by letter; a letter that reappears later gets a second header.
     */
    private void regionToWrapper(List<Region> list) {
        if (ListUtils.isEmpty(list)) {
            // An empty or missing list keeps the previous rows, or starts an empty list, so
            // initIndexArray can call size() safely.
            if (mCityWrappers == null) mCityWrappers = new ArrayList<>();
            return;
        }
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
     * Only the id is set on the region handed to the adapter as the current selection.
     */
    private void getIntentData() {
        int cityId = getIntent().getIntExtra("city_id", -1);
        mChoosedRegion = new Region();
        mChoosedRegion.setRegion_id(cityId);
    }

    private void setTitle() {
        setIcon(2);
        setIconFinishClickListener();
        setLeftText("选择城市");
    }

    /**
     * Puts a region with id 1 at the front of the hot list; mHots must already be loaded and
     * modifiable.
     */
    private void addNationwide() {
        Region nationwide = new Region();
        nationwide.setRegion_id(1);//全国
        nationwide.setName("全国");
        mHots.add(0, nationwide);
    }

    /**
     * The result, code 278 with id and info, is set before any request, so backing out after a
     * failed update still returns the choice. Without a login the activity closes at once.
     */
    public void updateCity(final Region region) {
        Intent intent = new Intent();
        intent.putExtra("city_id", region.getRegion_id());
        intent.putExtra("city_name", region.getInfo());
        setResult(278, intent);

        // The local selection is stored before the server call and stays even if that call fails.
        UserManager.getInstance().setSelectRegion(region);
        if (UserManager.getInstance().isLoggedIn()) {
            // 刷新更新当前城市
            LoadingManager.getInstance().show(this);
            HttpManager.getInstance().getApiManagerProxy()
                    .updateSelectedRegion(region.getRegion_id(), UserManager.getInstance().getUserToken())
                    .subscribe(new LifecycleSubscriber(this) {
                        public void onRegionUpdated(BaseResult result) {
                            super.onNext(result);
                            // Only a successful server reply closes the screen; on failure the
                            // loading dialog is dismissed and the user stays here.
                            if (result != null && result.isType()) {
                                LoadingManager.getInstance().dismiss(NewChooseCityActivity.this);
                                Intent intent = new Intent();
                                intent.putExtra("city_id", region.getRegion_id());
                                intent.putExtra("city_name", region.getInfo());
                                setResult(278, intent);
                                finish();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            LoadingManager.getInstance().dismiss(NewChooseCityActivity.this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoadingManager.getInstance().dismiss(NewChooseCityActivity.this);
                        }

                        @Override
                        public void onNext(Object o) {
                            onRegionUpdated((BaseResult) o);
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Without a login, the intent is stored in mLoginOp and login starts; onResume opens feedback
     * if the login succeeds.
     */
    public void feedbackMyCity() {
        if (!UserManager.getInstance().isLoggedIn()) {
            mLoginOp = LOGIN_OP_FEEDBACK_CITY;
            StringUtils2.startLogin(this);
            return;
        }
        FeedbackMyCityActivity.start(this);
    }
}
