/*
 * Lists the age groups loaded by AgeGroupPresenter, marks the one passed in as selected, and sends
 * the tapped one to the presenter for saving. The activity serves as the presenter's UserTagView.
 * The presenter calls bindData with the list and uses the page-state and loading hooks while it
 * works. It calls updateAgeSuccess once saving succeeds, which returns the new value to the caller
 * under result code 275. The presenter is created before the first loadAgeGroups call, and the
 * state view's retry handler repeats that call.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.profile.presenter.AgeGroupPresenter;
import com.evrolio.android.mvp.user.UserTagView;
import com.evrolio.android.ui.adapter.SelectableStringAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

/**
 * 选择年龄层
 */

public class EditAgeGroupActivity extends BaseTitleActivity implements UserTagView {
    private AgeGroupPresenter mPresenter;

    private ListView mListView;

    private SelectableStringAdapter mEditAgeAdapter;

    /**
     * Age group the screen was opened with; never null after getIntentData, which turns a missing
     * extra into an empty string.
     */
    private String mAgeGroup;

    /**
     * The caller's onActivityResult receives the saved value in the "age_group" extra with result
     * code 275.
     */
    public static void startForResult(Activity activity, String ageGroup, int requestCode) {
        Intent intent = new Intent(activity, EditAgeGroupActivity.class);
        intent.putExtra("age_group", ageGroup);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_age_group);
        initPresenter();
        getIntentData();
        initTitle();
        initView();
        mPresenter.loadAgeGroups();
    }

    private void initPresenter() {
        mPresenter = new AgeGroupPresenter(this);
    }

    private void getIntentData() {
        mAgeGroup = getIntent().getStringExtra("age_group");
        if (mAgeGroup == null) {
            mAgeGroup = "";
        }
    }

    private void initTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("选择年龄层");
        setRightVisibility(false);
        setContentBackground(R.color.usual_bg_gray);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.edit_age_group);
        mEditAgeAdapter = new SelectableStringAdapter();
        // Every "后" character is removed before the value is given to the adapter as its
        // selection, so a value of the form X后 selects item X.
        mEditAgeAdapter.setSelectedItem(mAgeGroup.replace("后", ""));
        mListView.setAdapter(mEditAgeAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = mEditAgeAdapter.getItem(position);
                // Only String items are sent to updateBirthday; anything else returned by getItem
                // is ignored.
                if (object instanceof String) {
                    mPresenter.updateBirthday((String) object);
                }
            }
        });
        initStateView(mListView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadAgeGroups();
            }
        });
    }

    @Override
    public void bindData(List<String> entities) {
        mEditAgeAdapter.setItems(entities);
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

    @Override
    public void showToast(int resId) {
        UiUtils.showToast(this, resId);
    }

    @Override
    public void updateAgeSuccess(String ageGroup) {
        Intent intent = new Intent();
        intent.putExtra("age_group", ageGroup);
        // Result code 275, also used by the nickname and industry screens, tells the caller a
        // value was saved.
        setResult(275, intent);
        finish();

    }

    /**
     * These three overrides forward to the BaseTitleActivity page-state methods, which the
     * presenter reaches through the view interface.
     */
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
}
