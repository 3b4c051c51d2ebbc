/*
 * Screen where the user writes a report against a service or a shop, with a text of up to 500
 * characters and up to 8 images, and submits it. The reason, type, target id and UUID come in
 * through the intent extras set by start(), and initView hands the type and id to
 * ReportImageAdapter, which does the image uploads. The title's right button runs verify() and
 * then report(), which picks the service or the shop API by type. On success it posts a
 * ReportEvent carrying the UUID and closes the screen. The back key and the title icon both ask
 * for confirmation once any text or image has been entered.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.service.ReportEvent;
import com.evrolio.android.manager.ActivityStackManager;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.ReportImageAdapter;
import com.evrolio.android.ui.dialog.BackConfirmDialog;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ReportDetailActivity extends BaseTitleActivity{

    //图片最大的数量
    public static final int MAX_IMAGES_COUNT = 8;
    //文本的最大长度
    private static final int MAX_TEXT_LENGTH = 500;
    //举报的原因
    private String mReportReason;
    //举报的类型
    private String mReportType;
    //举报的id
    private int mReportId;
    //举报成功对应的uuid
    private String mReportUUID;
    //图片列表
    private GridView mGridView;
    private ReportImageAdapter mAdapter;
    private EditText mReportDescription;
    private TextView mTextLength;
    public static final int REQUEST_CODE_CHOOSE_IMAGES = 4097;
    private ArrayList<UploadImage> mImages;

    /**
     * 获取传递过来的值
     */
    private void getIntentData() {
        mReportReason = getIntent().getStringExtra("report_reason");
        mReportType = getIntent().getStringExtra("report_type");
        // A missing report_id becomes -1; no check against it is made before it is sent.
        mReportId = getIntent().getIntExtra("report_id", -1);
        mReportUUID = getIntent().getStringExtra("report_uuid");
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mGridView = (GridView) findViewById(R.id.grid_view);
        // The adapter needs the report type and id, so getIntentData must have run before this,
        // which onCreate guarantees by its call order.
        mAdapter = new ReportImageAdapter(this,mGridView,mReportType,mReportId);
        mGridView.setAdapter(mAdapter);
        mReportDescription = (EditText) findViewById(R.id.report_description);
        mTextLength = (TextView) findViewById(R.id.text_length);
        mReportDescription.addTextChangedListener(new LengthLimitWatcher(MAX_TEXT_LENGTH){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // LengthLimitWatcher runs first to enforce the limit, then the counter is
                // refreshed, e.g. 120 typed characters show "120/500".
                mTextLength.setText(s.length() + "/" + MAX_TEXT_LENGTH);
            }
        });
    }

    /**
     * 举报服务和商家
     */
    private void report() {
        // Only the exact string "service" selects the service endpoint; every other type value is
        // reported as a shop.
        if(mReportType.equals("service")){
            reportService();
        }else{
            reportShop();
        }
    }
    /**
     * Handle report shop.
     */
    private void reportShop() {
        // Sends the raw description text and the adapter's uploaded image keys as JSON; only the
        // success path is handled here.
        HttpManager.getInstance().getApiManagerProxy().reportShop(mReportId, mReportReason, mReportDescription.getEditableText().toString(), mAdapter.getImageKeysJson()).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                // 申请商家举报成功
                EventBus.getDefault().post(new ReportEvent(mReportUUID));
                // The activity is removed from the app's stack manager before finish so the
                // manager no longer holds it.
                ActivityStackManager.getInstance().removeActivity(ReportDetailActivity.this);
                finish();
            }
        });
    }

    /**
     * 申请服务 举报
     */
    private void reportService() {
        HttpManager.getInstance().getApiManagerProxy().reportService(mReportId, mReportReason, mReportDescription.getEditableText().toString(), mAdapter.getImageKeysJson()).subscribe(new LifecycleSubscriber<BaseResult>(this) {
            @Override
            public void onNext(BaseResult result) {
                super.onNext(result);
                // 申请服务举报成功
                EventBus.getDefault().post(new ReportEvent(mReportUUID));
                ActivityStackManager.getInstance().removeActivity(ReportDetailActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        setTitle();
        // Must precede initView, which reads mReportType and mReportId when building the adapter.
        getIntentData();
        initView();
    }
    /**
     * 设置标题
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves at once only when the description is empty and no image was ever added;
                // otherwise the same dialog as onBackPressed is shown.
                if (StringUtils2.isEmpty(mReportDescription.getEditableText().toString()) && ListUtils.isEmpty(mImages)) {
                    finish();
                } else {
                    BackConfirmDialog dialog = new BackConfirmDialog(ReportDetailActivity.this);
                    dialog.setBackTitle("是否放弃本次举报");
                    dialog.show();
                }
            }
        });
        setLeftText("举报");
        setRightVisibility(true);
        setRightText(R.string.submit_string);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission goes out only when verify passes, so a half-uploaded report is never
                // sent.
                if(verify()){
                    report();
                }
            }
        });
    }

    /**
     * 启动当前的Activity
     */
    public static void start(Context context,String reportReason,String reportType,int reportId,String reportUUID){
        Intent intent = new Intent(context,ReportDetailActivity.class);
        intent.putExtra("report_reason",reportReason);
        intent.putExtra("report_type",reportType);
        intent.putExtra("report_id",reportId);
        intent.putExtra("report_uuid",reportUUID);
        // With FORWARD_RESULT, if the caller was itself started for a result, the result set here
        // goes back to the caller's own requester.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * 验证是否完成举报
     */
    private boolean verify() {
        // At least one of text or images is required; failed uploads are then reported before
        // pending ones. Example: empty text and two images, one still uploading, shows the "please
        // wait" toast and returns false.
        if((!ListUtils.isEmpty(mImages))||!(StringUtils2.isEmpty(mReportDescription.getEditableText().toString()))){
            if(mAdapter.hasFailedUpload()){
                UiUtils.showToast(this,"图片上传失败");
            }else if(mAdapter.hasUploading()){
                UiUtils.showToast(this,"图片还没传完，请稍等");
            }else{
                return true;
            }
        }else{
            UiUtils.showToast(this,"请完善举报内容");
        }
        return false;
    }

    /**
     * 添加图片
     */
    public void addImages() {
        ArrayList<ImageOrVideo> selectedList = new ArrayList<>();
        if(!ListUtils.isEmpty(mImages)){
            for(UploadImage image:mImages){
                selectedList.add(image.createImageVideoFromThis());
            }
        }
        // Passes the current images as preselected and the free slot count, e.g. 3 images leave 8
        // - 3 = 5, and none yet leaves 8.
        ChooseImageAndVideoActivity.startForResult(this, selectedList, mImages==null?MAX_IMAGES_COUNT:MAX_IMAGES_COUNT-mImages.size(), ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE, REQUEST_CODE_CHOOSE_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as after a cancel, is ignored; resultCode is not checked.
        if(data!=null){
            if (requestCode == REQUEST_CODE_CHOOSE_IMAGES) {
                ArrayList<ImageOrVideo> chooseList = data.getParcelableArrayListExtra("selected_images");
                // The list is created lazily on the first picker return, which is why the other
                // methods test mImages for null or empty.
                if(mImages==null){
                    mImages = new ArrayList<>();
                }
                if(!ListUtils.isEmpty(chooseList)){
                    for(ImageOrVideo imageOrVideo:chooseList){
                        mImages.add(UploadImage.createFromImageOrVideo(imageOrVideo));
                    }
                    // The adapter is refreshed only when something was chosen, and it shares the
                    // same list object.
                    mAdapter.setImages(mImages);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending uploads are cancelled before the activity is torn down.
        mAdapter.cancelUploads();
        super.onDestroy();
    }

    /**
     * 处理返回事件
     */
    @Override
    public void onBackPressed() {
        if (StringUtils2.isEmpty(mReportDescription.getEditableText().toString()) && ListUtils.isEmpty(mImages)) {
            super.onBackPressed();
        } else {
            BackConfirmDialog dialog = new BackConfirmDialog(this);
            dialog.setBackTitle("是否放弃本次举报");
            dialog.show();
        }
    }

    /**
     * 查看图片
     */
    public void viewImages(int position) {
        if(!ListUtils.isEmpty(mImages)){
            // Positions at or beyond the image count do nothing; otherwise all local paths are
            // opened with the tapped one selected.
            if(position<mImages.size()){
                ArrayList<String> list = new ArrayList<>();
                for(UploadImage uploadImage:mImages){
                    list.add(uploadImage.getPath());
                }
                ServiceEvaluateImagesViewActivity.start(this,list,position,true);
            }
        }
    }
}
