/*
 * Collects either screenshots of third-party platform profiles or certificate images, depending on
 * the type passed in, and hands the edited list back to the caller. startForResult supplies the
 * list and the type, and onCreate reads them before building the title and the grid, since both
 * branch on mType. Images are picked through ChooseImageAndVideoActivity and added to
 * VerifyThirdPartAdapter, which also tracks their upload state. Finishing is allowed only once an
 * image exists and none has failed or is still uploading; the adapter's list is then returned with
 * result code 0. Grid height and scroll position are adjusted on every layout or focus change so
 * that the focused view stays above the soft keyboard.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.VerifyThirdPartData;
import com.evrolio.android.ui.adapter2.VerifyThirdPartAdapter;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方平台截图、证书资质图片上传页
 */
public class VerifyThirdPartActivity extends BaseTitleActivity {
    public static final String INTENT_KEY_THIRD_PART_DATAS = "third_part_datas";
    private static final String INTENT_KEY_TYPE = "type";
    /**
     * Compared only against requestCode, while TYPE_THIRD_PART, which has the same value, is
     * compared only against mType, so the two never meet.
     */
    public static final int REQUEST_CODE_IMAGES = 4097;

    public static final int TYPE_THIRD_PART = 4097;
    /**
     * Any type other than TYPE_THIRD_PART is treated as the certificate page.
     */
    public static final int  TYPE_CREDENTIAL = 4098;
    private int mType;
    private TextView mDesc;
    private ArrayList<VerifyThirdPartData> mDatas;
    private VerifyThirdPartAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new GridLayoutManager(this, 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter's last position takes all 3 columns and every other item takes one
                // cell. mAdapter is assigned below, but lookups only run during layout, after that
                // assignment.
                if (position == mAdapter.getItemCount() - 1) {
                    return 3;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new VerifyThirdPartAdapter(this);
        mAdapter.setDataList(mDatas);
        mRecyclerView.setAdapter(mAdapter);
        // Both listeners run the same adjustment, so it runs when the keyboard opens or closes and
        // when focus moves between inputs.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustRecyclerViewWhenLayoutOrFocusedChanged();
            }
        });
        mRecyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                adjustRecyclerViewWhenLayoutOrFocusedChanged();
            }
        });

        mDesc = (TextView) findViewById(R.id.page_desc);
        if (mType == TYPE_THIRD_PART) {
            mDesc.setText("上传第三方平台账号的个人主页部分截图（如微博、GitHub、领英、站酷、pivix、豆瓣等）");
        } else {
            mDesc.setText("上传技能证书有利于提高行家的信用度，提高用户下单率");
        }
    }

    private void adjustRecyclerViewWhenLayoutOrFocusedChanged() {
        Activity activity = UiUtils.findActivity(mRecyclerView);
        if (activity != null) {
            Rect r = new Rect();
            mRecyclerView.getWindowVisibleDisplayFrame(r);
            int screenHeight = mRecyclerView.getRootView().getHeight();
            int visibleBottom = r.bottom;
            int visibleTop =  r.top;
            int visibleHeight = visibleBottom - visibleTop;
            int statusBarHeight = StringUtils2.getStatusBarHeight(activity);
            // The keyboard height is the part of the root view lost beyond the status bar. For
            // example, a root of 1920 with a visible frame from 72 to 1100 (1028) and a status bar
            // of 72 gives 820. With no keyboard the frame spans 72 to 1920 and the result is 0.
            int softKeyboardHeight = screenHeight - visibleHeight - statusBarHeight;

            View focus = mRecyclerView.findFocus();
            int recyclerViewTop = UiUtils.getTopInWindow(mRecyclerView);
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            // Makes the grid end at the keyboard top; a grid starting at 200 gets 1920 - 200 - 820
            // = 900.
            int newHeight = screenHeight - recyclerViewTop - softKeyboardHeight;
            // The params are set only when the height differs, because setting them starts another
            // layout pass and so another call; this check ends that cycle.
            if (newHeight != mRecyclerView.getHeight()) {
                layoutParams.height = newHeight;
                mRecyclerView.setLayoutParams(layoutParams);
            }
            if (focus != null) {
                int bottomInWindow = UiUtils.getBottomInWindow(focus);
                //软键盘弹出且焦点被遮挡时，滚动到可见位置
                if (StringUtils2.dpToPx(100f) < softKeyboardHeight) {
                    if (bottomInWindow > StringUtils2.getScreenHeight() - softKeyboardHeight) {
                        // Scrolls by how far the focused view's bottom passes the keyboard top.
                        // With a screen of 1920, a keyboard of 820 and a bottom of 1250, the
                        // scroll is 820 + (1250 - 1920) = 150. Gaps of 100dp or less are not
                        // treated as a keyboard.
                        int smoothScrollY =  bottomInWindow - StringUtils2.getScreenHeight();
                        mRecyclerView.smoothScrollBy(0, softKeyboardHeight + smoothScrollY);
                    }
                }

            }
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        if (mType == TYPE_THIRD_PART) {
            setLeftText("第三方平台");
        } else {
            setLeftText("证书资质");
        }
        setRightVisibility(true);
        setRightText(R.string.finish_string);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is returned unless verify passes; verify shows its own toast when it
                // fails.
                if (verify()) {
                    submitData();
                }
            }
        });
    }

    public static void startForResult(Activity context, ArrayList<VerifyThirdPartData> datas, int type, int requestCode) {
        Intent intent = new Intent(context, VerifyThirdPartActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_THIRD_PART_DATAS, datas);
        intent.putExtra(INTENT_KEY_TYPE, type);
        context.startActivityForResult(intent, requestCode);
    }

    private void getIntentData() {
        mDatas = getIntent().getParcelableArrayListExtra(INTENT_KEY_THIRD_PART_DATAS);
        // The type defaults to the third-party page when the caller passes none.
        mType = getIntent().getIntExtra(INTENT_KEY_TYPE, TYPE_THIRD_PART);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_third_part);
        // Must run before setTitle and initView, which both read mType, and before initView, which
        // gives mDatas to the adapter.
        getIntentData();
        setTitle();
        initView();
    }

    private void submitData() {
        // Both branches return the same thing: notes are normalised and the adapter's list is sent
        // back with result code 0.
        if (mType == TYPE_THIRD_PART) {
            submitThirdPartData();
        } else {
            submitCredentialData();
        }
    }

    private void submitCredentialData() {
        Intent intent = new Intent();
        List<VerifyThirdPartData> dataList = mAdapter.getDataList();
        // Null or empty notes are set to "" on the list's items before the list is put into the
        // result.
        for (VerifyThirdPartData thirdPartData : dataList) {
            if (StringUtils2.isEmpty(thirdPartData.getNote())) {
                thirdPartData.setNote("");
            }
        }
        intent.putExtra(INTENT_KEY_THIRD_PART_DATAS, mAdapter.getDataList());
        setResult(0, intent);
        finish();
    }

    private void submitThirdPartData() {
        Intent intent = new Intent();
        List<VerifyThirdPartData> dataList = mAdapter.getDataList();
        for (VerifyThirdPartData thirdPartData : dataList) {
            if (StringUtils2.isEmpty(thirdPartData.getNote())) {
                thirdPartData.setNote("");
            }
        }
        intent.putExtra(INTENT_KEY_THIRD_PART_DATAS, mAdapter.getDataList());
        setResult(0, intent);
        finish();
    }

    private boolean verify() {
        // The checks run in this order and stop at the first failure, so an empty grid is reported
        // before any upload problem.
        if (!mAdapter.hasImages()) {
            UiUtils.showToast(this, mType == TYPE_THIRD_PART ? "请上传第三方平台主页截图" : "请上传证书资质图片");
            return false;
        }
        if (mAdapter.hasFailedUploads()) {
            UiUtils.showToast(this, "图片上传失败");
            return false;
        }
        if (mAdapter.hasUploadingItems()) {
            UiUtils.showToast(this, "图片还没传完，请稍等");
            return false;
        }
        return true;
    }

    public void addImages() {
        ArrayList<ImageOrVideo> addedImages = mAdapter.getImageList();
        // Caps the page at 9 images in total: with 4 already added the picker allows 5, and with
        // no list it allows 9.
        int maxChooseCount = addedImages == null ? 9 : 9 - addedImages.size();
        ChooseImageAndVideoActivity.startForResult(this, addedImages, maxChooseCount, ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE, REQUEST_CODE_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Any returned data with this request code and a non-empty
        // "selected_images" list is appended to the adapter.
        if (data != null && requestCode == REQUEST_CODE_IMAGES) {
            ArrayList<ImageOrVideo> selectedImages = data.getParcelableArrayListExtra("selected_images");
            if (!ListUtils.isEmpty(selectedImages)) {
                mAdapter.addImages(selectedImages);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the adapter to cancel its uploads before the activity is destroyed.
        mAdapter.cancelUploads();
        super.onDestroy();
    }
}
