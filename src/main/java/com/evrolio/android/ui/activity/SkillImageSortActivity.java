/*
 * Lets the user reorder verification images in a four-column grid by long-press dragging, then
 * save the new order to the server. A long press hands the touched item and its position to a
 * DragReorderListener, which moves a floating bitmap inside MoveViewLayout and reports changes
 * back through callbacks that rewrite mImages and refresh the adapter. Saving sends the adapter's
 * JSON together with the user token; on success the current list is returned to the caller. The
 * first customer-service contact is fetched quietly at start and cached, so the add button can
 * open a chat straight away.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.adapter2.VerifyImageAdapter;
import com.evrolio.android.ui.listener.DragReorderListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.MoveViewLayout;
import com.evrolio.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SkillImageSortActivity extends BaseTitleActivity {

    private View mAdd;

    private VerifyImageAdapter mAdapter;
    private ArrayList<VerifyImage> mImages;
    /**
     * Position of the item being dragged; stays -1 until the first valid long press.
     */
    private int tmpPosition = -1;
    private VerifyImage mMoveString;
    private DragReorderListener<VerifyImage> mMoveViewListener;
    private MoveViewLayout mMoveViewLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;

    /**
     * Each callback keeps mImages and the adapter in step. onItemChanged replaces one slot,
     * onItemsPrepared redraws from mImages and ignores the passed list, and onItemsReordered
     * adopts the listener's list as the new mImages.
     */
    private DragReorderListener<VerifyImage> createViewMovedListener() {
        return new DragReorderListener<VerifyImage>(mRecyclerView, mMoveViewLayout, new DragReorderListener.ReorderCallback<VerifyImage>() {
            @Override
            public void onItemChanged(int position, VerifyImage o) {
                mImages.set(position, o);
                mAdapter.setImages(mImages);
            }

            @Override
            public void onItemsPrepared(ArrayList<VerifyImage> items) {
                mAdapter.setImages(mImages);
            }

            @Override
            public void onItemsReordered(ArrayList<VerifyImage> items) {
                mImages = items;
                mAdapter.setImages(mImages);
            }
        });
    }

    /**
     * Cache of customer-service contacts; null or empty means it must be fetched before a chat can
     * open.
     */
    private List<CustomerService> mCustomerServiceList;


    /**
     * With openChat true, a successful fetch immediately opens a chat with the first contact, and
     * errors go to the base handler as they are. With openChat false, the list is only cached and
     * any error is swapped for an IgnoreException before reaching the base handler.
     */
    private void getCustomerServiceList(final boolean openChat) {
        HttpManager.getInstance().getApiManagerProxy().getCustomerServiceList().subscribe(new LifecycleSubscriber<BaseResult<List<CustomerService>>>(this) {
            @Override
            public void onNext(BaseResult<List<CustomerService>> result) {
                super.onNext(result);
                mCustomerServiceList = result.getData();
                if (openChat && mCustomerServiceList != null && !mCustomerServiceList.isEmpty()) {
                    Intent intent = new Intent(SkillImageSortActivity.this, ChatActivity.class);
                    intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (openChat) {
                    super.onError(e);
                } else {
                    super.onError(new IgnoreException());
                }
            }
        });
    }

    private void getIntentData() {
        // Null if the launcher supplied no list; the long-press handler checks for empty before
        // indexing.
        mImages = getIntent().getParcelableArrayListExtra("verify_images");
        Logger.debug("mImages", "getIntentData():" + mImages);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mGridLayoutManager = new GridLayoutManager(this, 4);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new VerifyImageAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mMoveViewLayout = (MoveViewLayout) findViewById(R.id.move_view_layout);
        mMoveViewLayout.setWillNotDraw(false);
        mAdapter.setImages(mImages);
        // Guards against an empty list or a stale position, e.g. position 5 when only 5 images
        // exist, by clearing the drag bitmap instead of starting a drag. mMoveViewListener is
        // assigned below, but it is only used here once a long press happens, which is after
        // initView returns.
        mAdapter.setImageListener(new PublishServiceEditImagesActivity.OnItemLongPressListener() {
            @Override
            public void onItemLongPress(Bitmap bitmap, int position, float x, float y) {
                if (ListUtils.isEmpty(mImages) || position >= mImages.size()) {
                    mMoveViewLayout.setBitmap(null, x, y);
                } else {
                    mMoveString = mImages.get(position);
                    tmpPosition = position;
                    mMoveViewLayout.setBitmap(bitmap, x, y);
                    mMoveViewListener.setDragData(mImages, tmpPosition, mMoveString);
                }
            }
        });
        // The drag listener needs mRecyclerView and mMoveViewLayout, so it can only be created
        // after both are looked up.
        mMoveViewListener = createViewMovedListener();
        mMoveViewLayout.setOnViewMovedListener(mMoveViewListener);
        mAdd = findViewById(R.id.add_skill_certify_icon);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCustomService();
            }
        });
    }

    private void setTitle() {
        this.setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        this.setLeftText(R.string.edit_verify_info);
        this.setRightText(R.string.app_save);
        this.setRightVisibility(true);
        this.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGallery();
            }
        });
    }

    /**
     * The list goes in under "verify_images", the same key that getIntentData reads and that
     * updateGallery writes the result back under.
     */
    public static void startForResult(Activity activity, ArrayList<VerifyImage> verifyImages, int requestCode) {
        Intent intent = new Intent(activity, SkillImageSortActivity.class);
        intent.putParcelableArrayListExtra("verify_images", verifyImages);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The order sent to the server comes from the adapter's display JSON, while the list returned
     * to the caller is mImages. The two stay consistent because every drag callback passes mImages
     * to the adapter.
     */
    private void updateGallery() {
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().updateShopGallery(UserManager.getInstance().getUserToken(), mAdapter.buildDisplayJson())
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(SkillImageSortActivity.this);
                        UiUtils.showToast(EvroLio.application, "保存成功");
                        Intent  intent = new Intent();
                        intent.putParcelableArrayListExtra("verify_images", mImages);
                        // Sends back the possibly reordered list under the same key it arrived
                        // with, then closes the screen.
                        setResult(0, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading indicator is dismissed before base error handling, so it
                        // never stays on screen after a failure.
                        LoadingManager.getInstance().dismiss(SkillImageSortActivity.this);
                        super.onError(e);
                    }
                })
        ;
    }

    /**
     * If the cache is empty, this fetches with openChat true, which opens the chat once the data
     * arrives. Otherwise it opens the chat with the first cached contact right away.
     */
    public void goCustomService() {
        if (mCustomerServiceList == null || mCustomerServiceList.size() <= 0) {
            getCustomerServiceList(true);
        } else {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_image_sort);
        getIntentData();
        setTitle();
        initView();
        // Prefetches contacts quietly so a later tap on the add button usually skips the network
        // round trip.
        getCustomerServiceList(false);
    }
}
