/*
 * Lets the user pick up to a maximum number of skill-proof images from a grid, switch between
 * image directories in a slide-down list, and send the picks back to the caller. onCreate reads
 * the caller's extras, builds the views, then asks the presenter for proofs; the presenter answers
 * through the two bindData callbacks, which fill the directory list and the grid. The grid adapter
 * reports each selection change through SelectionListener, which keeps the count label current.
 * The directory list is moved by two Handler-driven runnables that share the mIsListShown and
 * mIsListAnimating flags, so every open or close goes through the mChooseDir click handler.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Context;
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
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.presenter.verify.impl.SkillProofPresenter;
import com.evrolio.android.ui.adapter.ImageDirAdapter;
import com.evrolio.android.ui.adapter.SkillProofAdapter;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.verify.view2.SkillProofView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ChooseSkillProofsActivity extends BaseActivity implements SkillProofView {
    private View mTitleBar;
    private GridView mGridView;
    private SkillProofAdapter mChooseMultipleImagesAdapter;
    private View mChooseDir;
    private TextView mDirName;
    private ImageView mFoldIcon;
    private TextView mSelectCount;
    private View mSubmit;
    /**
     * Latest selection as reported by the adapter's listener; it stays unset until the first
     * change, so the count label and the submit check must cope with no set.
     */
    private LinkedHashSet<SkillProof> mSelectedProofs;
    private View mCloseContainer;
    private ListView mListView;
    private com.evrolio.android.verify.view.SkillProofView mPresenter;
    /**
     * Proofs passed in by the caller under "selected_images"; onCreate copies them into a HashSet
     * for the presenter.
     */
    private List<SkillProof> mShieldProofs;
    /**
     * Created on the main thread, so both list runnables run on the UI thread and may change view
     * translation directly.
     */
    private Handler mHandler = new Handler();


    /**
     * 最多可选择的图片数量
     */
    private int mMaxCount = 4;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChooseSkillProofsActivity.class));
    }

    /**
     * The list is sent under "selected_images", the same key getIntentData reads and the submit
     * handler writes back, so callers get their result under the key they used.
     */
    public static void startForResult(Activity context, ArrayList<SkillProof> selectedImage, int maxCount, int requestCode) {
        Intent intent = new Intent(context, ChooseSkillProofsActivity.class);
        intent.putParcelableArrayListExtra("selected_images", selectedImage);
        intent.putExtra("max_count", maxCount);
        context.startActivityForResult(intent, requestCode);
    }

    private void getIntentData() {
        mShieldProofs = getIntent().getParcelableArrayListExtra("selected_images");
        // Falls back to 4 when the caller gives no count, which matches the field's default.
        mMaxCount = getIntent().getIntExtra("max_count", 4);
    }

    private void initPresenter() {
        mPresenter = new SkillProofPresenter(this);
    }

    /**
     * Slides the directory list down by 20dp about every 16ms until it reaches 0. For example,
     * from -240dp it runs 12 times (-240, -220, … -20), and the last run snaps to 0 instead of
     * overshooting.
     */
    private Runnable mListShow = new Runnable() {
        @Override
        public void run() {
            mIsListAnimating = true;
            // Checks whether one more 20dp step would still be short of 0; if not, the else branch
            // clamps so the list ends exactly at 0.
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
     * Mirror of mListShow: slides the list up in 20dp steps toward -240dp. From 0 it takes 12
     * runs, and the run at -220dp snaps to -240 because -240 is not greater than -240.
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

    /**
     * True from the moment a show is requested, not when its animation ends; the close paths read
     * it to decide whether a click should collapse the list.
     */
    private boolean mIsListShown = false;
    /**
     * Set while either runnable is still stepping, so the toggle ignores clicks rather than start
     * a second runnable that would fight the first.
     */
    private boolean mIsListAnimating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_skill_proofs);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initPresenter();
        // Called before the views are found and before the presenter is asked for data.
        fixFocusedViewLeak(EvroLio.application);
        // Must run before initView, which passes mMaxCount to the grid adapter, and before the
        // presenter call below, which reads mShieldProofs.
        getIntentData();
        initView();
        // Runs after initView, because the presenter's bindData callbacks write into the grid
        // adapter and list view created there.
        mPresenter.showSkillProofs(new HashSet<>(mShieldProofs));
        mPresenter.clearSkillProofs();
        // The setter is built here and applied on every resume.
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
                //点击作用为隐藏列表dialog
                if (mIsListShown) {
                    // Goes through the toggle so the icon, flag and hide animation change
                    // together.
                    mChooseDir.performClick();
                }
            }
        });
        mGridView = (GridView) findViewById(R.id.grid_view);
        // The adapter gets the limit at construction, so mMaxCount has to be read from the intent
        // before this line.
        mChooseMultipleImagesAdapter = new SkillProofAdapter(mMaxCount, this);
        mGridView.setAdapter(mChooseMultipleImagesAdapter);
        mChooseDir = findViewById(R.id.choose_dir);
        mDirName = (TextView) findViewById(R.id.dir_name);
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a slide is running, the click is dropped and the flag stays as it was.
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
        // Each change replaces the whole set reference, then refreshes the "(n/max)" label.
        mChooseMultipleImagesAdapter.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelectedProofsChanged(LinkedHashSet<SkillProof> proofs) {
                mSelectedProofs = proofs;
                setSelectCount();
            }
        });
        mSubmit = findViewById(R.id.submit_container);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to finish with nothing picked and shows a toast instead.
                if (ListUtils.isEmpty(mSelectedProofs)) {
                    UiUtils.showToast(ChooseSkillProofsActivity.this, "请至少选择一张图片");
                } else {
                    Intent intent = new Intent(ChooseSkillProofsActivity.this, PublishServiceEditImagesActivity.class);
                    // The LinkedHashSet is turned into an ArrayList so it can travel as a
                    // parcelable list extra.
                    intent.putParcelableArrayListExtra("selected_images", StringUtils2.toArrayList(mSelectedProofs));
                    setResult(RESULT_CANCELED, intent);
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
        // Runs once with no selection yet, so the count label starts hidden.
        setSelectCount();
    }

    /**
     * Hides the label when nothing is selected; otherwise shows the count against the limit, e.g.
     * 2 picks with a limit of 4 gives "(2/4)".
     */
    private void setSelectCount() {
        if (ListUtils.isEmpty(mSelectedProofs)) {
            mSelectCount.setVisibility(View.GONE);
        } else {
            mSelectCount.setVisibility(View.VISIBLE);
            mSelectCount.setText("(" + mSelectedProofs.size() + "/" + mMaxCount + ")");
        }
    }

    /**
     * Fills the directory list; each row's item is a map entry from a directory path to the proofs
     * in it, kept in the map's insertion order.
     */
    @Override
    public void bindData(final LinkedHashMap<String, List<SkillProof>> dirs) {
        final ImageDirAdapter imageDirAdapter = new ImageDirAdapter();
        imageDirAdapter.setDirs(dirs);
        mListView.setAdapter(imageDirAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map.Entry<String, List<SkillProof>> entry = (Map.Entry<String, List<SkillProof>>) imageDirAdapter.getItem(position);
                mChooseMultipleImagesAdapter.setProofs(entry.getValue());
                // Shows only the last path segment, e.g. a key of "/sdcard/DCIM/Camera" shows
                // "Camera".
                mDirName.setText(new File(entry.getKey()).getName());
                mFoldIcon.setImageResource(R.drawable.choose_images_unfold_triangle);
                // mIsListShown is still true here, so the toggle takes the hide branch and slides
                // the list away after the choice.
                mChooseDir.performClick();
            }
        });
    }

    /**
     * Replaces the grid contents with a flat list of proofs, without touching the directory list.
     */
    @Override
    public void bindData(List<SkillProof> proofs) {
        mChooseMultipleImagesAdapter.setProofs(proofs);
    }


    /**
     * Returns true when it started closing the directory list, so a caller can use that press for
     * closing only.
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
        // Back closes an open directory list first; only a second press leaves the screen.
        if (mIsListShown) {
            mChooseDir.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(ChooseSkillProofsActivity.this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(ChooseSkillProofsActivity.this);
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

    public interface SelectionListener {
        public void onSelectedProofsChanged(LinkedHashSet<SkillProof> proofs);
    }
}
