/*
 * Collects a written note and proof images for one order and submits them to the server. The order
 * number from the launch intent is given to a ProofUploadHelper that shares the
 * ProofUploadAdapter; the adapter reports each chosen image to the helper, and onActivityResult is
 * forwarded to the same helper. The title bar's submit action checks that the note is non-empty,
 * disables itself and calls commitProofs, which on success posts a RefundChangedEvent and closes
 * the screen. Global layout and focus listeners resize the list to sit above the soft keyboard and
 * scroll the focused input into view.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.order.refund.RefundChangedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.ProofUploadAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.refund.ProofUploadHelper;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

public class NewUploadProofActivity extends BaseTitleActivity {

    /**
     * With these masks, a request code such as 4098 splits into 4098 & 0xF000 = 4096 (this base)
     * and 4098 & 0x000F = 2.
     */
    public static final int BASE_REQUEST_CODE_PHOTO = 4096;
    public static final int REQUEST_CODE_MASK = 0XF000;
    public static final int REQUEST_CODE_POSITION_MASK = 0X000F;
    public static final String INTENT_KEY_ORDER_NUMBER = "order_number";
    public static final int MAX_MESSAGE_LENGTH = 200;
    private static final String TAG = NewUploadProofActivity.class.getSimpleName();
    /**
     * Defaults to 0 when the launch intent has no order number.
     */
    private long mOrderNo;

    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ProofUploadAdapter mAdapter;
    private ProofUploadHelper mUploadProofsManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the helper without calling super.
        mUploadProofsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_upload_proof);
        setTitle();
        getIntentData();
        initView();
    }

    private void getIntentData() {
        mOrderNo = getIntent().getLongExtra(INTENT_KEY_ORDER_NUMBER, 0);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new ProofUploadAdapter(new ProofUploadAdapter.ImageSelectionListener() {
            @Override
            public void onProofChanged(String imageUrl, String imageWidthAndHeightJson) {
                // Each image change reported by the adapter starts an upload through the helper,
                // using the image URL and its size JSON.
                mUploadProofsManager.uploadImage(imageUrl, imageWidthAndHeightJson);
            }
        });
        // The adapter's listener reads mUploadProofsManager only when it fires, so creating the
        // helper after the adapter works as long as no image change is reported before this line.
        mUploadProofsManager = new ProofUploadHelper(this, mAdapter, mOrderNo);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new GridLayoutManager(this, 3);
        // 第一项占满一行，其余每行三个
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Position 0 takes all three spans; for example, items 1 to 3 fill the second row
                // and items 4 to 6 the third.
                return i == 0 ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A touch must move 30 pixels before the list treats it as a scroll.
        mRecyclerView.setScrollingTouchSlop(30);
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

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug(TAG, "scrollState=" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.debug(TAG, "dy=" + dy);
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.upload_proofs);
        setRightText("提交");
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled right away to block a second submit, and onError turns it
                // back on.
                if (verify()) {
                    setRightClickable(false);
                    commitProofs();
                }
            }
        });
    }

    private boolean verify() {
        // The note is the only required input; no images are needed.
        if (StringUtils2.isEmpty(mAdapter.getNote())) {
            UiUtils.showToast(NewUploadProofActivity.this, "请填写纠纷举证");
            return false;
        }
        return true;
    }

    // 根据软键盘高度调整列表高度，并把获得焦点的输入框滚动到可见区域
    private void adjustRecyclerViewWhenLayoutOrFocusedChanged() {
        // Does nothing when the list is not attached to an activity.
        Activity activity = UiUtils.findActivity(mRecyclerView);
        if (activity != null) {
            Rect displayFrame = new Rect();
            mRecyclerView.getWindowVisibleDisplayFrame(displayFrame);
            int screenHeight = mRecyclerView.getRootView().getHeight();
            // Estimates the keyboard height. For example, with a root height of 1920 and a 60 px
            // status bar, a visible frame of 60..1920 gives 1920 - 1860 - 60 = 0, and a keyboard
            // that ends the frame at 1120 gives 1920 - 1060 - 60 = 800.
            int heightDifference = screenHeight - (displayFrame.bottom - displayFrame.top) - StringUtils2.getStatusBarHeight(activity);
            View view = mRecyclerView.findFocus();
            int top = UiUtils.getTopInWindow(mRecyclerView);
            ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
            // Sets the height only when it changes; otherwise each new layout would fire this
            // listener again and request yet another layout.
            if (params.height != screenHeight - top - heightDifference) {
                // The list ends where the keyboard begins; for example, 1920 - 200 (list top) -
                // 800 = 920.
                params.height = screenHeight - top - heightDifference;
                mRecyclerView.setLayoutParams(params);
            }
            if (view != null) {
                int bottom = UiUtils.getBottomInWindow(view);
                int realHeight = bottom - StringUtils2.getStatusBarHeight(EvroLio.application);
                // Scrolling happens only when the gap exceeds 100 dp, which is taken to mean the
                // keyboard is open.
                if (StringUtils2.dpToPx(100.0F) < heightDifference) {
                    // Scrolls when the focused view ends below screen height minus keyboard
                    // height; for example, with a 1920 screen and an 800 gap the limit is 1120, so
                    // a bottom of 1300 scrolls by 180. This waits for an idle list so it does not
                    // fight an ongoing scroll.
                    if (realHeight > StringUtils2.getScreenHeight() - heightDifference) {
                        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            mRecyclerView.scrollBy(0, realHeight - StringUtils2.getScreenHeight() + heightDifference);
                            Logger.debug(TAG, "scroll_distance=" + (heightDifference + realHeight - StringUtils2.getScreenHeight()));
                        }
                    }
                }
            }
        }

    }

    //提交凭证到服务器后刷新订单
    private void commitProofs() {

        // The loading dialog is dismissed in both the commit result and the error path.
        LoadingManager.getInstance().show(this);
        String note = mAdapter.getNote();
        HttpManager.getInstance()
                .getApiManagerProxy()
                .commitProofs(note, mAdapter.buildProofsJson(), mOrderNo, UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber(this) {
                    // On success the base subscriber sees the result first; submit stays disabled
                    // because the screen closes, and RefundChangedEvent lets listeners refresh the
                    // refund state.
                    public void onCommitResult(BaseResult result) {
                        super.onNext(result);
                        UiUtils.showToast(NewUploadProofActivity.this, "已上传凭证");
                        LoadingManager.getInstance().dismiss(NewUploadProofActivity.this);
                        EventBus.getDefault().post(new RefundChangedEvent());
                        NewUploadProofActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enables submit so the user can retry after the base handler deals
                        // with the error.
                        NewUploadProofActivity.this.setRightClickable(true);
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(NewUploadProofActivity.this);
                    }

                    @Override
                    public void onNext(Object o) {
                        onCommitResult((BaseResult) o);
                    }
                });

    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity.
     */
    public static void start(Context context, long orderNo) {
        Intent intent=new Intent(context,NewUploadProofActivity.class);
        intent.putExtra(NewUploadProofActivity.INTENT_KEY_ORDER_NUMBER, orderNo);
        context.startActivity(intent);
    }
}
