/*
 * Shows the images of a service in a four-column grid, where images can be reordered by long-press
 * drag, added from a picker or cropped, and then saved. The image list lives in an
 * ImageCropPresenter. The adapter is refilled from that list after every change: drag callbacks,
 * the picker result and the crop result. The same screen serves two modes chosen by the
 * "is_service_detail" extra, detail images or the service gallery. The mode decides the title, the
 * upload service, how validation treats an empty list, what back does, and whether image JSON is
 * kept in preferences. Saving sends local, not-yet-uploaded paths to a background upload service
 * and hands every image not marked bad to PublishServiceActivity.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrolio.android.R;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.imagepick.view.ServiceImageContract;
import com.evrolio.android.imagepick.presenter.ImageCropPresenter;
import com.evrolio.android.mvp.home.CropView;
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.service.UploadServiceDetailImageService;
import com.evrolio.android.service.UploadServiceImageService;
import com.evrolio.android.ui.adapter2.ServiceImageAdapter;
import com.evrolio.android.ui.dialog.SaveDraftDialog;
import com.evrolio.android.ui.listener.DragReorderListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.MoveViewLayout;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class PublishServiceEditImagesActivity extends BaseTitleActivity implements CropView {

    /**
     * onActivityResult treats a request code as a crop result when its high byte, masked by
     * REQUEST_CODE_MASK, equals REQUEST_CODE_CLIP_IMAGE, and it takes the image position from the
     * low byte. For example, 4355 & 0xff00 = 4352 and 4355 & 0xff = 3, which is position 3.
     */
    private static final int REQUEST_CODE_ADD_IMAGE = 13107;
    public static final int REQUEST_CODE_CLIP_IMAGE = 4352;
    private static final int POSITION_MASK = 0xff;
    private static final int REQUEST_CODE_MASK = 0xff00;
    public static final String SERVICE_DETAIL_IMAGE_LIST = "service_detail_image_list";
    public static final String SERVICE_DETAIL_IMAGE_LIST_PREFIX = "service_detail_image_list_";
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private ServiceImageAdapter mAdapter;
    private MoveViewLayout mMoveViewLayout;
    private View mPublishCheats;
    private View mKnowledge;

    private ServiceImageContract mPresenter;

    private boolean mIsFromPublishService = false;
    private boolean mIsServiceDetail = false;

    /**
     * Position of the image picked up by the current long-press drag, or -1 before any drag.
     */
    private int tmpPosition = -1;

    private ServiceImage mMoveImage;
    private DragReorderListener<ServiceImage> mMoveViewListener;

    /**
     * Set while a crop is running, so startPhotoZoom ignores further requests until the crop
     * result comes in or cancelCrop runs.
     */
    private boolean mIsCropping = false;
    private int mServiceId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_edit_images);

        // The presenter has to exist before getIntentData writes the images into it. setTitle and
        // initView come after the intent is read, because both depend on mIsServiceDetail and
        // initView reads the presenter's images.
        initPresenter();

        getIntentData(getIntent());

        setTitle();

        initView();

        setRightVisibility(true);
        setRightText(R.string.app_save);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyImages()) {
                    submitImages();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        long start = System.currentTimeMillis();
        // Cancels the presenter's pending tasks before the activity goes away; the elapsed time is
        // only logged.
        mPresenter.cancelTasks();
        Logger.debug("submit_time", String.valueOf(System.currentTimeMillis() - start));
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent. Its extras are not re-read, because getIntentData runs
        // only from onCreate.
        setIntent(intent);
    }

    private void getIntentData(Intent intent) {

        mPresenter.setImages(intent.<ServiceImage>getParcelableArrayListExtra("selected_images"));
        mIsFromPublishService = intent.getBooleanExtra("from_publish_service", false);
        mIsServiceDetail = intent.getBooleanExtra("is_service_detail", false);
        mServiceId = intent.getIntExtra("service_id", -1);
        // The detail-image mode also switches the presenter's square setting.
        mPresenter.setSquare(mIsServiceDetail);
    }

    private void setTitle() {

        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (mIsServiceDetail) {
            setLeftText(R.string.image_service_detail);
        } else {
            setLeftText(R.string.service_gallery);
        }
    }

    /**
     * 初始化 Presenter
     */
    private void initPresenter() {
        mPresenter = new ImageCropPresenter(this);
    }



    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new ServiceImageAdapter(mIsServiceDetail);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setImages(mPresenter.getImages());
        // A long press on a real image starts a drag, carrying that image, its position and the
        // current list. A position at or past the list size only shows a move view with a null
        // bitmap.
        mAdapter.setListener(new OnItemLongPressListener() {
            @Override
            public void onItemLongPress(Bitmap bitmap, int position, float x, float y) {
                if (!ListUtils.isEmpty(mPresenter.getImages()) && position < mPresenter.getImages().size()) {
                    mMoveImage = mPresenter.getImages().get(position);
                    tmpPosition = position;
                    mMoveViewLayout.setBitmap(bitmap, x, y);
                    mMoveViewListener.setDragData(mPresenter.getImages(), tmpPosition, mMoveImage);
                } else {
                    mMoveViewLayout.setBitmap(null, x, y);
                }
            }
        });
        mMoveViewLayout = (MoveViewLayout) findViewById(R.id.move_view_layout);
        mMoveViewLayout.setWillNotDraw(false);
        // Created after mMoveViewLayout is found, because the listener is constructed with both
        // the RecyclerView and the move layout.
        mMoveViewListener = createViewMovedListener();
        mMoveViewLayout.setOnViewMovedListener(mMoveViewListener);

        mPublishCheats = findViewById(R.id.publish_cheats);

        mKnowledge = findViewById(R.id.image_knowledge);
        mKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(v.getContext(), UrlManager.SERVICE_IMAGE_DETAIL_KNOWLEDGE);
            }
        });
    }

    private DragReorderListener<ServiceImage> createViewMovedListener() {
        // In each callback the presenter list is updated first and the adapter refilled from it,
        // so the two stay in step. A changed item also turns on delete mode in the adapter.
        return new DragReorderListener<ServiceImage>(mRecyclerView, mMoveViewLayout, new DragReorderListener.ReorderCallback<ServiceImage>() {
            @Override
            public void onItemChanged(int position, ServiceImage item) {
                mPresenter.getImages().set(position, item);
                mAdapter.setImages(mPresenter.getImages());
                mAdapter.setDeletable(true);
            }

            @Override
            public void onItemsReordered(ArrayList<ServiceImage> items) {
                mPresenter.setImages(items);
                mAdapter.setImages(mPresenter.getImages());
            }

            @Override
            public void onItemsPrepared(ArrayList<ServiceImage> items) {

                mAdapter.setImages(mPresenter.getImages());
            }
        });
    }

    public void addImages() {

        // The picker gets the current list and returns the full new selection, which replaces the
        // list in onActivityResult.
        ChooseMultipleImagesActivity.startForResult(this, mIsServiceDetail, mPresenter.getImages(), mIsFromPublishService, false, REQUEST_CODE_ADD_IMAGE);
    }

    private void submitImages() {
        long start = System.currentTimeMillis();
        Intent service;
        if (mIsServiceDetail) {
            service = new Intent(this, UploadServiceDetailImageService.class);
        } else {
            service = new Intent(this, UploadServiceImageService.class);
        }

        List<String> images = new ArrayList<>();
        List<ServiceImage> serviceImageList = new ArrayList<>();
        for (ServiceImage image : mPresenter.getImages()) {
            // Only local images with no object key and not marked bad are sent for upload. Any
            // image not marked bad, local or remote, goes into the result. For example, a local
            // image with no key, a remote image and a bad local image give one upload path and two
            // result images.
            if (image.isLocalImage() && StringUtils2.isEmpty(image.getObjectKey()) && !image.isbad()) {
                images.add(image.getUrlOrPath());
            }
            if (!image.isbad()) {
                serviceImageList.add(image);
            }
        }
        service.putExtra("selected_images", (ArrayList<String>) images);
        // The upload runs in a background service, so it is started before this screen hands off
        // the result.
        startService(service);

        Intent intent = new Intent(this, PublishServiceActivity.class);
        intent.putParcelableArrayListExtra("selected_images", (ArrayList<ServiceImage>) serviceImageList);
        intent.putExtra("publish_service_op", "op_publish");
        // When opened from the publish screen, the list is returned as this screen's result and
        // the screen closes. Otherwise PublishServiceActivity is started and this screen stays in
        // the back stack.
        if (mIsFromPublishService) {
            setResult(0, intent);
            Logger.debug("submit_time", String.valueOf(System.currentTimeMillis() - start));
            finish();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Passes if at least one image is not marked bad. When every image is bad, detail mode clears
     * the stored JSON and still passes, so an empty list is submitted. Gallery mode instead
     * empties the list and fails. An empty list passes only in detail mode, because a gallery
     * needs at least one image.
     */
    private boolean verifyImages() {
        boolean contains = false;
        if (!ListUtils.isEmpty(mPresenter.getImages())) {
            for (ServiceImage image : mPresenter.getImages()) {
                if (!image.isbad()) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                return true;
            } else {
                if (mIsServiceDetail) {
                    UiUtils.showToast(this, "图片已失效，请重新上传");
                    clearJson();
                    return true;
                } else {
                    UiUtils.showToast(this, "图片已失效，请重新上传");
                    mPresenter.getImages().clear();
                    mAdapter.setImages(mPresenter.getImages());
                    return false;
                }
            }

        } else {

            if (mIsServiceDetail) {
                return true;
            }
            UiUtils.showToast(this, "请添加展示图");
            return false;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data, a crop request still clears mIsCropping so cropping can start again. A
        // picker with no data leaves the list unchanged.
        if (data == null) {
            if ((requestCode & REQUEST_CODE_MASK) == REQUEST_CODE_CLIP_IMAGE) {
                mIsCropping = false;
            }
            return;
        }
        if (requestCode == REQUEST_CODE_ADD_IMAGE) {

            mPresenter.setImages(data.<ServiceImage>getParcelableArrayListExtra("selected_images"));
            mAdapter.setImages(mPresenter.getImages());

        } else if ((requestCode & REQUEST_CODE_MASK) == REQUEST_CODE_CLIP_IMAGE) {
            mIsCropping = false;
            // A crop that did not return RESULT_OK keeps the old image at that position.
            if (resultCode != RESULT_OK) {
                return;
            }
            int position = requestCode & POSITION_MASK;
            mPresenter.replaceImage(position);
            mAdapter.setImages(mPresenter.getImages());
        }
    }

    @Override
    public void onBackPressed() {
        // Gallery mode always returns a result asking the caller to drop bad images. Detail mode
        // leaves quietly when the adapter's image JSON is empty or blank, and otherwise asks
        // whether to save.
        if (!mIsServiceDetail) {
            Intent intent = new Intent();
            intent.putExtra("delete_bad_image", true);
            setResult(0, intent);
            super.onBackPressed();
        } else {
            final String json = mAdapter.buildImagesJson();
            if (StringUtils2.isEmpty(json) || StringUtils2.isBlank(json)) {
                super.onBackPressed();
            } else {
                final SaveDraftDialog dialog = new SaveDraftDialog(this);
                dialog.setTips("是否保存图片");
                dialog.setSaveDraftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving runs the same submit as the title button, but skips verifyImages.
                        submitImages();
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.setNotSaveDraftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PublishServiceEditImagesActivity.this, PublishServiceActivity.class);

                        // Not saving returns an empty image list to the caller.
                        intent.putParcelableArrayListExtra("selected_images", new ArrayList<ServiceImage>());
                        intent.putExtra("publish_service_op", "op_publish");
                        setResult(0, intent);
                        dialog.dismiss();
                        finish();

                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Starts a crop only when none is running, so a second request is ignored until the flag is
     * cleared.
     */
    public void startPhotoZoom(int position) {
        if (!mIsCropping) {
            mIsCropping = true;
            mPresenter.cropImage(position);
        }
    }

    @Override
    public void cancelCrop() {
        mIsCropping = false;
    }

    public interface OnItemLongPressListener {
        void onItemLongPress(Bitmap bitmap, int position, float x, float y);
    }

    /**
     * Only detail mode stores JSON. A service id of -1, meaning a new service, uses the plain key;
     * any other id uses the prefix followed by that id, and readFromJson and clearJson choose keys
     * the same way.
     */
    public void saveJson() {
        if (!mIsServiceDetail) return;
        String json = mAdapter.buildImagesJson();
        Preferences preferences = PreferencesFactory.createDefaultPreferences();

        if (mServiceId == -1) {
            preferences.putString(SERVICE_DETAIL_IMAGE_LIST, json);
        } else {
            preferences.putString(SERVICE_DETAIL_IMAGE_LIST_PREFIX + mServiceId, json);
        }
    }

    /**
     * Returns null in gallery mode or when nothing is stored; otherwise Gson parses the stored
     * JSON into a list of ServiceImage.
     */
    public ArrayList<ServiceImage> readFromJson() {
        if (!mIsServiceDetail) return null;
        ArrayList<ServiceImage> list = null;
        Preferences preferences = PreferencesFactory.createDefaultPreferences();
        String json = "";
        if (mServiceId == -1) {
            json = preferences.getString(SERVICE_DETAIL_IMAGE_LIST, "");
        } else {
            json = preferences.getString(SERVICE_DETAIL_IMAGE_LIST_PREFIX + mServiceId, "");
        }
        if (!StringUtils2.isEmpty(json)) {
            Gson gson = new Gson();
            list = gson.fromJson(json, new TypeToken<ArrayList<ServiceImage>>() {
            }.getType());
        }
        return list;
    }

    /**
     * Writes an empty string rather than removing the entry, and readFromJson reads that as
     * nothing stored.
     */
    public void clearJson() {
        if (!mIsServiceDetail) return;
        Preferences preferences = PreferencesFactory.createDefaultPreferences();

        if (mServiceId == -1) {
            preferences.putString(SERVICE_DETAIL_IMAGE_LIST, "");
        } else {
            preferences.putString(SERVICE_DETAIL_IMAGE_LIST_PREFIX + mServiceId, "");
        }
    }
}
