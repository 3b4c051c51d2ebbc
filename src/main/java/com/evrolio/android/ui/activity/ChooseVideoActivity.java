/*
 * Loads the user's service videos through a presenter, shows them in a grid, and returns the one
 * picked by the user to the caller. onCreate sets the title bar, creates the presenter and views,
 * then asks for the videos; the presenter answers through bindData, which hands the list to the
 * grid adapter. The adapter holds the current selection, and the submit button reads it from
 * there.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.evrolio.android.R;
import com.evrolio.android.model.ServiceVideoModel;
import com.evrolio.android.imagepick.view.ImagePreviewContract;
import com.evrolio.android.imagepick.presenter.VideoPresenter;
import com.evrolio.android.ui.adapter.ServiceVideoAdapter;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.mvp.home.VideoListView;

import java.util.List;

public class ChooseVideoActivity extends BaseTitleActivity implements VideoListView {
    private GridView mGridView;
    private ServiceVideoAdapter mAdapter;
    private View mSubmit;
    private ImagePreviewContract mPresenter;

    /**
     * The caller gets the chosen video under the "service_video" extra in its result.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChooseVideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        setTitle();
        initPresenter();
        initView();
        // Called last, because the presenter's bindData callback writes into mAdapter, which
        // initView creates.
        mPresenter.loadVideos();
    }

    private void initPresenter() {
        mPresenter = new VideoPresenter(this);
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.grid_view);
        mAdapter = new ServiceVideoAdapter();
        mGridView.setAdapter(mAdapter);
        mSubmit = findViewById(R.id.submit_container);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter returns null while nothing is chosen; submitting then only shows a
                // toast and the screen stays open.
                if (mAdapter.getSelectedVideo() == null) {
                    UiUtils.showToast(ChooseVideoActivity.this, "请选择一个视频");
                } else {
                    Intent intent = new Intent();
                    // Only the single selected model is sent back, not the whole list.
                    intent.putExtra("service_video", mAdapter.getSelectedVideo());
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        });
    }

    private void setTitle() {
        // The icon closes the screen without setting a result.
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setLeftText("选择视频");
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(ChooseVideoActivity.this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(ChooseVideoActivity.this);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    /**
     * Replaces the grid contents each time the presenter delivers a list.
     */
    @Override
    public void bindData(List<ServiceVideoModel> videos) {
        mAdapter.setVideos(videos);
    }
}
