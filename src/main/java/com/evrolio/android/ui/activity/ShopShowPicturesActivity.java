/*
 * Edits the shop's gallery of display pictures in a three-column grid. onCreate reads the shop id,
 * sets up the grid and a drag layer, then loads the current gallery from the API as network
 * images. The public methods addImages, startPhotoZoom, setChanged and cancelCrop, along with the
 * drag listener, change the shared mImages list and push it back to the adapter. Cropping a
 * picture encodes its grid position into the crop request code, so onActivityResult knows which
 * entry to replace. Saving sends every image's object key as a JSON array once verify finds no
 * failed or pending upload, and back press asks for confirmation when mHasChanged is set.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.adapter2.ImageUploadAdapter;
import com.evrolio.android.ui.dialog.BackConfirmDialog;
import com.evrolio.android.ui.listener.DragReorderListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.MoveViewLayout;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShopShowPicturesActivity extends BaseTitleActivity {

    /**
     * Intent extra carrying the shop id that is passed to the adapter; onCreate reads it with -1
     * as the default when it is absent.
     */
    private static final String INTENT_KEY_SHOP_ID = "shop_id";
    private static final int REQUEST_CODE_ADD_IMAGE = 0x3333;
    /**
     * Base request code for cropping. The grid position is added to it, so 0x1100 + 3 = 0x1103 is
     * the crop of item 3.
     */
    public static final int REQUEST_CODE_CLIP_IMAGE = 0x1100;
    private static final int MAX_IMAGES_COUNT = 20;  //最多上传20张
    
    /**
     * Split a crop request code: the high byte identifies the request and the low byte the
     * position, e.g. 0x1103 & 0xff00 = 0x1100 and 0x1103 & 0x00ff = 3. Positions must therefore
     * fit in 0..255, well above MAX_IMAGES_COUNT.
     */
    private static final int REQUEST_CODE_MASK = 0xff00;
    private static final int POSITION_MASK = 0x00ff;
    private RecyclerView mRecyclerView;
    private ImageUploadAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;

    /**
     * Ordered gallery shared by the adapter, the drag listener and the save request; each change
     * is followed by setImages.
     */
    private ArrayList<UploadImage> mImages;
    private MoveViewLayout mMoveViewLayout;
    private DragReorderListener<UploadImage> mMoveViewListener;
    /**
     * Position and item picked up by the current long press, handed to the drag listener.
     */
    private int tmpPosition = -1;
    private UploadImage mMoveString;

    /**
     * Set by adding images, a successful crop, a drag replacement or setChanged; when true, back
     * press shows a confirmation dialog.
     */
    private boolean mHasChanged = false;
    private int mShopId;

    /**
     * Builds the drag callback that keeps mImages and the adapter in step. A replacement at one
     * position marks the list changed and turns editing on, while a reorder swaps in the
     * listener's new list.
     */
    private DragReorderListener<UploadImage> createViewMovedListener() {
        return new DragReorderListener<UploadImage>(mRecyclerView, mMoveViewLayout,
                new DragReorderListener.ReorderCallback<UploadImage>() {
                    @Override
                    public void onItemsPrepared(ArrayList<UploadImage> items) {
                        mAdapter.setImages(mImages);
                    }

                    @Override
                    public void onItemChanged(int position, UploadImage replacedItem) {
                        mImages.set(position, replacedItem);
                        mAdapter.setImages(mImages);
                        mAdapter.setEditable(true);
                        mHasChanged = true;
                    }

                    @Override
                    public void onItemsReordered(ArrayList<UploadImage> items) {
                        mImages = items;
                        mAdapter.setImages(mImages);
                    }
                });
    }

    /**
     * Reads an initial list from the "honor_images" extra, using an empty list when the extra is
     * missing.
     */
    private void getIntentData() {
        mImages = getIntent().getParcelableArrayListExtra("honor_images");
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
    }

    /**
     * Replaces mImages with the server gallery, turning each stored key through
     * OssManager.toObjectKey into a network UploadImage. An empty gallery yields an empty grid,
     * while a failed request leaves the current list in place.
     */
    private void getShowPictures() {
        HttpManager.getInstance().getApiManagerProxy().getShopShowPictures().subscribe(new LifecycleSubscriber<BaseResult<Shop>>(this) {
            @Override
            public void onNext(BaseResult<Shop> result) {
                super.onNext(result);
                mImages = new ArrayList<UploadImage>();
                if (!ListUtils.isEmpty(result.getData().getGallery())) {
                    for (String objectKey : result.getData().getGallery()) {
                        UploadImage uploadImage = UploadImage.createNetImage(OssManager.getInstance().toObjectKey(objectKey));
                        mImages.add(uploadImage);
                    }
                }
                mAdapter.setImages(mImages);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Sets up the grid and wires long-press dragging. Pressing an existing image records it and
     * starts a drag with its bitmap, while a press at a position beyond the list passes a null
     * bitmap.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new ImageUploadAdapter(this, mShopId);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setImageListener(new PublishServiceEditImagesActivity.OnItemLongPressListener() {
            @Override
            public void onItemLongPress(Bitmap bitmap, int position, float x, float y) {
                if (!ListUtils.isEmpty(mImages) && position < mImages.size()) {
                    mMoveString = mImages.get(position);
                    tmpPosition = position;
                    mMoveViewLayout.setBitmap(bitmap, x, y);
                    // Hands the drag listener the live list and the picked position so it can
                    // compute the reorder.
                    mMoveViewListener.setDragData(mImages, tmpPosition, mMoveString);
                } else {
                    mMoveViewLayout.setBitmap(null, x, y);
                }
            }
        });
        mMoveViewLayout = (MoveViewLayout) findViewById(R.id.move_view_layout);
        mMoveViewLayout.setWillNotDraw(false);    // 让当前view执行自身的绘制
        // Created after mMoveViewLayout is found, because the listener keeps references to both
        // the RecyclerView and the layout.
        mMoveViewListener = createViewMovedListener();
        mMoveViewLayout.setOnViewMovedListener(mMoveViewListener);
    }

    /**
     * Serialises the ordered object keys into a JSON array string under "gallery", so the saved
     * order is the grid order. On success it shows a toast and closes the screen.
     */
    private void putShopShowPictures() {
        JsonObject map = new JsonObject();
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        for (UploadImage image : mImages) {
            jsonArray.add(image.getObjectKey());
        }
        map.addProperty("gallery", jsonArray.toString());
        HttpManager.getInstance().getApiManagerProxy().putShopShowPicture(map).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult baseResult) {
                super.onNext(baseResult);
                UiUtils.showToast(ShopShowPicturesActivity.this, "保存成功");
                finish();
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("行家展示");
        setRightVisibility(true);
        setRightText(R.string.app_save);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is blocked while any upload has failed or is still running.
                if (verify()){
                    putShopShowPictures();
                }
            }
        });
    }

    public static void start(Context context, int shopId) {
        Intent intent = new Intent(context, ShopShowPicturesActivity.class);
        intent.putExtra(INTENT_KEY_SHOP_ID, shopId);
        context.startActivity(intent);
    }

    /**
     * Opens without a shop id, so mShopId falls back to -1.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, ShopShowPicturesActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_show_pictures);
        // Read before initView because the adapter is constructed with the shop id.
        mShopId = getIntent().getIntExtra(INTENT_KEY_SHOP_ID, -1);
        setTitle();
        initView();
        getShowPictures();
    }

    /**
     * Only replaces the stored intent; nothing is reloaded from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * An empty list always passes. Otherwise a failed upload takes priority over one still in
     * progress when choosing the message.
     */
    private boolean verify() {
        boolean result = true;
        if (!ListUtils.isEmpty(mImages)) {
            if (mAdapter.hasFailedUpload()) {
                result = false;
                UiUtils.showToast(this, "图片上传失败");
            } else if (mAdapter.hasUploadingImages()) {
                result = false;
                UiUtils.showToast(this, "请等待图片上传完成");
            }
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop that returns no data clears the cropping flag, so another crop can start.
        if (data == null) {
            int realRequestCode = requestCode & REQUEST_CODE_MASK;
            if (realRequestCode == REQUEST_CODE_CLIP_IMAGE) {
                mIsCropping = false;
            }
        } else {
            // The chosen images are appended to the end of the list.
            if (requestCode == REQUEST_CODE_ADD_IMAGE) {
                mHasChanged = true;
                ArrayList<ImageOrVideo> imageAndVideos = data.getParcelableArrayListExtra("selected_images");
                if (mImages == null) {
                    mImages = new ArrayList<>();
                }
                if (!ListUtils.isEmpty(imageAndVideos)) {
                    for (ImageOrVideo imageOrVideo : imageAndVideos) {
                        UploadImage uploadImage = UploadImage.createFromImageOrVideo(imageOrVideo);
                        mImages.add(uploadImage);
                    }
                    mAdapter.setImages(mImages);
                }
                mAdapter.setImages(mImages);
            } else {
                // Any other code counts as a crop only if its high byte matches. The low byte
                // gives the position whose entry is replaced by the local file prepared in
                // startPhotoZoom.
                int realRequestCode = requestCode & REQUEST_CODE_MASK;
                if (realRequestCode == REQUEST_CODE_CLIP_IMAGE) {
                    mIsCropping = false;
                    if (resultCode == RESULT_OK) {
                        mHasChanged = true;
                        mImages.set(requestCode & POSITION_MASK, mTmpCropImagePath);
                        mAdapter.setImages(mImages);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes the confirmation dialog takes over instead of closing immediately.
        if (mHasChanged) {
            new BackConfirmDialog(this).show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Lets other components mark the gallery as modified so back press asks for confirmation.
     */
    public void setChanged() {
        mHasChanged = true;
    }

    /**
     * Clears the crop guard; it is also called when downloading the image to crop fails.
     */
    public void cancelCrop() {
        mIsCropping = false;
    }

    /**
     * Opens the image chooser with the current images pre-selected and a limit of the remaining
     * slots, e.g. 7 existing images leave 13 of the 20.
     */
    public void addImages() {
        ArrayList<ImageOrVideo> imageAndVideos = new ArrayList<>();
        if (!ListUtils.isEmpty(mImages)) {
            for (UploadImage image : mImages) {
                imageAndVideos.add(image.createImageVideoFromThis());
            }
        }
        int maxImageCount = (mImages == null ? MAX_IMAGES_COUNT : MAX_IMAGES_COUNT - mImages.size());
        ChooseImageAndVideoActivity.startForResult(this,
                imageAndVideos,
                maxImageCount,
                ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE,
                REQUEST_CODE_ADD_IMAGE);
    }

    /**
     * Guards against starting a second crop before the first returns.
     */
    private boolean mIsCropping;
    /**
     * Output file of the pending crop; mTmpCropImagePath wraps the same file as the UploadImage
     * that replaces the entry on success.
     */
    private Uri mTmpCropImageUri;
    private UploadImage mTmpCropImagePath;
    /**
     * Download of a network image for cropping; onDestroy unsubscribes it.
     */
    private rx.Subscription mCropDownloadSubscription;

    /**
     * Starts cropping the image at position. A local image is cropped directly from its path. A
     * network image is first fetched on the io scheduler through a presigned URL, saved as JPEG
     * into the crop cache and cropped from there. Either way, a new empty output file named with
     * the current seconds is created and wrapped as a local UploadImage before startZoom.
     */
    public void startPhotoZoom(final int position) {
        // Out-of-range positions and calls made while a crop is in progress are ignored.
        if (position < 0 || position >= mImages.size() || mIsCropping) {
            return;
        }
        // Set before any asynchronous work, so repeated taps during a download are ignored.
        mIsCropping = true;
        final UploadImage image = mImages.get(position);
        if (!StringUtils2.isEmpty(image.getPath())) {
            File tmpDownloadPath = new File(EvroLio.application.getExternalCacheDir() + "/crop");
            if (!tmpDownloadPath.exists()) {
                tmpDownloadPath.mkdirs();
            }
            File from = new File(image.getPath());
            // The timestamp prefix gives each crop its own output name.
            File to = new File(tmpDownloadPath.getAbsolutePath() + "/" + TimeUtil.currentTimeSeconds() + "_" + from.getName() + ".xsb");
            if (!to.exists()) {
                try {
                    to.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mTmpCropImagePath = UploadImage.createLocalImage(to.getAbsolutePath());
            mTmpCropImageUri = Uri.fromFile(to);
            startZoom(Uri.fromFile(from), position);
        } else {
            LoadingManager.getInstance().show(this);
            mCropDownloadSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<Uri>() {
                @Override
                public void call(rx.Subscriber<? super Uri> subscriber) {
                    try {
                        String downloadUrl = OssManager.getInstance().presignPublicUrl(image.getObjectKey());
                        // Picasso get() blocks, which is why this runs on the io scheduler.
                        Bitmap bitmap = Picasso.with(EvroLio.application).load(downloadUrl).get();
                        if (bitmap != null) {
                            File tmpDownloadPath = new File(EvroLio.application.getExternalCacheDir() + "/crop");
                            if (!tmpDownloadPath.exists()) {
                                tmpDownloadPath.mkdirs();
                            }
                            // Slashes in the object key are replaced so the key forms a single
                            // file name inside the crop folder.
                            File tmpFile = new File(tmpDownloadPath.getAbsolutePath() + "/" + image.getObjectKey().replace("/", "_"));
                            ImageUtil.saveJpeg(bitmap, tmpFile);
                            subscriber.onNext(Uri.fromFile(tmpFile));
                        } else {
                            // Download failures are reported as errors, so onError clears the crop
                            // guard and shows a toast.
                            subscriber.onError(new NullPointerException("bitmap is null"));
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        subscriber.onError(new NullPointerException("bitmap is null"));
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<Uri>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            LoadingManager.getInstance().dismiss(ShopShowPicturesActivity.this);
                            cancelCrop();
                            UiUtils.showToast(EvroLio.application, "图片下载失败，请重试");
                        }

                        @Override
                        public void onNext(Uri uri) {
                            LoadingManager.getInstance().dismiss(ShopShowPicturesActivity.this);
                            File tmpDownloadPath = new File(EvroLio.application.getExternalCacheDir() + "/crop");
                            File to = new File(tmpDownloadPath.getAbsolutePath() + "/" + TimeUtil.currentTimeSeconds() + "_" + image.getObjectKey().replace("/", "_") + ".xsb");
                            if (!to.exists()) {
                                try {
                                    to.createNewFile();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            mTmpCropImagePath = UploadImage.createLocalImage(to.getAbsolutePath());
                            mTmpCropImageUri = Uri.fromFile(to);
                            startZoom(uri, position);
                        }
                    });

        }

    }

    /**
     * Crop output width is capped at the screen width with no height cap. The request code carries
     * the position, e.g. position 3 gives 0x1103.
     */
    private void startZoom(Uri uri, int position) {
        Crop.of(uri, mTmpCropImageUri).withMaxSize(StringUtils2.getScreenWidth(),
                Integer.MAX_VALUE).start(this, REQUEST_CODE_CLIP_IMAGE + position);
    }

    @Override
    protected void onDestroy() {
        // Stops adapter uploads and drops any pending download so their callbacks do not touch the
        // destroyed screen.
        mAdapter.stopUploader();
        if (mCropDownloadSubscription != null) {
            mCropDownloadSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
