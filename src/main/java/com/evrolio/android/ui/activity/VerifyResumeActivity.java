/*
 * Lets the user pick and upload resume images, then returns them to the caller. Images passed in
 * under upload_images seed the adapter. addImages opens the image chooser limited to the remaining
 * slots, and the chosen images are appended to the adapter. The title's finish button returns the
 * adapter's images under the same key only when verify passes, and onDestroy cancels uploads still
 * in progress.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.ui.adapter2.VerifyResumeAdapter;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;

import java.util.ArrayList;

public class VerifyResumeActivity extends BaseTitleActivity {
    /**
     * Request code for the image chooser, handled in onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_IMAGES = 0x1001;
    /**
     * Extra key used both for images passed in and for images returned.
     */
    public static final String INTENT_KEY_UPLOAD_IMAGES = "upload_images";
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private VerifyResumeAdapter mAdapter;
    private ArrayList<UploadImage> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_resume);
        setTitle();
        getIntentData();
        initView();
    }

    private void getIntentData() {
        // Null when the caller passed no list; it goes to the adapter as is.
        mImages = getIntent().getParcelableArrayListExtra(INTENT_KEY_UPLOAD_IMAGES);
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("简历");
        setRightVisibility(true);
        setRightText(R.string.finish_string);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    submit();
                }
            }
        });
    }

    private void submit() {
        Intent intent = new Intent();
        // Result code 0 is used; the caller reads the images from this extra.
        intent.putExtra(INTENT_KEY_UPLOAD_IMAGES, mAdapter.getImages());
        setResult(0, intent);
        finish();
    }

    /**
     * Checks run in order: at least one image, no failed upload, none still uploading. The first
     * failing check shows its toast and blocks submit.
     */
    private boolean verify() {
        if (!mAdapter.hasImages()) {
            UiUtils.showToast(this, "请上传简历图片");
            return false;
        }
        if (mAdapter.hasFailedUpload()) {
            UiUtils.showToast(this, "图片上传失败");
            return false;
        }
        if (mAdapter.hasUploading()) {
            UiUtils.showToast(this, "图片还没传完，请稍等");
            return false;
        }
        return true;
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Images are laid out four per row.
        mLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new VerifyResumeAdapter(this);
        mAdapter.setImages(mImages);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void addImages() {
        ArrayList<ImageOrVideo> selectedImages = mAdapter.toImageVideoList();
        // At most nine images in total; with 3 already chosen the chooser allows 6, and a null
        // list allows all 9.
        int maxCount = selectedImages == null ? 9 : 9 - selectedImages.size();
        ChooseImageAndVideoActivity.startForResult(this, selectedImages, maxCount, ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE, REQUEST_CODE_ADD_IMAGES);
    }

    @Override
    protected void onDestroy() {
        // Uploads are cancelled before super.onDestroy() tears the activity down.
        mAdapter.cancelUploads();
        super.onDestroy();
    }

    public static void startForResult(Activity activity, ArrayList<UploadImage> images, int requestCode) {
        Intent intent = new Intent(activity, VerifyResumeActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_UPLOAD_IMAGES, images);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with data under REQUEST_CODE_ADD_IMAGES are handled, and an empty selection
        // leaves the adapter unchanged.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_IMAGES:
                    ArrayList<ImageOrVideo> resultList = data.getParcelableArrayListExtra("selected_images");
                    if (!ListUtils.isEmpty(resultList)) {
                        mAdapter.addImages(resultList);
                    }
                    break;
            }
        }
    }
}
