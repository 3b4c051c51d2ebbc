/*
 * Lets the user pick images, videos or both from device folders and hands the picks back to the
 * calling activity. onCreate reads the launch extras, builds the grid and folder list, then asks
 * ImagePickerPresenter to load media. The presenter's results arrive through the two bindData
 * overloads: the map overload fills the folder list and the list overload fills the grid. The grid
 * adapter reports each selection change through OnImagesSelectedListener, which keeps mSelectedSet
 * and the count label in step. The folder list slides in and out through two Handler-driven
 * runnables that share mIsListShown and mIsListAnimating, and a back press collapses an open list
 * before leaving the screen.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.mvp.gallery.ImageVideoView;
import com.evrolio.android.presenter.gallery.contract.ImagePickerContract;
import com.evrolio.android.presenter.gallery.impl.ImagePickerPresenter;
import com.evrolio.android.ui.adapter.ImageDirAdapter;
import com.evrolio.android.ui.adapter.ImageVideoAdapter;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ChooseImageAndVideoActivity extends BaseActivity implements ImageVideoView {
    /**
     * Values for the "choose_type" extra, which onCreate forwards to the presenter; when the extra
     * is absent, getIntentData falls back to CHOOSE_TYPE_IMAGE_AND_VIDEO.
     */
    public static int CHOOSE_TYPE_IMAGE = 1;
    public static int CHOOSE_TYPE_VIDEO = 2;
    public static int CHOOSE_TYPE_IMAGE_AND_VIDEO = 3;

    private View mTitleBar;
    private ImageVideoAdapter mAdapter;
    private GridView mGridView;

    private int mChooseType;

    private View mChooseDir;
    private ImageView mFoldIcon;
    private TextView mDirName;
    private ListView mListView;
    /**
     * Created with the activity on the main thread, so the slide runnables posted to it run on the
     * UI thread and may touch mListView directly.
     */
    private Handler mHandler = new Handler();
    private View mCloseContainer;
    /**
     * Items the caller passed under "selected_images"; null when the caller sent none, as with
     * start(Context). The list is handed unchanged to the grid adapter.
     */
    private List<ImageOrVideo> mShieldList;
    private int mMaxCount = 4;
    private View mSubmit;
    private TextView mSelectCount;
    /**
     * Replaced on every adapter callback and null until the first one, so readers go through
     * ListUtils.isEmpty rather than size().
     */
    private LinkedHashSet<ImageOrVideo> mSelectedSet;
    private ImagePickerContract mPresenter;

    /**
     * Moves the list down 20dp per frame (16ms) and snaps it to exactly 0 on the step that would
     * reach or pass 0. From the hidden -240dp it goes -220, -200 … -20, then snaps to 0: twelve
     * runs, about 176ms.
     */
    private Runnable mListShow = new Runnable() {
        @Override
        public void run() {
            mIsListAnimating = true;
            if (mListView.getTranslationY() + StringUtils2.dpToPx(20) < 0) {
                mListView.setTranslationY(mListView.getTranslationY() + StringUtils2.dpToPx(20));
                mHandler.postDelayed(this, 16);
            } else {
                mListView.setTranslationY(0);
                mIsListAnimating = false;
            }
        }
    };
    /**
     * Mirror of mListShow that moves up 20dp per frame until the next step would reach -240dp,
     * then pins it there. From 0 it goes -20 … -220, then snaps to -240, so a fully shown list
     * hides in twelve runs.
     */
    private Runnable mListHide = new Runnable() {
        @Override
        public void run() {
            mIsListAnimating = true;
            if (mListView.getTranslationY() - StringUtils2.dpToPx(20) > -StringUtils2.dpToPx(240)) {
                mListView.setTranslationY(mListView.getTranslationY() - StringUtils2.dpToPx(20));
                mHandler.postDelayed(this, 16);
            } else {
                mListView.setTranslationY(-StringUtils2.dpToPx(240));
                mIsListAnimating = false;
            }
        }
    };
    private boolean mIsListShown = false;
    /**
     * True while either runnable is still reposting itself; the fold toggle ignores clicks during
     * that time so the two runnables never run at once.
     */
    private boolean mIsListAnimating = false;

    /**
     * Must run before initView, because the grid adapter is built from mMaxCount and mShieldList.
     */
    private void getIntentData() {
        mShieldList = getIntent().getParcelableArrayListExtra("selected_images");
        mMaxCount = getIntent().getIntExtra("max_count", 4);
        mChooseType = getIntent().getIntExtra("choose_type", CHOOSE_TYPE_IMAGE_AND_VIDEO);
    }

    private void initPresenter() {
        mPresenter = new ImagePickerPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the presenter must exist and the views must be bound before the presenter
        // starts loading, and the status bar setter needs mTitleBar from initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image_and_video);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initPresenter();
        fixFocusedViewLeak(EvroLio.application);
        getIntentData();
        initView();
        mPresenter.setChooseType(mChooseType);
        mPresenter.initData();
        mPresenter.loadMedia();
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mStatusBarSetter is always assigned in onCreate, which runs before onResume.
        mStatusBarSetter.apply();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar while the folder list is open closes it through the same
                // toggle as the folder button.
                if (mIsListShown) {
                    mChooseDir.performClick();
                }
            }
        });
        mGridView = (GridView) findViewById(R.id.grid_view);
        // The adapter captures mMaxCount and mShieldList here, so later changes to those fields do
        // not reach it.
        mAdapter = new ImageVideoAdapter(mMaxCount, this, Integer.MAX_VALUE, mShieldList);
        mGridView.setAdapter(mAdapter);
        mChooseDir = findViewById(R.id.choose_dir);
        mDirName = (TextView) findViewById(R.id.dir_name);
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsListAnimating) {
                    // mIsListShown flips as soon as the click is accepted, before the slide
                    // finishes, so the flag tracks where the list is heading.
                    if (mIsListShown) {
                        mFoldIcon.setImageResource(R.drawable.choose_images_unfold_triangle);
                        mIsListShown = false;
                        mHandler.post(mListHide);
                    } else {
                        mFoldIcon.setImageResource(R.drawable.choose_images_fold_triangle);
                        mIsListShown = true;
                        mHandler.post(mListShow);
                    }
                }
            }
        });
        // Looked up after its listener is attached; that is fine because the listener only runs on
        // a later click.
        mFoldIcon = (ImageView) findViewById(R.id.fold_icon);

        mSelectCount = (TextView) findViewById(R.id.select_image_count);

        mAdapter.setSelectCallback(new OnImagesSelectedListener() {

            @Override
            public void onImagesSelected(LinkedHashSet<ImageOrVideo> selected) {
                mSelectedSet = selected;
                setSelectCount();
            }
        });
        mSubmit = findViewById(R.id.submit_container);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ListUtils.isEmpty covers both a null set (nothing ever picked) and a set emptied
                // by deselection.
                if (ListUtils.isEmpty(mSelectedSet)) {
                    UiUtils.showToast(ChooseImageAndVideoActivity.this, "请至少选择一张图片");
                } else {
                    // This Intent only carries the selection back as result data under
                    // "selected_images"; the named activity is not started here.
                    Intent startIntent = new Intent(ChooseImageAndVideoActivity.this, PublishServiceEditImagesActivity.class);
                    startIntent.putParcelableArrayListExtra("selected_images", StringUtils2.toArrayList(mSelectedSet));
                    setResult(Activity.RESULT_CANCELED, startIntent);
                    finish();
                }
            }
        });

        mCloseContainer = findViewById(R.id.close_container);
        mCloseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so an open folder list is collapsed first instead of
                // closing the screen.
                onBackPressed();
            }
        });
        mListView = (ListView) findViewById(R.id.list_view);
        // mSelectedSet is still null here, so the count label starts hidden.
        setSelectCount();
    }

    private void setSelectCount() {
        if (ListUtils.isEmpty(mSelectedSet)) {
            mSelectCount.setVisibility(View.GONE);
        } else {
            mSelectCount.setVisibility(View.VISIBLE);
            // For example, 2 picked with the default max of 4 shows "(2/4)".
            mSelectCount.setText("(" + mSelectedSet.size() + "/" + mMaxCount + ")");
        }
    }

    @Override
    public void bindData(LinkedHashMap<String, List<ImageOrVideo>> paths) {
        final ImageDirAdapter<ImageOrVideo> dirAdapter = new ImageDirAdapter<>();
        dirAdapter.setDirs(paths);
        mListView.setAdapter(dirAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //noinspection unchecked
                Map.Entry<String, List<ImageOrVideo>> tmp = (Map.Entry<String, List<ImageOrVideo>>) dirAdapter.getItem(position);
                mAdapter.setItems(tmp.getValue());
                // Shows only the last path segment, e.g. "/sdcard/DCIM/Camera" becomes "Camera".
                mDirName.setText(new File(tmp.getKey()).getName());
                mFoldIcon.setImageResource(R.drawable.choose_images_unfold_triangle);
                // The list is open when a row is tapped, so this toggle slides it closed.
                mChooseDir.performClick();
            }
        });
    }

    @Override
    public void bindData(List<ImageOrVideo> imageOrVideos) {
        // Fills the grid with a flat media list, replacing whatever folder was shown.
        mAdapter.setItems(imageOrVideos);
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
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    /**
     * Sends no extras, so the picker runs with max count 4, both media types and no preset items.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, ChooseImageAndVideoActivity.class));
    }

    /**
     * The caller receives the picks in onActivityResult with this requestCode.
     */
    public static void startForResult(Activity ctx, ArrayList<ImageOrVideo> selected, int maxCount, int chooseType, int requestCode) {
        Intent startIntent = new Intent(ctx, ChooseImageAndVideoActivity.class);
        startIntent.putParcelableArrayListExtra("selected_images", selected);
        startIntent.putExtra("max_count", maxCount);
        startIntent.putExtra("choose_type", chooseType);
        ctx.startActivityForResult(startIntent, requestCode);
    }

    /**
     * Returns true only when it started closing the open list. The null check guards calls made
     * before initView has run.
     */
    public boolean checkAndHideDirsList() {
        boolean hide = false;
        if (mIsListShown && mChooseDir != null) {
            mChooseDir.performClick();
            hide = true;
        }
        return hide;
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open folder list; only a back press with the list
        // closed leaves the screen.
        if (mIsListShown) {
            mChooseDir.performClick();
        } else {
            super.onBackPressed();
        }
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
     * Receives the adapter's current selection set after each change.
     */
    public interface OnImagesSelectedListener {
        void onImagesSelected(LinkedHashSet<ImageOrVideo> selected);
    }

}
