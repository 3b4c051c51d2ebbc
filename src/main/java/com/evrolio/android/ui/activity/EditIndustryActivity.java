/*
 * Loads the industry list from the API, highlights the industry id passed in, and handles a tap
 * according to the "from" mode. In mode 1 the choice is saved through updateUserDataV2 and
 * returned with result 275 once the server accepts it. In mode 2 it is returned at once with
 * result 4102 and nothing is sent. Both requests use a LifecycleSubscriber whose onNext casts the
 * item to BaseResult and passes it to handleResult, which then calls the parent onNext. The list
 * request drives the loading, success and fail page states, and its retry handler issues it again.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.IndustryList;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.IndustryListAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;

import java.util.List;

/**
 * 编辑行业
 */

public class EditIndustryActivity extends BaseTitleActivity {
    private ListView mListView;
    IndustryListAdapter mEditIndustryAdapter;

    private List<IndustryList> mIndustries;
    private int mFrom;
    /**
     * Industry to highlight; -1 when the caller passed none.
     */
    private int mIndustryId = -1;

    public static void startForResult(Activity activity, int from, int industryId, int requestCode) {
        Intent intent = new Intent(activity, EditIndustryActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("industry_id", industryId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_industry);
        getIntentData();
        initTitle();
        initView();
        getIndustries();
    }

    private void getIntentData() {
        // Mode defaults to 1, the server-saving path, when the extra is absent.
        mFrom = getIntent().getIntExtra("from", 1);
        mIndustryId = getIntent().getIntExtra("industry_id", -1);
    }

    private void initTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        // Mode 2 changes only the title and the tap handling; the list shown is the same.
        if (mFrom == 2) {
            setLeftText("认证行业");
        } else {
            setLeftText("选择行业");
        }
        setRightVisibility(false);
        setContentBackground(R.color.usual_bg_gray);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.edit_industry_list);
        mEditIndustryAdapter = new IndustryListAdapter();
        mEditIndustryAdapter.setSelectedId(mIndustryId);
        mListView.setAdapter(mEditIndustryAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = mEditIndustryAdapter.getItem(position);
                // Taps on items that are not IndustryList entries are ignored, and modes other
                // than 1 and 2 do nothing.
                if (object instanceof IndustryList) {
                    IndustryList entity = ((IndustryList) object);
                    if (mFrom == 1) {
                        updateIndustry(entity);

                    } else if (mFrom == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("industry", entity.getIndustry());
                        setResult(4102, intent);
                        finish();
                    }
                }
            }
        });
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIndustries();
            }
        });
    }

    /**
     * Shows the blocking loader, sends only industry_id, and closes with the industry name on
     * success; the loader is hidden in onCompleted or onError.
     */
    private void updateIndustry(final IndustryList entity) {
        LoadingManager.getInstance().show(this);
        JsonObject params = new JsonObject();
        params.addProperty("industry_id", entity.getIndustry_id());
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(params).subscribe(new LifecycleSubscriber(this) {
            public void handleResult(BaseResult baseResult) {
                super.onNext(baseResult);
                // isType() is the success check; a failed result shows the server message and
                // leaves the screen open, and a null result neither closes nor shows a toast.
                if (baseResult != null && baseResult.isType()) {
                    Intent intent = new Intent();
                    intent.putExtra("industry", entity.getIndustry());
                    EditIndustryActivity.this.setResult(275, intent);
                    EditIndustryActivity.this.finish();
                } else if (baseResult != null) {
                    UiUtils.showToast(EditIndustryActivity.this, baseResult.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                LoadingManager.getInstance().dismiss(EditIndustryActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingManager.getInstance().dismiss(EditIndustryActivity.this);
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseResult) o);
            }
        });
    }

    /**
     * Sets the page to loading, then on a successful result stores the list and feeds the adapter;
     * a failed result or a stream error shows the fail page with its retry.
     */
    public void getIndustries() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getIndustryList().subscribe(new LifecycleSubscriber(this) {
            public void handleResult(BaseResult<List<IndustryList>> baseResult) {
                super.onNext(baseResult);
                if (baseResult != null && baseResult.isType()) {
                    mIndustries = baseResult.getData();
                    mEditIndustryAdapter.setIndustries(mIndustries);
                    EditIndustryActivity.this.showPageSuccess();
                } else {
                    EditIndustryActivity.this.showPageFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.debug("sts", "获取成功");
                EditIndustryActivity.this.showPageFail();
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseResult) o);
            }
        });
    }

    /**
     * onStart follows onCreate, so on first launch the list is requested twice; the list also
     * reloads whenever the screen becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getIndustries();
    }
}
