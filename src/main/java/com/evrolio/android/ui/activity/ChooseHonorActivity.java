/*
 * Lets the user pick device images, grouped by directory, and returns the chosen paths to the
 * caller. The number the user can pick is capped by how many were already chosen.
 * AllImagesPresenter receives the already-chosen list and loads the images. It calls back
 * bindData(dirs) for the directory list and bindData(images) for the grid. The directory list
 * slides open and closed through Handler-stepped runnables, guarded by mIsListShown and
 * mIsListAnimating. The grid adapter reports each change of selection through
 * ImageSelectionListener, and submit sends the set back under "selected_images".
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.evrolio.android.mvp.home.GroupedDataView;
import com.evrolio.android.imagepick.view.ImageSelectContract;
import com.evrolio.android.imagepick.presenter.AllImagesPresenter;
import com.evrolio.android.ui.adapter.HonorImageAdapter;
import com.evrolio.android.ui.adapter.ImageDirAdapter;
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

public class ChooseHonorActivity extends BaseActivity implements GroupedDataView {
    private ImageSelectContract mPresenter;
    private View mChooseDir;
    private GridView mGridView;
    private HonorImageAdapter mChooseMultipleImagesAdapter;
    private TextView mDirName;
    private ImageView mFoldIcon;
    private Handler mHandler = new Handler();
    private ListView mListView;
    /**
     * Overall cap; the limit for this screen is the cap minus the images passed in, e.g. 3 already
     * chosen leaves 6.
     */
    public static final int MAX_SELECTED_COUNT = 9;
    /**
     * Keeps pick order and rejects duplicates; replaced by the adapter's set on each change.
     */
    private LinkedHashSet<String> mSelectedImages = new LinkedHashSet<>();
    /**
     * Moves the list 20dp down every 16ms until the next step would pass 0, then snaps to 0. From
     * -240dp that is 11 steps to -20dp, then the check -20+20 = 0 fails and it snaps.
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
     * Mirror of mListShow, stepping up 20dp at a time and snapping to -240dp, the hidden offset
     * both runnables share.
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
    /**
     * Flipped at once on tap, before the slide runs; mIsListAnimating blocks taps while a runnable
     * is still stepping.
     */
    private boolean mIsListShown = false;
    private boolean mIsListAnimating = false;
    private TextView mSelectCount;
    private View mSubmit;
    private View mCloseContainer;
    private View mTitleBar;
    private List<String> mShieldImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_honor);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        fixFocusedViewLeak(EvroLio.application);
        getIntentData();
        initPresenter();
        initView();
        // The presenter's callbacks bind into views made in initView, so initView must come first;
        // init runs before loadImages.
        mPresenter.init();
        mPresenter.loadImages();
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // The same key carries the already-chosen images in and the result out; null becomes empty
        // so the size arithmetic below works.
        mShieldImages = intent.getStringArrayListExtra("selected_images");
        if (mShieldImages == null) {
            mShieldImages = new ArrayList<>();
        }
    }

    private void initPresenter() {
        mPresenter = new AllImagesPresenter(this, mShieldImages);
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击title下面全透明区域，能返回
                if (mIsListShown) {
                    // A tap on the title bar area closes the directory list when it is open.
                    mChooseDir.performClick();
                }
            }
        });
        //目录和选择图片
        mGridView = ((GridView) findViewById(R.id.grid_view));
        mChooseMultipleImagesAdapter = new HonorImageAdapter(this, MAX_SELECTED_COUNT - mShieldImages.size());
        if (mSelectedImages != null) {
            mChooseMultipleImagesAdapter.setSelected(mSelectedImages);
        }
        mGridView.setAdapter(mChooseMultipleImagesAdapter);
        mChooseDir = findViewById(R.id.choose_dir);
        mDirName = ((TextView) findViewById(R.id.dir_name));
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a slide are ignored, so the show and hide runnables never step the
                // list at the same time.
                if (mIsListAnimating) return;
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
        });
        mFoldIcon = ((ImageView) findViewById(R.id.fold_icon));
        mSelectCount = ((TextView) findViewById(R.id.select_image_count));
        mChooseMultipleImagesAdapter.setSelectCallback(new ImageSelectionListener() {
            @Override
            public void onSelectedImagesChanged(LinkedHashSet<String> images) {
                // The adapter's set becomes the source for the counter and the submit result.
                mSelectedImages = images;
                setSelectCount();
            }
        });

        mSubmit = findViewById(R.id.submit_container);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection a toast asks for at least one image; the intent below is never
                // started and only carries the paths back through setResult with code 0.
                if (ListUtils.isEmpty(mSelectedImages)) {
                    UiUtils.showToast(ChooseHonorActivity.this, "请至少选择一张图片");
                } else {
                    Intent i = new Intent(ChooseHonorActivity.this, PublishServiceEditImagesActivity.class);
                    i.putStringArrayListExtra("selected_images", StringUtils2.toArrayList(mSelectedImages));
                    setResult(0, i);
                    finish();
                }
            }
        });

        mCloseContainer = findViewById(R.id.close_container);
        mCloseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView = (ListView) findViewById(R.id.list_view);

        setSelectCount();
    }

    private void setSelectCount() {
        if (ListUtils.isEmpty(mSelectedImages)) {
            mSelectCount.setVisibility(View.GONE);
        } else {
            mSelectCount.setVisibility(View.VISIBLE);
            // e.g. 2 picked with 3 already chosen shows "(2/6)".
            mSelectCount.setText("(" + mSelectedImages.size() + "/" + (MAX_SELECTED_COUNT - mShieldImages.size()) + ")");
        }
    }

    public interface ImageSelectionListener {
        void onSelectedImagesChanged(LinkedHashSet<String> images);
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
     * Called by the presenter with directory path to image list. A tap loads that directory into
     * the grid, shows the last path segment as its name and closes the list through performClick.
     */
    @Override
    public void bindData(LinkedHashMap<String, List<String>> dirs) {
        //绑定数据
        final ImageDirAdapter adapter = new ImageDirAdapter();
        adapter.setDirs(dirs);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map.Entry<String, List<String>> entry = ((Map.Entry<String, List<String>>) adapter.getItem(position));
                mChooseMultipleImagesAdapter.setImages(entry.getValue());
                mDirName.setText(new File(entry.getKey()).getName());
                mFoldIcon.setImageResource(R.drawable.choose_images_unfold_triangle);
                mChooseDir.performClick();
            }
        });
    }

    @Override
    public void bindData(List<String> images) {
        // Fills the grid with the flat image list from the presenter.
        mChooseMultipleImagesAdapter.setImages(images);
    }

    public static void startForResult(Activity activity, ArrayList<String> selectedImages, int requestCode) {
        Intent i = new Intent(activity, ChooseHonorActivity.class);
        i.putStringArrayListExtra("selected_images", selectedImages);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Returns true when the list was open and a close was started, false otherwise.
     */
    public boolean checkAndHideDirsList() {
        if (mIsListShown && mChooseDir != null) {
            mChooseDir.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the directory list first and only leaves the screen when it is already
        // closed.
        if (mIsListShown) {
            mChooseDir.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showPageLoading() {
        // These three overrides only delegate to BaseActivity.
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
}
