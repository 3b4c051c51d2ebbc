/*
 * Shows the region list from RegionPresenter and returns the tapped city according to the "from"
 * value the caller passed. With from 3 the pick becomes the UserManager selected region. For a
 * logged-in user it is also sent to the server before the result goes back. With from 2 the Region
 * object is returned at once, and other values only record the pick. A separate entry opens the
 * city feedback screen, going through login first when needed; mLoginOp carries that pending step
 * across the login screen to onResume.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.profile.presenter.RegionPresenter;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.user.RegionListView;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.adapter.RegionAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

/**
 * 选择城市
 */

public class EditCityActivity extends BaseTitleActivity implements RegionListView {

    private ListView mCityListView;

    private RegionAdapter mCityListAdapter;

    private RegionPresenter mPresenter;

    /**
     * Caller's city id, default 0, used as the highlighted region unless from is 3.
     */
    private int mCurrentCityId;

    /**
     * Mode chosen by the caller: 3 and 2 change what a tap does, and the default 1 leaves taps
     * without a result.
     */
    private int mFrom;

    /**
     * Pending step after login: FEEDBACK_CITY means open FeedbackMyCityActivity once the user is
     * logged in; NONE means nothing is waiting.
     */
    private static final int LOGIN_OP_FEEDBACK_CITY = 4097;
    private static final int LOGIN_OP_NONE = 4096;
    private int mLoginOp = LOGIN_OP_NONE;

    /**
     * Last tapped region; notifyUpdateSuccess reads it, so the presenter's update must follow a
     * tap that set it.
     */
    private Region mSelectedCity;

    private View mEditOwnCityView;

    public static void startForResult(Fragment fragment, int currentCityId, String cityName, int from, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditCityActivity.class);
        intent.putExtra("city_id", currentCityId);
        intent.putExtra("city_name", cityName);
        intent.putExtra("from", from);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_city);
        initPresenter();
        getIntentData();
        initView();
        initTitle();
        // The state view's retry handler repeats this same presenter call, which is the request
        // that fills the list through bindData.
        mPresenter.showLoading();
    }

    private void initPresenter() {
        mPresenter = new RegionPresenter(this);
    }

    private void getIntentData() {
        mCurrentCityId = getIntent().getIntExtra("city_id", 0);
        mFrom = getIntent().getIntExtra("from", 1);
    }

    private void initTitle() {
        setTitleBarBackground(R.color.white);
        setIcon(2);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.select_city);
        setRightVisibility(false);
    }


    private void initView() {
        mCityListView = (ListView) findViewById(R.id.edit_city_list);
        mCityListAdapter = new RegionAdapter();
        // In mode 3 the highlight comes from the globally selected region, not from the city_id
        // extra.
        if (mFrom == 3) {
            mCityListAdapter.setCurrentRegionId(UserManager.getInstance().getSelectRegion().getRegion_id());
        } else {
            mCityListAdapter.setCurrentRegionId(mCurrentCityId);
        }
        mCityListView.setAdapter(mCityListAdapter);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedCity = (Region) mCityListAdapter.getItem(position);

                if (mFrom == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("city_id", mSelectedCity.getRegion_id());
                    intent.putExtra("city_name", mSelectedCity.getName());
                    // Result code 278 and the global selection are set before the login branch, so
                    // the caller gets the new city even when the page closes right away for a
                    // guest.
                    setResult(278, intent);
                    UserManager.getInstance().setSelectRegion(mSelectedCity);
                    if (UserManager.getInstance().isLoggedIn()) {
                        //如果用户登录之后，将用户切换城市的操作存储到服务器
                        mPresenter.setStatus(mSelectedCity.getRegion_id());
                    } else {
                        //如果用户未登录，直接关闭页面
                        finish();
                    }
                } else if (mFrom == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("city", mSelectedCity);
                    // Mode 2 returns the whole Region under "city" with result code 0, the same
                    // value as RESULT_CANCELED.
                    setResult(0, intent);
                    finish();
                }
            }
        });
        mEditOwnCityView = findViewById(R.id.edit_own_city);
        mEditOwnCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests go to login with the feedback step remembered; onResume completes it
                // after they return.
                if (!UserManager.getInstance().isLoggedIn()) {
                    mLoginOp = LOGIN_OP_FEEDBACK_CITY;
                    StringUtils2.startLogin(EditCityActivity.this);
                } else {
                    FeedbackMyCityActivity.start(EditCityActivity.this);
                }
            }
        });
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showLoading();
            }
        });
    }

    @Override
    public void bindData(List<Region> entities) {
        mCityListAdapter.setRegions(entities);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    /**
     * Called by the presenter after the server stored the city; it repeats the mode-3 result so
     * the caller still receives it, then closes.
     */
    @Override
    public void notifyUpdateSuccess() {
        Intent intent = new Intent();
        intent.putExtra("city_id", mSelectedCity.getRegion_id());
        intent.putExtra("city_name", mSelectedCity.getName());
        setResult(278, intent);
        finish();
    }

    public void notifyUpdateHomeCitySuccess() {

    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After login, a logged-in user with the pending flag goes to the feedback screen once;
        // the flag is cleared either way, so leaving login without signing in drops the step.
        if (UserManager.getInstance().isLoggedIn()) {
            if (mLoginOp == LOGIN_OP_FEEDBACK_CITY) {
                FeedbackMyCityActivity.start(this);
                mLoginOp = LOGIN_OP_NONE;
            }
        } else {
            mLoginOp = LOGIN_OP_NONE;
        }
    }
}
