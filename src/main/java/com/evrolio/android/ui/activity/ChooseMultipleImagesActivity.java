/*
 * Lets the user pick several images from device folders, then passes them on to
 * PublishServiceEditImagesActivity or back to the caller. Launch extras preset the selection and
 * choose one of three submit behaviours. ImageFolderPresenter loads the folders and paths and
 * returns them through the two bindData overloads, and ImageGridAdapter reports selection changes
 * through OnServiceImagesSelectedListener, which refreshes mSelectedImages and the count label.
 * The folder list slides under the title bar through two Handler-driven runnables sharing
 * mIsListShown and mIsListAnimating. serviceOverflow shows a dialog whose only ways out both close
 * the activity.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.mvp.home.GroupedEditView;
import com.evrolio.android.imagepick.view.ImageFolderContract;
import com.evrolio.android.imagepick.presenter.ImageFolderPresenter;
import com.evrolio.android.ui.adapter.ImageDirAdapter;
import com.evrolio.android.ui.adapter.ImageGridAdapter;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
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

public class ChooseMultipleImagesActivity extends BaseActivity implements GroupedEditView {
    private ImageGridAdapter mChooseMultipleImagesAdapter;
    /**
     * Caps shown in the count label: 30 when opened with "is_service_detail", otherwise 9.
     */
    public static final int MAX_SELECTED_COUNT = 9;
    public static final int MAX_DETAIL_SELECTED_COUNT = 30;
    private GridView mGridView;

    /**
     * 是否是从服务详情页过来的，服务详情服务图片多一点
     */
    private boolean mIsServiceDetail;

    private View mChooseDir;
    private ImageView mFoldIcon;
    private TextView mDirName;
    private ListView mListView;
    private Handler mHandler = new Handler();
    private View mCloseContainer;
    /**
     * Seeded from the "selected_images" extra and then replaced by each adapter callback; null
     * when nothing was passed in and nothing has been picked yet.
     */
    private LinkedHashSet<ServiceImage> mSelectedImages;
    private ImageFolderContract mPresenter;
    /**
     * From "is_add_images". When true, submit returns the picks to the caller instead of opening
     * the editor.
     */
    private boolean mIsAdd = false;

    /**
     * Moves the list down 20dp every 16ms and snaps it to 0 on the step that would reach 0. From
     * -240dp: -220 … -20, then 0, twelve runs in all.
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
     * Moves the list up 20dp every 16ms until the next step would reach -240dp, then pins it at
     * -240dp, the hidden position that mListShow starts from.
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
    private boolean mIsListAnimating = false;
    private View mTitleBar;
    private View mSubmit;
    private TextView mSelectCount;
    /**
     * From "from_publish_service". It selects the submit branch that forwards this activity's
     * pending result to the editor.
     */
    private boolean mIsFromPublishService = false;

    /**
     * Builds a dialog that cannot be dismissed by an outside tap. Its button and the back key both
     * dismiss it and finish the activity, so the user cannot stay on the picker once it appears.
     */
    private Dialog createNoMoreShelfDialog() {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog.setTitleRes(R.string.no_more_shelf)
                .setTipsRes(R.string.no_more_shelf_tips)
                .setSubmitRes(R.string.know_string)
                .setTipsGravity(Gravity.LEFT)
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Consumes only the back key, returning true so the default cancel does not also
                // run; every other key returns false and goes through the normal handling.
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    private void getIntentData() {
        List<ServiceImage> serviceImages = getIntent().getParcelableArrayListExtra("selected_images");
        mIsAdd = getIntent().getBooleanExtra("is_add_images", false);
        // Copying into a LinkedHashSet keeps the caller's order and drops entries the set counts
        // as equal. An empty or missing list leaves the field null, so the adapter gets no preset
        // selection.
        if (serviceImages != null && serviceImages.size() > 0) {
            mSelectedImages = new LinkedHashSet<>();
            for (ServiceImage s : serviceImages) {
                mSelectedImages.add(s);
            }
        }
        mIsServiceDetail = getIntent().getBooleanExtra("is_service_detail", false);
        mIsFromPublishService = getIntent().getBooleanExtra("from_publish_service", false);
    }

    private void initPresenter() {
        mPresenter = new ImageFolderPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_multiple_images);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The presenter and views must exist before loading starts, and the status bar setter
        // needs mTitleBar, which initView binds.
        initPresenter();
        fixFocusedViewLeak(EvroLio.application);
        getIntentData();
        initView();
        mPresenter.init();
        mPresenter.loadImages();
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsListShown) {
                    mChooseDir.performClick();
                }
            }
        });
        mGridView = (GridView) findViewById(R.id.grid_view);
        // Built with mIsServiceDetail, so getIntentData must have run first.
        mChooseMultipleImagesAdapter = new ImageGridAdapter(mIsServiceDetail, this);
        // Only seeds the adapter when the intent carried at least one image.
        if (mSelectedImages != null) {
            mChooseMultipleImagesAdapter.setSelected(mSelectedImages);
        }
        mGridView.setAdapter(mChooseMultipleImagesAdapter);
        mChooseDir = findViewById(R.id.choose_dir);
        mDirName = (TextView) findViewById(R.id.dir_name);
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while a slide is still running; the state flag flips at once
                // and the icon shows the target state.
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
        mChooseMultipleImagesAdapter.setSelectionListener(new OnServiceImagesSelectedListener() {

            @Override
            public void onServiceImagesSelected(LinkedHashSet<ServiceImage> selected) {
                mSelectedImages = selected;
                setSelectCount();
            }

        });
        mSubmit = findViewById(R.id.submit_container);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Covers both null and an emptied set; the toast asks for at least one image.
                if (ListUtils.isEmpty(mSelectedImages)) {
                    UiUtils.showToast(ChooseMultipleImagesActivity.this, "请至少选择一张图片");
                } else {
                    Intent startIntent = new Intent(ChooseMultipleImagesActivity.this, PublishServiceEditImagesActivity.class);
                    startIntent.putParcelableArrayListExtra("selected_images", StringUtils2.toArrayList(mSelectedImages));
                    // The add flow hands the picks back as result data and closes the picker,
                    // without opening the editor.
                    if (mIsAdd) {
                        setResult(Activity.RESULT_CANCELED, startIntent);
                        finish();
                    } else if (mIsFromPublishService) {
                        startIntent.putExtra("from_publish_service", true);
                        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to the
                        // editor, so the editor's result goes straight to whoever called
                        // startForResult here; finishing this activity then takes the picker off
                        // the stack.
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(startIntent);
                        finish();
                    } else {
                        // The plain flow opens the editor and leaves the picker underneath it in
                        // the back stack.
                        startActivity(startIntent);
                    }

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
        // Shows a count immediately when the intent preset a selection, e.g. 3 preset images
        // outside service detail give "(3/9)".
        setSelectCount();
    }

    private void setSelectCount() {
        if (ListUtils.isEmpty(mSelectedImages)) {
            mSelectCount.setVisibility(View.GONE);
        } else {
            // The label only displays the cap; in detail mode 12 picked shows "(12/30)".
            if (mIsServiceDetail) {
                mSelectCount.setVisibility(View.VISIBLE);
                mSelectCount.setText("(" + mSelectedImages.size() + "/" + MAX_DETAIL_SELECTED_COUNT + ")");
            } else {
                mSelectCount.setVisibility(View.VISIBLE);
                mSelectCount.setText("(" + mSelectedImages.size() + "/" + MAX_SELECTED_COUNT + ")");
            }
        }

    }

    @Override
    public void bindData(LinkedHashMap<String, List<String>> paths) {
        final ImageDirAdapter<String> dirAdapter = new ImageDirAdapter<String>();
        dirAdapter.setDirs(paths);
        mListView.setAdapter(dirAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map.Entry<String, List<String>> tmp = (Map.Entry<String, List<String>>) dirAdapter.getItem(position);
                mChooseMultipleImagesAdapter.setPaths(tmp.getValue());
                mDirName.setText(new File(tmp.getKey()).getName());
                mFoldIcon.setImageResource(R.drawable.choose_images_unfold_triangle);
                // Called while the list is open, so the toggle slides it closed.
                mChooseDir.performClick();
            }
        });
    }

    @Override
    public void bindData(List<String> strings) {
        // Replaces the grid's contents with a flat list of image paths.
        mChooseMultipleImagesAdapter.setPaths(strings);
    }

    public void bindVerifyState(boolean verified) {
    }

    /**
     * Shows the dialog built above; closing it in any way also ends this activity.
     */
    public void serviceOverflow() {
        createNoMoreShelfDialog().show();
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

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, ChooseMultipleImagesActivity.class));
    }

    /**
     * Passes only the add flag; the other extras fall back to false and no preset selection.
     */
    public static void start(Context ctx, boolean isAdd) {
        Intent intent = new Intent(ctx, ChooseMultipleImagesActivity.class);
        intent.putExtra("is_add_images", isAdd);
        ctx.startActivity(intent);
    }

    /**
     * All four extras are read back in getIntentData, and the result arrives in the caller's
     * onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, boolean isServiceDetail, ArrayList<ServiceImage> selected, boolean isAdd, boolean fromPublishService, int requestCode) {
        Intent intent = new Intent(activity, ChooseMultipleImagesActivity.class);
        intent.putExtra("is_service_detail", isServiceDetail);
        intent.putParcelableArrayListExtra("selected_images", selected);
        intent.putExtra("is_add_images", isAdd);
        intent.putExtra("from_publish_service", fromPublishService);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only if it started hiding the open list. The null check covers calls made
     * before initView.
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
        // A back press first collapses an open folder list and only leaves the screen when the
        // list is already closed.
        if (mIsListShown) {
            mChooseDir.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gives the activity the adapter's full current selection after each change.
     */
    public interface OnServiceImagesSelectedListener {
        void onServiceImagesSelected(LinkedHashSet<ServiceImage> selected);
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }
}
