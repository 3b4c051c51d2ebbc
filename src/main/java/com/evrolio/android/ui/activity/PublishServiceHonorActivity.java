/*
 * Edits a grid of up to nine honor images that the caller passes in, then returns the edited list.
 * Images arrive in the "honor_images" extra and HonorImageAdapter shows them in a three-column
 * grid. The user can reorder them by long-press dragging through MoveViewLayout and
 * DragReorderListener, add more through ChooseImageAndVideoActivity, or crop one in place. A crop
 * encodes the image's position into its request code, and a remote image is first downloaded into
 * the cache. mHasChanged records any edit so that leaving asks for confirmation, and saving is
 * refused while the adapter reports failed or pending uploads.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.adapter2.HonorImageAdapter;
import com.evrolio.android.ui.dialog.BackConfirmDialog;
import com.evrolio.android.ui.listener.DragReorderListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.ui.widget.MoveViewLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PublishServiceHonorActivity extends BaseTitleActivity {

    private static final int MAX_IMAGES_COUNT = 9;
    private static final int REQUEST_CODE_ADD_IMAGE = 13107;
    /**
     * Equals 0x1100 (4096 + 256). A crop request uses this value plus the image position, so the
     * high byte marks a crop result and the low byte carries the position.
     */
    public static final int REQUEST_CODE_CLIP_IMAGE = 1 << 12 | 1 << 8;

    /**
     * Takes the position back out of a crop request code. For example, position 3 gives 0x1103,
     * and 0x1103 & 0xff is 3; a position above 255 would spill into the high byte.
     */
    private static final int POSITION_MASK = 0x000000ff;
    /**
     * 0x1103 & 0xff00 is 0x1100, which matches REQUEST_CODE_CLIP_IMAGE. REQUEST_CODE_ADD_IMAGE
     * (0x3333) masks to 0x3300, so it never matches.
     */
    private static final int REQUEST_CODE_MASK = 0x0000ff00;

    private HonorImageAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private ArrayList<UploadImage> mImages;
    private MoveViewLayout mMoveViewLayout;
    /**
     * The item picked up by the latest long press, handed to the drag listener together with
     * tmpPosition.
     */
    private UploadImage mMoveString;
    private int tmpPosition = -1;
    private DragReorderListener<UploadImage> mMoveViewListener;


    /**
     * Set by a drag change, added images, a finished crop or setChanged. While it is true, back
     * and the title icon show BackConfirmDialog instead of finishing.
     */
    private boolean mHasChanged = false;
    //以下为裁剪需要的参数
    private boolean mIsCropping;
    /**
     * Destination file of the pending crop, passed to the crop screen as its output.
     */
    private Uri mTmpCropImageUri;
    /**
     * Local UploadImage for the same output file; it replaces the image at the cropped position
     * when the crop returns RESULT_OK.
     */
    private UploadImage mTmpCropImagePath;
    /**
     * Background download of a remote image before cropping; unsubscribed in onDestroy.
     */
    private rx.Subscription mCropSubscription;

    /**
     * The listener captures mRecyclerView and mMoveViewLayout, so it must be built after initView
     * has found both.
     */
    private DragReorderListener<UploadImage> createViewMovedListener() {
        return new DragReorderListener<UploadImage>(mRecyclerView, mMoveViewLayout, new DragReorderListener.ReorderCallback<UploadImage>() {

            @Override
            public void onItemChanged(int position, UploadImage item) {
                // A drop onto an item slot replaces that element in place, re-enables deletion in
                // the adapter and marks the screen changed.
                mImages.set(position, item);
                mAdapter.setImages(mImages);
                mAdapter.setDeletable(true);
                mHasChanged = true;
            }

            @Override
            public void onItemsPrepared(ArrayList<UploadImage> items) {
                mAdapter.setImages(mImages);
            }

            @Override
            public void onItemsReordered(ArrayList<UploadImage> items) {
                // The reordered list replaces mImages itself, so later saves and crops use the new
                // order.
                mImages = items;
                mAdapter.setImages(mImages);
            }
        });
    }

    private void getIntentData() {
        // A missing extra yields null, which is replaced by an empty list so later code can add to
        // it.
        mImages = getIntent().getParcelableArrayListExtra("honor_images");
        if (mImages == null) {
            mImages = new ArrayList<UploadImage>();
        }
    }


    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new HonorImageAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setImages(mImages);
        // This callback only runs on a long press after initView has returned, by which time
        // mMoveViewLayout and mMoveViewListener are set.
        mAdapter.setListener(new PublishServiceEditImagesActivity.OnItemLongPressListener() {
            @Override
            public void onItemLongPress(Bitmap bitmap, int position, float rawX, float rawY) {
                // A position outside the image list starts no drag: the layout gets a null bitmap
                // and nothing is handed to the listener.
                if (ListUtils.isEmpty(mImages) || position >= mImages.size()) {
                    mMoveViewLayout.setBitmap(null, rawX, rawY);
                    return;
                }
                mMoveString = mImages.get(position);
                tmpPosition = position;
                mMoveViewLayout.setBitmap(bitmap, rawX, rawY);
                mMoveViewListener.setDragData(mImages, tmpPosition, mMoveString);
            }
        });
        mMoveViewLayout = findViewById(R.id.move_view_layout);
        // A ViewGroup skips its own onDraw by default; this turns drawing on for the layout.
        mMoveViewLayout.setWillNotDraw(false);
        mMoveViewListener = createViewMovedListener();
        mMoveViewLayout.setOnViewMovedListener(mMoveViewListener);
    }

    private void setTitle() {
        setDividerVisibility(false);
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHasChanged) {
                    new BackConfirmDialog(PublishServiceHonorActivity.this).show();
                } else {
                    finish();
                }
            }
        });
        setLeftText("荣誉墙");
        setRightVisibility(true);
        setRightText(R.string.app_save);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verify blocks saving until uploads settle. An empty list comes back as an Intent
                // with no "honor_images" extra.
                if (verify()) {
                    Intent data = new Intent();
                    if (!ListUtils.isEmpty(mImages)) {
                        data.putParcelableArrayListExtra("honor_images", mImages);
                    }
                    // The result code is RESULT_CANCELED even on save; the returned Intent is what
                    // carries the list.
                    setResult(RESULT_CANCELED, data);
                    finish();
                }
            }
        });
    }

    public static void startForResult(Activity activity, ArrayList<UploadImage> images, int requestCode) {
        Intent intent = new Intent(activity, PublishServiceHonorActivity.class);
        intent.putParcelableArrayListExtra("honor_images", images);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_honor);
        // Intent data is read before initView because initView hands mImages to the adapter.
        getIntentData();
        setTitle();
        initView();
    }


    @Override
    protected void onDestroy() {
        // Cancels the adapter's uploads and unsubscribes any crop download, so its callbacks no
        // longer run after destroy.
        mAdapter.cancelUploads();
        if (mCropSubscription != null) {
            mCropSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; the image list already loaded is not re-read.
        setIntent(intent);
    }


    private boolean verify() {
        // An empty list always passes; otherwise an upload failure is reported before a pending
        // upload.
        if (!ListUtils.isEmpty(mImages)) {
            if (mAdapter.hasUploadFailure()) {
                UiUtils.showToast(this, "图片上传失败");
                return false;
            } else if (mAdapter.hasUploadingImage()) {
                UiUtils.showToast(this, "请等待图片上传完成");
                return false;
            }
        }
        return true;
    }

    /**
     * Public hook for marking the screen edited from outside this class.
     */
    public void setChanged() {
        mHasChanged = true;
    }

    @Override
    public void onBackPressed() {
        if (mHasChanged) {
            new BackConfirmDialog(this).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the chooser with the current images and room for the rest. For example, 4 images allow
     * 5 more, and 9 images pass a limit of 0.
     */
    public void addImages() {
        ArrayList<ImageOrVideo> existImages = new ArrayList<>();
        if (!ListUtils.isEmpty(mImages)) {
            for (UploadImage image : mImages) {
                existImages.add(image.createImageVideoFromThis());
            }
        }
        //这里会在onActivityResult处处理返回结果
        int maxPictureCount = mImages == null ? MAX_IMAGES_COUNT : MAX_IMAGES_COUNT - mImages.size();
        ChooseImageAndVideoActivity.startForResult(this, existImages, maxPictureCount,  ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE, REQUEST_CODE_ADD_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent leaves nothing to apply, but for a crop request the cropping flag is still
        // cleared so another crop can start.
        if (data == null) {
            if ((requestCode & REQUEST_CODE_MASK)== REQUEST_CODE_CLIP_IMAGE) {
                //来自裁剪界面的回调，需要取消裁剪状态，防止多次裁剪
                mIsCropping = false;
            }
            return;
        }
        // Selected images are converted to UploadImage, appended after the existing ones, and the
        // adapter is refreshed.
        if (requestCode == REQUEST_CODE_ADD_IMAGE) {
            mHasChanged = true;
            ArrayList<ImageOrVideo> selectedImages = data.getParcelableArrayListExtra("selected_images");
            if (mImages == null) {
                mImages = new ArrayList<>();
            }
            if (!ListUtils.isEmpty(selectedImages)) {
                for (ImageOrVideo imageOrVideo : selectedImages) {
                    mImages.add(UploadImage.createFromImageOrVideo(imageOrVideo));
                }
                mAdapter.setImages(mImages);
            }
            mAdapter.setImages(mImages);
        } else if ((requestCode & REQUEST_CODE_MASK) == REQUEST_CODE_CLIP_IMAGE) {
            //裁剪界面回调
            //设置裁剪状态为false
            mIsCropping = false;
            // The flag was already cleared above, so a cancelled crop still allows the next one.
            if (resultCode != RESULT_OK) {
                return;
            }
            mHasChanged = true;
            //设置裁剪后的图片
            int position = requestCode & POSITION_MASK;
            // For example, request 0x1103 puts the cropped local file at index 3.
            mImages.set(position, mTmpCropImagePath);
            mAdapter.setImages(mImages);
        }
    }

    public void cancelCrop() {
        mIsCropping = false;
    }

    /**
     * 裁剪指定位置的图片，网络图片先下载到本地
     */
    public void startPhotoZoom(final int position) {
        // Out-of-range positions are ignored before the cropping flag is set.
        if (position < 0 || position >= mImages.size()) {
            return;
        }
        // Allows one crop at a time. The flag is cleared by onActivityResult, cancelCrop or a
        // failed download.
        if (mIsCropping) {
            //如果正在裁剪，return
            return;
        }
        mIsCropping = true;
        final UploadImage image = mImages.get(position);
        // A non-empty path is treated as a local file and cropped directly; otherwise the image is
        // fetched by its object key.
        if (!StringUtils2.isEmpty(image.getPath())) {
            //如果path不为空，说明是本地图片
            File store = new File(EvroLio.application.getExternalCacheDir() + "/crop");
            if (!store.exists()){
                store.mkdirs();
            }
            File file = new File(image.getPath());
            // The output is named with the current seconds, an underscore, the source file name
            // and ".xsb". Crops of the same file in different seconds get separate files.
            File cropFile = new File(store.getAbsolutePath() + "/" +TimeUtil.currentTimeSeconds() + "_" + file.getName() + ".xsb");
            if (!cropFile.exists()) {
                try {
                    // An IOException here is only printed; the crop still starts.
                    cropFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mTmpCropImagePath = UploadImage.createLocalImage(cropFile.getAbsolutePath());
            mTmpCropImageUri = Uri.fromFile(cropFile);
            startZoom(Uri.fromFile(file), position);

        } else {
            //显示loading,网络下载图片
            LoadingManager.getInstance().show(this);
            mCropSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<Uri>() {
                @Override
                public void call(rx.Subscriber<? super Uri> subscriber) {
                    try {
                        String objectKey = image.getObjectKey();
                        String realUrl = OssManager.getInstance().presignPublicUrl(objectKey);
                        // Picasso's get() blocks while it downloads from the presigned URL, which
                        // is why this runs on the io scheduler.
                        Bitmap b = Picasso.with(EvroLio.application).load(realUrl).get();
                        if (b != null) {
                            //创建裁剪时临时文件目录
                            File store = new File(EvroLio.application.getExternalCacheDir() + "/crop");
                            if (!store.exists()){
                                store.mkdirs();
                            }
                            // The downloaded copy is named after the object key with slashes
                            // turned into underscores, so the key "a/b.jpg" becomes "a_b.jpg" in
                            // the crop folder.
                            File cropFile = new File(store.getAbsolutePath() + "/" + image.getObjectKey().replace("/", "_"));
                            //保存图片到临时文件目录中
                            ImageUtil.saveJpeg(b, cropFile);
                            subscriber.onNext(Uri.fromFile(cropFile));
                        } else {
                            // A null bitmap and an IOException both end in onError on the main
                            // thread.
                            subscriber.onError(new NullPointerException("bitmap is null"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(new NullPointerException("bitmap is null"));
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Uri>() {
                @Override
                public void onCompleted() {
                    //do nothing
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure the loading indicator and the cropping flag are both cleared, so
                    // the user can retry.
                    LoadingManager.getInstance().dismiss(PublishServiceHonorActivity.this);
                    cancelCrop();
                    UiUtils.showToast(EvroLio.application, "图片下载失败，请重试");
                }

                @Override
                public void onNext(Uri uri) {
                    LoadingManager.getInstance().dismiss(PublishServiceHonorActivity.this);
                    //创建临时文件
                    File store = new File(EvroLio.application.getExternalCacheDir() + "/crop");
                    // The crop output gets its own timestamped ".xsb" file, while the downloaded
                    // JPEG stays as the crop input.
                    File cropFile = new File(store.getAbsolutePath() + "/" +TimeUtil.currentTimeSeconds() + "_" + image.getObjectKey().replace("/", "_") + ".xsb");
                    if (!cropFile.exists()) {
                        try {
                            cropFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    mTmpCropImagePath = UploadImage.createLocalImage(cropFile.getAbsolutePath());
                    mTmpCropImageUri = Uri.fromFile(cropFile);
                    startZoom(uri, position);
                }
            });
        }

    }

    /**
     * 图片裁剪
     *
     * @param uri 未裁剪的文件uri
     * @param position 位置
     */
    private void startZoom(Uri uri, int position) {
        // Output width is capped at the screen width and height is unbounded. The request code
        // adds the position to 0x1100.
        com.soundcloud.android.crop.Crop.of(uri, mTmpCropImageUri)
                .withMaxSize(StringUtils2.getScreenWidth(), Integer.MAX_VALUE)
                .start(PublishServiceHonorActivity.this, REQUEST_CODE_CLIP_IMAGE + position);
    }


}
