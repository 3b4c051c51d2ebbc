/*
 * Builds the screen where a user rates a finished service order and submits the rating. Two rows
 * of five stars set the consistency and efficiency scores, a length-limited comment box feeds the
 * text, and a grid adapter collects photos from the gallery picker or the camera and uploads them.
 * The order number comes from a JSON "extraMap" extra or from plain extras. When no thumbnail was
 * passed in, the order detail is fetched first to fill the header. The submit button runs verify()
 * and then rateOrder(), which posts a RatedEvent and closes the screen on success.
 */
package com.evrolio.android.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.order.RatedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.adapter.UploadImageAdapter;
import com.evrolio.android.ui.listener.EditScrollTouchListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.SoftInputPaddingListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServiceEvaluateActivity extends BaseTitleActivity {
    public final static String INTENT_KEY_ORDER_ID = "order_id";
    private final static int MAX_COMMENT_LENGTH = 140;
    private final static int MAX_STAR_COUNT = 5;
    private static final String[] CONSISTENCY_RATE_DESCRIPTION = {"", "", "", "", ""};
    private static final String[] EFFICIENCY_RATE_DESCRIPTION = {"", "", "", "", ""};
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera result
     * from the gallery picker result by these values.
     */
    public final static int REQUEST_CODE_TAKE_PICTURE = 0x110;
    public final static int REQUEST_CODE_PHOTO = 0x111;
    private ScrollView mScrollView;
    private EditText mComment;
    private ImageView[] mConsistencyStars = new ImageView[MAX_STAR_COUNT];
    private ImageView[] mEfficiencyStars = new ImageView[MAX_STAR_COUNT];
    /**
     * Score of 0 means not yet rated, and verify() blocks submission in that case; a star tap sets
     * it to 1 through 5.
     */
    private int mConsistencyScore = 0;
    private int mEfficiencyScore = 0;
    private GridView mGridView;
    /**
     * Sent with the rating request and given to UploadImageAdapter, so it must be set before
     * initView() builds the adapter.
     */
    private long mOrderNo;
    private UploadImageAdapter mAdapter;
    private TextView mCommentLengthText;
    private TextPaint mTextPaint;
    private CheckBox mAnonymous;
    private TextView mConsistencyDescription;
    private TextView mEfficiencyDescription;
    /**
     * Stays null unless getOrderDetail() has returned.
     */
    private Order mOrder;
    private ImageView mThumb;
    private ImageView mAvatar;
    private TextView mTitle;
    private String mServiceThumb;
    private String mServiceTitle;
    private String sellerAvatar;
    private Uri imageUri;
    /**
     * Shared between takePhoto() and onActivityResult(): takePhoto() leaves the captured file's
     * absolute path here, and the camera result adds that path to the grid.
     */
    private String filename;

    /**
     * Passes the order id plus the header's thumbnail, title and seller avatar, so the screen can
     * draw its header without a network call.
     */
    public static void start(Context context, long orderId, String serviceThumb, String serviceTitle, String sellerAvatar) {
        Intent intent = new Intent(context, ServiceEvaluateActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_ID, orderId);
        intent.putExtra("service_thumbnail", serviceThumb);
        intent.putExtra("service_title", serviceTitle);
        intent.putExtra("service_seller_avatar", sellerAvatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_evalute);
        // Intent data is read before initView() because the upload adapter is built with mOrderNo;
        // bindData() runs last because it needs the header views found in initView().
        getIntentData();
        mTextPaint = new TextPaint();
        // The paint is sized like the comment text and is handed to EditScrollTouchListener in
        // initView().
        mTextPaint.setTextSize(StringUtils2.dpToPx(15));
        setTitle();
        initView();
        bindData();
    }

    private void bindData() {
        // The order is fetched only when no thumbnail was passed and no order is loaded yet; once
        // getOrderDetail() fills mServiceThumb and calls back here, the else branch draws the
        // header.
        if (StringUtils2.isEmpty(mServiceThumb) && mOrder == null) {
            getOrderDetail();
        } else {
            Picasso.with(this).load(mServiceThumb + OssImageUrls.squareThumbnailUrl()).into(mThumb);
            Picasso.with(this).load(sellerAvatar + OssImageUrls.serviceEvaluateSellerFace()).into(mAvatar);
            mTitle.setText(mServiceTitle);
        }
    }

    private void getIntentData() {
        String extraData = getIntent().getStringExtra("extraMap");
        try {
            if(!StringUtils2.isEmpty(extraData)){
                // Reads "order_no" from the JSON map as a string and parses it to a long. A
                // positive value returns early, leaving title, thumbnail and avatar null, so
                // bindData() then fetches the order detail.
                mOrderNo = Long.valueOf((String) new Gson().fromJson(extraData, Map.class).get("order_no"));
                if (mOrderNo > 0) {
                    return;
                }
            }
        } catch (Exception e) {
            // falls back to the plain intent extras below
        }
        // Reached when extraMap is absent, unparsable, or holds a non-positive order number; the
        // order id defaults to 0 when the extra is missing.
        mOrderNo = getIntent().getLongExtra(INTENT_KEY_ORDER_ID, 0);
        mServiceTitle = getIntent().getStringExtra("service_title");
        mServiceThumb = getIntent().getStringExtra("service_thumbnail");
        sellerAvatar = getIntent().getStringExtra("service_seller_avatar");
    }

    private void getOrderDetail() {
        HttpManager.getInstance().getApiManagerProxy().getOrderDetail(mOrderNo,
                UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult<Order>>(this) {
            @Override
            public void onNext(BaseResult<Order> orderDetailResult) {
                super.onNext(orderDetailResult);
                mOrder = orderDetailResult.getData();
                // Only the first goods entry supplies the header thumbnail and title.
                mServiceThumb = mOrder.getGoods_list().get(0).getThumb();
                mServiceTitle = mOrder.getGoods_list().get(0).getTitle();
                bindData();
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setRightVisibility(false);
        setLeftText(R.string.service_evaluate);
        setRightIconVisibility(false);
        setRightVisibility(true);
        setRightText(R.string.submit_string);
        // The submit action sits on the title bar's right text and sends the rating only after
        // verify() passes.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    rateOrder(v);
                }
            }
        });
        setContentBackground(R.color.usual_bg_gray);
    }

    /**
     * Checks in a fixed order and stops at the first failure, so only one toast shows: consistency
     * score, efficiency score, uploads still running, then failed uploads.
     */
    private boolean verify() {
        if (mConsistencyScore == 0) {
            UiUtils.showToast(this, "");
        } else if (mEfficiencyScore == 0) {
            UiUtils.showToast(this, "请评价执行效率");
        } else if (mAdapter.hasUploading()) {
            UiUtils.showToast(this, "图片还没传完，请稍等");
        } else if (mAdapter.hasFailed()) {
            UiUtils.showToast(this, "");
        } else {
            return true;
        }
        return false;
    }

    private void rateOrder(final View view) {
        LoadingManager.getInstance().show(this);
        // The button is disabled while the request is in flight so a second tap cannot send a
        // duplicate rating; both callbacks re-enable it.
        view.setClickable(false);
        // The anonymous flag goes out as 1 or 0. The image list goes out as the adapter's JSON of
        // already uploaded URLs, which verify() has confirmed are complete.
        HttpManager.getInstance().getApiManagerProxy().rateOrder(mAnonymous.isChecked() ? 1 : 0, //是否匿名
                mComment.getEditableText().toString(), //评论
                mConsistencyScore,
                mEfficiencyScore,
                mOrderNo, //订单编号
                UserManager.getInstance().getUserToken(),//用户token
                mAdapter.getUploadedUrlsJson()).subscribe(new LifecycleSubscriber<BaseResult<Object>>(this) {
            @Override
            public void onNext(BaseResult<Object> objectBaseResult) {
                super.onNext(objectBaseResult);
                view.setClickable(true);
                LoadingManager.getInstance().dismiss(ServiceEvaluateActivity.this);
                UiUtils.showToast(ServiceEvaluateActivity.this, "");
                // Posted before finish() so that other subscribers learn this order has been
                // rated.
                EventBus.getDefault().post(new RatedEvent());
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading overlay is dismissed and the button re-enabled so the
                // user can retry; the screen stays open.
                LoadingManager.getInstance().dismiss(ServiceEvaluateActivity.this);
                view.setClickable(true);
                super.onError(e);
            }
        });
    }

    private void initView() {
        initConsistencyStars();
        initEfficiencyStars();
        mComment = (EditText) findViewById(R.id.comment_text);
        mCommentLengthText = (TextView) findViewById(R.id.comment_length_text);
        mAnonymous = (CheckBox) findViewById(R.id.anonymous_check_box);
        mConsistencyDescription = (TextView) findViewById(R.id.consistency_description);
        mEfficiencyDescription = (TextView) findViewById(R.id.efficiency_description);
        mThumb = (ImageView) findViewById(R.id.service_thumb);
        mAvatar = (ImageView) findViewById(R.id.user_avatar);
        mTitle = (TextView) findViewById(R.id.service_title);

        mComment.addTextChangedListener(new LengthLimitWatcher(MAX_COMMENT_LENGTH) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Shows the running count against the limit, for example 37 characters gives
                // "37/140".
                mCommentLengthText.setText(s.length() + "/" + MAX_COMMENT_LENGTH);
            }
        });
        mComment.setOnTouchListener(new EditScrollTouchListener(mComment, mTextPaint));
        initScrollView();
        mGridView = (GridView) findViewById(R.id.grid_view);
        // The adapter is tied to this order number and tracks image paths, upload progress and
        // uploaded URLs for the grid.
        mAdapter = new UploadImageAdapter(mOrderNo);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // View type 1 opens the add-photo sheet, and view type 2 opens a full-screen
                // viewer at that image's index in the adapter's path list.
                if (mAdapter.getItemViewType(position) == 1) {
                    createChooseImagesDialog().show();
                } else if (mAdapter.getItemViewType(position) == 2) {
                    // With no images there is nothing to page through, so the tap is ignored.
                    if (ListUtils.isEmpty(mAdapter.getImagePaths())) {
                        return;
                    }
                    String path = (String) mAdapter.getItem(position);
                    ServiceEvaluateImagesViewActivity.start(ServiceEvaluateActivity.this,
                            mAdapter.getImagePaths(), mAdapter.getImagePaths().indexOf(path), true);
                }
            }
        });
    }

    /**
     * Bottom-anchored sheet with gallery, camera and cancel actions. Each action dismisses it, and
     * the camera action first makes sure the CAMERA permission is held.
     */
    private Dialog createChooseImagesDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_change_avatar);
        UiUtils.setupTransparentDialog(dialog);
        UiUtils.setBottomGravityDialog(dialog);
        dialog.getWindow().setWindowAnimations(R.style.bottomDialogAnim);
        TextView chooseLocalPic = (TextView) dialog.findViewById(R.id.choose_photo);
        TextView takePicture = (TextView) dialog.findViewById(R.id.take_photo);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        chooseLocalPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current paths so it can show what is already chosen, and
                // it replies under REQUEST_CODE_PHOTO.
                ChooseServiceEvaluateImagesActivity.startForResult(ServiceEvaluateActivity.this,
                        mAdapter.getImagePaths(), REQUEST_CODE_PHOTO);
                dialog.dismiss();
            }
        });
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取调用相机权限
                int hasCamera = ActivityCompat.checkSelfPermission(ServiceEvaluateActivity.this, Manifest.permission.CAMERA);
                if (hasCamera != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission it is requested instead of launching the camera;
                    // onRequestPermissionsResult opens the camera once it is granted.
                    ActivityCompat.requestPermissions(ServiceEvaluateActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    dialog.dismiss();
                    return;
                }
                takePhoto();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant array are ignored; the current CAMERA permission state alone
        // decides whether the camera opens.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /**
     * Creates an empty JPEG file under the external cache "images" folder and asks the camera app
     * to write the photo there. The file's absolute path is kept in filename for onActivityResult.
     */
    public void takePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        filename = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        File filePath = new File(getExternalCacheDir(), "images");
        File imgFile = new File(filePath, "comment_file_" + filename + ".jpg");
        try {
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            if (imgFile.exists()) {
                // A leftover file with the same name is deleted and recreated, so the camera
                // writes into an empty file.
                imgFile.delete();
            }
            imgFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT <= 23) {
            imageUri = Uri.fromFile(imgFile);
        } else {
            imageUri = FileProvider.getUriForFile(this,
                    EvroLio.application.getApplicationInfo().processName + ".fileprovider", imgFile);
        }
        filename = imgFile.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    private void initEfficiencyStars() {
        mEfficiencyStars[0] = (ImageView) findViewById(R.id.efficiency_star1);
        mEfficiencyStars[1] = (ImageView) findViewById(R.id.efficiency_star2);
        mEfficiencyStars[2] = (ImageView) findViewById(R.id.efficiency_star3);
        mEfficiencyStars[3] = (ImageView) findViewById(R.id.efficiency_star4);
        mEfficiencyStars[4] = (ImageView) findViewById(R.id.efficiency_star5);
        for (int i = 0; i < mEfficiencyStars.length; i++) {
            final int index = i;
            mEfficiencyStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the star at index i gives score i+1 and selects stars 0..i; for
                    // example the third star (index 2) gives score 3, selects stars 0–2 and clears
                    // stars 3–4.
                    mEfficiencyScore = index + 1;
                    mEfficiencyDescription.setVisibility(View.VISIBLE);
                    mEfficiencyDescription.setText(EFFICIENCY_RATE_DESCRIPTION[index]);
                    for (int i = 0; i < mEfficiencyStars.length; i++) {
                        if (i <= index) {
                            mEfficiencyStars[i].setSelected(true);
                        } else {
                            mEfficiencyStars[i].setSelected(false);
                        }
                    }
                }
            });
        }
    }

    private void initConsistencyStars() {
        mConsistencyStars[0] = (ImageView) findViewById(R.id.consistency_stars1);
        mConsistencyStars[1] = (ImageView) findViewById(R.id.consistency_stars2);
        mConsistencyStars[2] = (ImageView) findViewById(R.id.consistency_stars3);
        mConsistencyStars[3] = (ImageView) findViewById(R.id.consistency_stars4);
        mConsistencyStars[4] = (ImageView) findViewById(R.id.consistency_stars5);
        for (int i = 0; i < mConsistencyStars.length; i++) {
            final int index = i;
            mConsistencyStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the efficiency row: index i gives score i+1, and every star up
                    // to and including i is selected.
                    mConsistencyScore = index + 1;
                    mConsistencyDescription.setVisibility(View.VISIBLE);
                    mConsistencyDescription.setText(CONSISTENCY_RATE_DESCRIPTION[index]);
                    for (int i = 0; i < mConsistencyStars.length; i++) {
                        if (i <= index) {
                            mConsistencyStars[i].setSelected(true);
                        } else {
                            mConsistencyStars[i].setSelected(false);
                        }
                    }
                }
            });
        }
    }

    private void initScrollView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        // The listener is attached to the layout observer so the scroll view can react to the soft
        // keyboard changing the visible area.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputPaddingListener(mScrollView));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Returns early on a null intent, except for a camera result that was not cancelled. The
        // camera writes to the EXTRA_OUTPUT file and may return no data, so a null intent with
        // RESULT_OK still adds the photo.
        if (data == null && !(requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode != RESULT_CANCELED)) {
            return;
        }
        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // Adds the path that takePhoto() stored, not anything from the returned intent.
            mAdapter.addImage(filename);
        } else if (requestCode == REQUEST_CODE_PHOTO) {
            ArrayList<String> list = data.getStringArrayListExtra("selected_images");
            if (!ListUtils.isEmpty(list)) {
                mAdapter.addImages(list);
            }
        }
    }
}
