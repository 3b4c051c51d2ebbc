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
import com.evrolio.android.event.order.refund.ApplyRefundEvent;
import com.evrolio.android.event.order.refund.RefundChangedEvent;
import com.evrolio.android.module.refund.presenter.RefundActionPresenter;
import com.evrolio.android.module.refund.view.RefundActionContract;
import com.evrolio.android.mvp.refund.RefundEditView;
import com.evrolio.android.ui.adapter2.ProofUploadAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.refund.ProofUploadHelper;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * 退款页面.
 */
public class RefundActivity extends BaseTitleActivity implements RefundEditView {
    public static final String INTENT_KEY_ORDER_ID = "order_id";
    public static final String INTENT_KEY_ORIGINAL_AMOUNT = "original_amount";
    public static final String INTENT_KEY_REFUND_NO = "refund_number";

    private RefundActionContract mPresenter;

    private int mOpType = 1;
    private String mInterveneCauseString; // 仲裁原因
    private long mOrderNo;
    private long mRefundNumber;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private ProofUploadAdapter mAdapter;
    private ProofUploadHelper mUploadProofsManager;
    private boolean mCanEditAmount = false;
    private String mRefundNote;
    private double mOriginalAmount = 0;
    private double mCurrentRefundAmount = 0;
    private double mAppliedAmount =0d;
    private boolean mIsBuyer = true;
    public static final int MAX_NOTE_LENGTH = 500;
    public static final int MAX_REFUSE_NOTE_LENGTH = 200;
    public static final int REQUEST_CODE_REASON = 8193;

    public static final int MAX_UPLOAD_COUNT = 3;

    public static void start(Context context, long orderNo, double originalAmount, int opType, long refundNumber,boolean isBuyer) {
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_ID, orderNo);
        intent.putExtra(INTENT_KEY_ORIGINAL_AMOUNT, originalAmount);
        intent.putExtra("op_type", opType);
        intent.putExtra(INTENT_KEY_REFUND_NO,refundNumber);
        intent.putExtra("is_buyer",isBuyer);
        context.startActivity(intent);
    }
    /**
     * This always opens in edit mode (type 4) as the buyer.
     */
    public static void startForEditRefund(Context context, long orderNo, double originalAmount, long refundNumber,
                                          boolean canEditAmount, double originalRefundAmount, String refundReason, String note){
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_ID, orderNo);
        intent.putExtra(INTENT_KEY_ORIGINAL_AMOUNT, originalAmount);
        intent.putExtra("op_type", 4);
        intent.putExtra(INTENT_KEY_REFUND_NO,refundNumber);
        intent.putExtra("is_buyer",true);
        intent.putExtra("can_edit_amount",canEditAmount);
        intent.putExtra("original_refund_amount",originalRefundAmount);
        intent.putExtra("refund_reason",refundReason);
        intent.putExtra("refund_note",note);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        initPresenter();
        setTitle();
        // Intent data must be read before initView, because the adapter constructor takes the op
        // type, amounts, reason and edit flag.
        getIntentData();
        initView();
    }

    private void initPresenter() {
        mPresenter = new RefundActionPresenter(this);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setRightVisibility(true);
        setRightText("提交");
    }

    private void getIntentData() {
        // Op types are 1 apply for refund, 2 apply for intervention, 3 disagree with the refund, 4
        // edit the refund. Any other value falls into the edit branch of initView.
        mOpType = getIntent().getIntExtra("op_type", 1);
        if(mOpType == 1){
            // The original amount is read only for types 1 and 4, so types 2 and 3 keep 0.
            mOriginalAmount = getIntent().getDoubleExtra(INTENT_KEY_ORIGINAL_AMOUNT, 0);
        }
        if (mOpType == 4) {
            mOriginalAmount = getIntent().getDoubleExtra(INTENT_KEY_ORIGINAL_AMOUNT, 0);
            mCanEditAmount = getIntent().getBooleanExtra("can_edit_amount",false);
            mCurrentRefundAmount = getIntent().getDoubleExtra("original_refund_amount",0);
            mInterveneCauseString = getIntent().getStringExtra("refund_reason");
            mRefundNote = getIntent().getStringExtra("refund_note");
        }
        mOrderNo = getIntent().getLongExtra(INTENT_KEY_ORDER_ID, 0);
        if (mOpType == 2
                || mOpType == 3
                || mOpType == 4
                || mOpType == 1) {
            // The refund number is read for types 1 to 4. Any other type keeps 0.
            mRefundNumber = getIntent().getLongExtra(INTENT_KEY_REFUND_NO, 0);
        }
        mIsBuyer = getIntent().getBooleanExtra("is_buyer",true);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new GridLayoutManager(this, 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans all 3 columns. Every other item takes one cell, so proofs show
                // three per row.
                return position == 0 ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ProofUploadAdapter(new ProofUploadAdapter.ImageSelectionListener() {

            @Override
            public void onProofChanged(String filePath, String absolutePath) {
                // mUploadProofsManager is assigned only at the end of initView. This callback runs
                // after the user picks an image, so the field is set by then.
                mUploadProofsManager.uploadImage(filePath, absolutePath);
            }
        },mOpType,mIsBuyer,mOriginalAmount,mInterveneCauseString,mCanEditAmount,mCurrentRefundAmount);
        // mRefundNote is only filled for type 4, so only an edited refund starts with a note.
        if(!StringUtils2.isEmpty(mRefundNote)){
            mAdapter.setNote(mRefundNote);
        }
        mRecyclerView.setAdapter(mAdapter);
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
        if (mOpType == 1) {
            initViewIfIsRefund();
        }else if(mOpType==2){
            initViewIfIntervene();
        } else if (mOpType==3){
            initViewIfDisagreeRefund();
        } else{
            initViewIfEditRefund();
        }
        mUploadProofsManager = new ProofUploadHelper(this,mAdapter,mOrderNo);
    }

    private void adjustRecyclerViewWhenLayoutOrFocusedChanged(){
        Activity activity = UiUtils.findActivity(mRecyclerView);
        // Nothing is measured when the list has no hosting activity.
        if (activity == null) {
            return;
        }
        Rect rect = new Rect();
        mRecyclerView.getWindowVisibleDisplayFrame(rect);
        // Height of the window hidden below the visible frame, such as by the soft keyboard, less
        // the status bar. With root 1920, frame top 72 and bottom 1100, status bar 72: 1920 - 1028
        // - 72 = 820.
        int viewHeight = mRecyclerView.getRootView().getHeight() - (rect.bottom - rect.top) - StringUtils2.getStatusBarHeight(activity);
        View focusedView = mRecyclerView.findFocus();
        int recyclerViewTop = UiUtils.getTopInWindow(mRecyclerView);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        // The list is sized to end where the hidden area starts. With its top at 200 and the 820
        // above: 1920 - 200 - 820 = 900.
        int layoutHeight = mRecyclerView.getRootView().getHeight() - recyclerViewTop - viewHeight;
        // Layout params are only set when the height differs, because setLayoutParams requests
        // another layout, which fires onGlobalLayout and calls this method again.
        if (mRecyclerView.getHeight() != layoutHeight) {
            params.height = layoutHeight;
            mRecyclerView.setLayoutParams(params);
        }
        if (focusedView != null) {
            int focusBottom = UiUtils.getBottomInWindow(focusedView);
            boolean isCovered = (focusBottom > StringUtils2.getScreenHeight() - viewHeight);
            // Scrolling happens only when more than 100dp is hidden, which a keyboard would cover,
            // and the focused view ends inside the hidden area.
            if (StringUtils2.dpToPx(100) < viewHeight && isCovered) {
                   /*滚动到焦点view超出键盘距离*/
                int top = focusBottom - StringUtils2.getScreenHeight();
                // Scrolls by the distance the focused view's bottom passes the visible area.
                // Screen 1920, hidden 820, focus bottom 1300: 820 + (1300 - 1920) = 200.
                mRecyclerView.smoothScrollBy(0, viewHeight + top);
            }
        }
    }

    /**
     * 不同意退款
     */
    private void initViewIfDisagreeRefund(){
        // Refusing a refund allows no proof uploads.
        mAdapter.setUploadEnabled(false);
        mAdapter.setMaxCount(0);
        setLeftText(R.string.disagree_refund);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyDisagreeInput()) {
                    disagreeRefund();
                }
            }
        });
    }
    /**
     * 编辑退款
     */
    private void initViewIfEditRefund(){
        // Editing does not check proofs, unlike applying for a refund or for intervention.
        mAdapter.setUploadEnabled(false);
        mAdapter.setMaxCount(MAX_UPLOAD_COUNT);
        setLeftText(R.string.edit_refund);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyEditRefundInput()) {
                    editRefund();
                }
            }
        });
    }
    /**
     * 申请退款
     */
    private void initViewIfIsRefund() {
        mAdapter.setMaxCount(MAX_UPLOAD_COUNT);
        mAdapter.setUploadEnabled(false);
        setLeftText(R.string.ask_for_refund);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyRefundInput()) {
                    commitRefund();
                }
            }
        });
    }
    /**
     * 申请仲裁
     */
    private void initViewIfIntervene(){
        mAdapter.setMaxCount(MAX_UPLOAD_COUNT);
        mAdapter.setUploadEnabled(true);
        setLeftText(R.string.apply_intervene);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyInterveneInput()) {
                    applyIntervene(); // 申请仲裁
                }
            }
        });
    }

    /**
     * 申请退款.
     */
    private void commitRefund() {
        mPresenter.commitRefund(mAdapter.getTitle(),mAdapter.getNote(),mAdapter.buildProofsJson(),mInterveneCauseString,mOrderNo);
    }

    private void applyIntervene(){
        mPresenter.applyIntervene(mAdapter.getNote(),mAdapter.buildProofsJson(),mInterveneCauseString,mRefundNumber);
    }


    private void disagreeRefund(){
        mPresenter.disagreeRefund(mAdapter.getNote(),mAdapter.getRefundReason(),mRefundNumber);
    }

    private void editRefund(){
        String s = mAdapter.getTitle();
       // When the title is empty, mAppliedAmount keeps the value set during verification (the
       // current refund amount). An unparseable title sends nothing, but verification has already
       // rejected such input.
       if(mOpType == 4&&!StringUtils2.isEmpty(s)){
           try {
               double v = Double.valueOf(s);
               mAppliedAmount =v;
           } catch (NumberFormatException e) {
               return;
           }
       }
        if(mCanEditAmount){
            mPresenter.editRefund(mAppliedAmount,mAdapter.getNote(),mAdapter.buildProofsJson(),mInterveneCauseString,mRefundNumber);
        }else {
            // The cast picks the editRefund overload that takes a Double, so no amount is passed
            // when the amount cannot be edited.
            mPresenter.editRefund((Double)null,mAdapter.getNote(),mAdapter.buildProofsJson(),mInterveneCauseString,mRefundNumber);
        }
    }
    /**
     * 验证退款申请的输入信息.
     */
    private boolean verifyRefundInput() {
        String s = mAdapter.getTitle();
        if(StringUtils2.isEmpty(s)){
            UiUtils.showToast(this,"请填写退款金额");
            return false;
        }
        try {
            double v = Double.valueOf(s);
            if(v==0){
                UiUtils.showToast(this,"退款金额不能为0");
                return false;
            }else if(v>mOriginalAmount){
                UiUtils.showToast(this,"退款金额不能超过订单金额");
                return false;
            }
        } catch (NumberFormatException e) {
            UiUtils.showToast(this,"请填写退款金额");
            return false;
        }
        if (StringUtils2.isEmpty(mInterveneCauseString)) {
            UiUtils.showToast(this,"请填写全部项");
            return false;
        }
        if (StringUtils2.isEmpty(mAdapter.getNote())) {
            UiUtils.showToast(this,"请填写全部项");
            return false;
        }
        // Submission is refused while hasValidProof is true.
        if (mAdapter.hasValidProof()) {
            UiUtils.showToast(this, "上传凭证中，请稍候...");
            return false;
        }
        String s2 = mAdapter.buildProofsJson();
        // Applying for a refund needs at least one proof. Neither an empty string nor an empty
        // JSON array is accepted.
        if (StringUtils2.isEmpty(s2)||StringUtils2.isEmptyArray(s2)) {
            UiUtils.showToast(this,"请填写全部项");
            return false;
        }
        return true;
    }

    /**
     * 验证仲裁输入
     */
    private boolean verifyInterveneInput(){
        if(StringUtils2.isEmpty(mInterveneCauseString)){
            UiUtils.showToast(this,"请选择介入原因");
            return false;
        }
        if (mAdapter.hasValidProof()) {
            UiUtils.showToast(this, "上传凭证中，请稍候...");
            return false;
        }
        String s = mAdapter.buildProofsJson();
        if (StringUtils2.isEmpty(s) || StringUtils2.isEmptyArray(s)) {
            UiUtils.showToast(this, "请上传凭证图片");
            return false;
        }
        return true;
    }
    /**
     * 验证不同意退款
     */
    private boolean verifyDisagreeInput(){
       // A refusal only needs a reason. The note is not checked.
       if(StringUtils2.isEmpty(mInterveneCauseString)){
           UiUtils.showToast(this,"请选择拒绝原因");
           return false;
       }
       return true;
    }

    /**
     * 验证编辑退款输入
     */
    private boolean verifyEditRefundInput(){
        String s = null;
        if(mCanEditAmount){
            s= mAdapter.getTitle();
            if(StringUtils2.isEmpty(s)){
                // An empty amount while editing keeps the refund amount the page was opened with.
                mAppliedAmount = mCurrentRefundAmount;
            }else {
                try {
                    double v = Double.valueOf(s);
                    if(v==0){
                        UiUtils.showToast(this,"退款金额不能为0");
                        return false;
                    }else if(v>mOriginalAmount){
                        UiUtils.showToast(this,"退款金额不能超过订单金额");
                        return false;
                    }
                } catch (NumberFormatException e) {
                    UiUtils.showToast(this,"请填写退款金额");
                    return false;
                }
            }
        }
        if (StringUtils2.isEmpty(mInterveneCauseString)) {
            UiUtils.showToast(this,"请选择退款原因");
            return false;
        }
        if (StringUtils2.isEmpty(mAdapter.getNote())) {
            UiUtils.showToast(this,"请输入退款说明");
            return false;
        }
        if (mAdapter.hasValidProof()) {
            UiUtils.showToast(this, "上传凭证中，请稍候...");
            return false;
        }
        return true;
    }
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
    public void showToast(int resId) {
        UiUtils.showToast(this, resId);
    }

    @Override
    public void commitRefundSuccess(long refundNumber) {
        UiUtils.showToast(this, "提交退款申请成功");
        // The new refund number comes from the server reply, not from the intent.
        RefundDetailActivity.start(RefundActivity.this,mOrderNo,refundNumber);
        finish();
    }

    @Override
    public void editRefundSuccess() {
        // With type 1, the refund number from the intent is used to open the detail page. Other
        // types notify listeners through ApplyRefundEvent and close.
        if(mOpType== 1){
            UiUtils.showToast(RefundActivity.this, "提交退款申请成功");
            EventBus.getDefault().post(new RefundChangedEvent());
            RefundDetailActivity.start(this,mOrderNo,mRefundNumber);
            finish();
        }else {
            EventBus.getDefault().post(new ApplyRefundEvent());
            UiUtils.showToast(this, R.string.edit_refund_success);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, such as a cancelled picker, are ignored. REQUEST_CODE_REASON
        // returns the chosen reason. Every other code goes to the upload helper.
        if(data!=null){
            if(requestCode==REQUEST_CODE_REASON){
                mInterveneCauseString = data.getStringExtra("refund_reason");
                // adapter设置原因
                mAdapter.setRefundReason(mInterveneCauseString);
            }else {
                mUploadProofsManager.onActivityResult(requestCode,resultCode,data);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resizing again on resume covers returning from the image or reason pickers with the
        // keyboard state changed.
        adjustRecyclerViewWhenLayoutOrFocusedChanged();
    }
}
