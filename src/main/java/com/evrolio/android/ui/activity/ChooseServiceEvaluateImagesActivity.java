/*
 * Lets the user pick review photos from the device's image folders and returns the chosen paths to
 * the caller. The caller passes the images already attached, which reduce the remaining quota of
 * nine. A presenter loads the images and the folder map and pushes them back through the two
 * bindData callbacks. The folder list slides down from above and back up, driven by Handler
 * runnables, and it is toggled only through clicks on mChooseDir. The title bar, the back key and
 * checkAndHideDirsList all close the list that way. Submitting requires at least one picked image
 * and returns the selection under "selected_images".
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
import com.evrolio.android.imagepick.presenter.ImageFolderPresenter2;
import com.evrolio.android.imagepick.view.ImageFolderPresenterContract;
import com.evrolio.android.mvp.home.TagListView;
import com.evrolio.android.ui.adapter.ImageDirAdapter;
import com.evrolio.android.ui.adapter.ServiceEvaluateImageAdapter;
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

/**
 * 商品评价，用户上传评价照片：选择相册
 */
public class ChooseServiceEvaluateImagesActivity extends BaseActivity implements TagListView {
    /**
     * A total that includes the images passed in, so the grid allows MAX_SELECTED_COUNT minus
     * mShieldImages.size() new picks.
     */
    public static final int MAX_SELECTED_COUNT = 9;

    private GridView mGridView;
    private ServiceEvaluateImageAdapter mChooseMultipleImagesAdapter;

    private View mChooseDir;
    private TextView mDirName;
    private ImageView mFoldIcon;
    private TextView mSelectCount;

    private View mTitleBar;
    private View mSubmit;

    private View mCloseContainer;
    private List<String> mShieldImages;

    private Handler mHandler = new Handler();
    private ListView mListView;

    private LinkedHashSet<String> mSelectedImages = new LinkedHashSet<>();
    /**
     * Moves the folder list down 20dp every 16ms until it reaches 0. From -240dp it takes 11 steps
     * to reach -20dp, and the 12th tick snaps it to 0, about 190ms in all.
     */
    private Runnable mListShow = new Runnable() {

        @Override
        public void run() {
            mIsListAnimating = true;
            if (mListView.getTranslationY() + StringUtils2.dpToPx(20.0F) < 0) {
                mListView.setTranslationY(mListView.getTranslationY() + StringUtils2.dpToPx(20.0F));
                mHandler.postDelayed(this, 16);
            } else {
                mListView.setTranslationY(0);
                mIsListAnimating = false;
            }

        }
    };
    /**
     * The reverse of mListShow: it moves up 20dp per tick and snaps to -240dp so the list never
     * overshoots.
     */
    private Runnable mListHide = new Runnable() {

        @Override
        public void run() {
            mIsListAnimating = true;
            if (mListView.getTranslationY() - StringUtils2.dpToPx(20.0F) > -StringUtils2.dpToPx(240.0F)) {
                mListView.setTranslationY(mListView.getTranslationY() - StringUtils2.dpToPx(20.0F));
                mHandler.postDelayed(this, 16);
            } else {
                mListView.setTranslationY(-StringUtils2.dpToPx(240.0F));
                mIsListAnimating = false;
            }
        }
    };
    private boolean mIsListShown = false;
    private boolean mIsListAnimating = false;

    private ImageFolderPresenterContract mPresenter;

    /**
     * The list is stored under "selected_images", the same key that the result uses.
     */
    public static void startForResult(Activity activity, ArrayList<String> shieldImages, int RequestCode) {
        Intent intent = new Intent(activity, ChooseServiceEvaluateImagesActivity.class);
        intent.putStringArrayListExtra("selected_images", shieldImages);
        activity.startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service_evaluate_images);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        fixFocusedViewLeak(EvroLio.application);
        // The order matters. mShieldImages must be set before the presenter and the adapter quota
        // read it, and initView must create the grid adapter and list before loadImages can call
        // bindData.
        getIntentData();
        initPresenter();
        initView();
        mPresenter.initData();
        mPresenter.loadImages();
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);

    }

    private void getIntentData() {
        mShieldImages = getIntent().getStringArrayListExtra("selected_images");
        // The extra is optional, so a null list becomes an empty one and the quota is then all
        // nine.
        if (mShieldImages == null) {
            mShieldImages = new ArrayList<>();
        }
    }

    private void initPresenter() {
        mPresenter = new ImageFolderPresenter2(this, mShieldImages);
    }


    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title-bar tap only closes an open folder list, by reusing the toggle click.
                if (mIsListShown) {
                    mChooseDir.performClick();
                }
            }
        });
        mGridView = (GridView) findViewById(R.id.grid_view);
        mChooseMultipleImagesAdapter = new ServiceEvaluateImageAdapter(
                this, MAX_SELECTED_COUNT - mShieldImages.size());
        if (mSelectedImages != null) {
            mChooseMultipleImagesAdapter.setSelected(mSelectedImages);
        }
        mGridView.setAdapter(mChooseMultipleImagesAdapter);

        mChooseDir = findViewById(R.id.choose_dir);
        mDirName = (TextView) findViewById(R.id.dir_name);
        mChooseDir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks during a slide are dropped, so both runnables never run at once and
                // mIsListShown stays matched to where the list is moving.
                if (!mIsListAnimating) {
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
        mFoldIcon = (ImageView) findViewById(R.id.fold_icon);
        mSelectCount = (TextView) findViewById(R.id.select_image_count);
        mChooseMultipleImagesAdapter.setSelectionListener(new ImageSelectionListener() {
            @Override
            public void onSelectionChanged(LinkedHashSet<String> selected) {
                // The adapter's set replaces ours, so the count and the submit step always read
                // the adapter's current selection.
                mSelectedImages = selected;
                setSelectCount();
            }
        });
        mSubmit = findViewById(R.id.submit_container);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries mSelectedImages in insertion order, turned into an ArrayList.
                if (ListUtils.isEmpty(mSelectedImages)) {
                    UiUtils.showToast(ChooseServiceEvaluateImagesActivity.this, "请至少选择一张图片");
                } else {
                    Intent intent = new Intent(ChooseServiceEvaluateImagesActivity.this, PublishServiceEditImagesActivity.class);
                    intent.putStringArrayListExtra("selected_images", StringUtils2.toArrayList(mSelectedImages));
                    setResult(0, intent);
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
            // For example, with 2 images passed in and 3 picked, this shows "(3/7)".
            mSelectCount.setText("(" + mSelectedImages.size() + "/" + (MAX_SELECTED_COUNT - mShieldImages.size()) + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    @Override
    public void bindData(final LinkedHashMap<String, List<String>> imageDirs) {
        final ImageDirAdapter adapter = new ImageDirAdapter();
        adapter.setDirs(imageDirs);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) adapter.getItem(position);
                mChooseMultipleImagesAdapter.setPaths(entry.getValue());
                mDirName.setText(new File(entry.getKey()).getName());
                mFoldIcon.setImageResource(R.drawable.choose_images_unfold_triangle);
                mChooseDir.performClick();
            }
        });
    }

    @Override
    public void bindData(List<String> imageList) {
        mChooseMultipleImagesAdapter.setPaths(imageList);
    }//获取图片

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // While the folder list is open, back closes it and does not leave the activity.
        if (mIsListShown) {
            mChooseDir.performClick();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Returns true only when an open list was closed, so the caller knows the event was handled.
     */
    public boolean checkAndHideDirsList() {
        if (mIsListShown && mChooseDir != null) {
            mChooseDir.performClick();
            return true;
        } else {
            return false;
        }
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
     * Called by the grid adapter whenever its selection changes, with the whole current set.
     */
    public interface ImageSelectionListener {
        void onSelectionChanged(LinkedHashSet<String> selected);
    }
}
