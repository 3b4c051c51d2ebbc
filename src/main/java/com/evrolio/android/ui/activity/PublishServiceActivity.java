/*
 * Runs the form for publishing a new service or editing an existing one. Each form row (cover,
 * gallery images, industry, channel, title, price, intro, text detail, image detail, video, honor
 * images) is backed by an item object, which this activity calls to open an editor, load a result,
 * validate, save a draft, restore it or clear it. onCreate builds those items first, then reads
 * the mode from the intent and wires the rows. In edit mode it fetches the service from the server
 * and loads every item from it; otherwise it restores the local draft. Picker results return
 * through onActivityResult, keyed by request code. Submit validates the fields in a fixed order
 * and sends either a publish call or an update JSON. The cover is uploaded separately to object
 * storage, and the industry's charge ratio decides whether a rate banner is revealed by shifting
 * the scroll view down.
 */
package com.evrolio.android.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.squareup.picasso.Picasso;
import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.result.ServiceUpshelfableWrapper;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.publish.item.ChannelFieldPresenter;
import com.evrolio.android.publish.item.CoverFieldPresenter;
import com.evrolio.android.publish.item.HonorFieldPresenter;
import com.evrolio.android.publish.item.PublishDetailItem;
import com.evrolio.android.publish.item.PublishPriceItem;
import com.evrolio.android.publish.item.PublishTitleItem;
import com.evrolio.android.publish.item.PublishVideoItem;
import com.evrolio.android.publish.item.ServiceDetailImagePresenter;
import com.evrolio.android.publish.item.ServiceImagePresenter;
import com.evrolio.android.publish.item.ServiceIndustryPresenter;
import com.evrolio.android.publish.item.ServiceIntroPresenter;
import com.evrolio.android.publish.item.contract.ContactItem;
import com.evrolio.android.publish.item.contract.DetailItem;
import com.evrolio.android.publish.item.contract.GalleryItem;
import com.evrolio.android.publish.item.contract.ImagesItem;
import com.evrolio.android.publish.item.contract.IndustryItem;
import com.evrolio.android.publish.item.contract.PriceItem;
import com.evrolio.android.publish.item.contract.RegionItem;
import com.evrolio.android.publish.item.contract.TagItem;
import com.evrolio.android.publish.item.contract.TextItem;
import com.evrolio.android.publish.item.contract.TitleItem;
import com.evrolio.android.publish.item.contract.VideoItem;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.dialog.SaveDraftDialog;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

public class PublishServiceActivity extends BaseTitleActivity implements ServiceEditView {


    /**
     * Gallery images row; its count comes from getTagCount and is shown as "N张图片".
     */
    private TagItem mImagesPresenter;
    /**
     * Image-detail row; its list size feeds the image detail text, and verifyDetail checks it
     * before submit.
     */
    private GalleryItem mImageDetailPresenter;

    private TextView mGallery;
    private View mGalleryContainer;
    private TextView mTitleText;
    private View mTitleContainer;
    private TextView mPriceText;
    private View mPriceContainer;
    private TextView mServiceDetailText;
    private View mServiceDetailContainer;
    private TextView mServiceImageDetailText;
    private View mServiceImageDetailContainer;
    private TextView mCityText;
    private View mCityContainer;
    private TextView mChannelText;
    private View mChannelContainer;
    private TextView mServiceAbstractText;
    private View mServiceAbstractContainer;
    private View mIndustryContainer;
    private TextView mIndustryText;
    private ScrollView mScrollView;
    private ImageView mCover;
    private View mCoverContainer;
    /**
     * Cover item. Across this class, address holds the crop source awaiting a crop, company holds
     * the local path of the cropped image, and contact holds the object key after a successful
     * upload (empty while uploading).
     */
    private ContactItem mCoverPresenter;
    private TextView mSubmit;
    private IndustryItem mIndustryPresenter;
    private PriceItem mPricePresenter;
    private TextItem mIntroPresenter;
    private DetailItem mTextDetailPresenter;
    private UploadImageProgress mProgress;
    private View mBadImageView;
    private View mUploadFailView;
    private TextView mAgreement;
    private RegionItem mChannelPresenter;
    /**
     * Id of the service being edited, read from the "service_id" extra with -1 as default; it is
     * only read in edit mode.
     */
    private int mServiceId;
    private TitleItem mTitlePresenter;
    /**
     * Either "op_publish" or "op_edit"; a missing extra becomes "op_publish" in getIntentData, and
     * isPublishService treats anything but "op_edit" as publishing.
     */
    private String mOp;
    /**
     * When true, a successful publish just finishes this screen; otherwise it opens the home tab.
     */
    private boolean mIsBack;
    private static final String INTENT_KEY_IS_BACK = "is_back";
    private View mVideoContainer;
    private TextView mVideoText;
    private VideoItem mVideoPresenter;
    private TextView mHonorText;
    private View mHonorContainer;
    private ImagesItem mHonorPresenter;
    private View mUploadCoverTips;
    private View mGalleryDivider;
    /**
     * Service fetched from the server in edit mode; it stays null until getService succeeds, and
     * hasChangedService returns false while it is null.
     */
    private MyServiceInfo mService;
    private View mServiceRate;
    private TextView mServiceRateText;
    /**
     * 32dp in pixels: the top margin that pushes the scroll view down to uncover the rate banner.
     * Zero margin means the banner is hidden.
     */
    private final float TOP_MARGIN = StringUtils2.dpToPx(32.0F);
    /**
     * Request codes that onActivityResult dispatches on. They are public so code outside this
     * class can start pickers whose results land in the matching branch.
     */
    public static final int REQUEST_CODE_COVER = 0x1000;
    public static final int REQUEST_CODE_INDUSTRY = 0x1001;
    public static final int REQUEST_CODE_CHANNEL = 0x1002;
    public static final int REQUEST_CODE_CITY = 0x1003;
    public static final int REQUEST_CODE_SERVICE_TITLE = 0x1004;
    public static final int REQUEST_CODE_SERVICE_PRICE = 0x1005;
    public static final int REQUEST_CODE_SERVICE_ABSTRACT = 0x1006;
    public static final int REQUEST_CODE_SERVICE_DETAIL_TEXT = 0x1007;
    public static final int REQUEST_CODE_SERVICE_DETAIL_IMAGE = 0x1008;
    public static final int REQUEST_CODE_CROP = 0x1009;
    public static final int REQUEST_ADD_IMAGES = 0x100a;
    public static final int REQUEST_ADD_VIDEO = 0x100b;
    public static final int REQUEST_ADD_HONOR = 0x100c;


    /**
     * Starts the screen with only the is_back flag and no "publish_service_op" extra, so it always
     * opens in publish mode; the enter animation here pairs with the exit animation in finish.
     */
    public static void start(Activity activity, boolean back) {
        Intent intent = new Intent(activity, PublishServiceActivity.class);
        intent.putExtra(INTENT_KEY_IS_BACK, back);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.verify_guide_in_anim, R.anim.verify_guide_none_anim);
    }

    /**
     * Fills every row from the items after initFieldsIfEditService has loaded them from mService.
     * The cover comes straight from the server thumb URL plus the OSS style suffix. The detail
     * image, gallery, video and honor rows are only written when they have content, so empty ones
     * keep their layout text. A null industry shows as an empty string.
     */
    private void bindData() {
        // cover bind
        Picasso.with(this).load(mService.getThumb() + OssImageUrls.publishServiceCover()).into(mCover);
        mCover.setVisibility(View.VISIBLE);
        mBadImageView.setVisibility(View.GONE);
        // industry bind
        mIndustryText.setText(mIndustryPresenter.getIndustry() == null ? "" : mIndustryPresenter.getIndustry().getName());
        // service rate bind
        bindServiceRateWithoutAnim();
        // channel bind
        bindChannelText();
        // title bind
        mTitleText.setText(mTitlePresenter.getTitle());
        // price bind
        mPriceText.setText(StringUtils2.formatAmount(mPricePresenter.getPrice()));
        // intro bind
        mServiceAbstractText.setText(mIntroPresenter.getText());
        // detail text bind
        mServiceDetailText.setText(mTextDetailPresenter.getDetail());
        // detail image bind
        if(!ListUtils.isEmpty(mImageDetailPresenter.getServiceImages()))
            mServiceImageDetailText.setText(mImageDetailPresenter.getServiceImages().size() + "张图片");
        // images bind
        if (mImagesPresenter.getTagCount() > 0)
            mGallery.setText(mImagesPresenter.getTagCount() + "张图片");
        // video bind
        if (!StringUtils2.isEmpty(mVideoPresenter.getVideoId()))
            mVideoText.setText("已上传");
        // honor bind
        if (!ListUtils.isEmpty(mHonorPresenter.getImages()))
            mHonorText.setText(mHonorPresenter.getImages().size() + "张图片");
    }

    /**
     * Reads getIndustry().getName() without a null check, so an industry must already be set. The
     * banner then snaps into place with no animation.
     */
    @Override
    public void bindIndustry() {
        mIndustryText.setText(mIndustryPresenter.getIndustry().getName());
        bindServiceRateWithoutAnim();
    }

    /**
     * Animated version of the rate banner update, used after the user picks an industry. Ratios
     * below 0.00003, or no industry, count as none and slide the margin from TOP_MARGIN to 0. Any
     * other ratio sets the text and slides the margin from 0 to TOP_MARGIN. Each animation runs
     * only if the margin is not already at its target, so repeated picks do not replay it.
     */
    private void bindServiceRate() {
        if(mIndustryPresenter.getIndustry() == null ||
                mIndustryPresenter.getIndustry().getTrade_charge_ratio() < 0.00003d) {
            //去掉service rate
            if(((ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams()).topMargin > 0) {
                // Linear 500ms animation: at fraction 0.25 with TOP_MARGIN of 96px the margin
                // becomes (int)(96 - 24) = 72.
                ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                va.setInterpolator(new LinearInterpolator());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams();
                        params.topMargin = (int)(TOP_MARGIN - value * TOP_MARGIN);
                        mScrollView.setLayoutParams(params);
                    }
                });
                va.setDuration(500);
                va.start();
            }
        } else {
            // A ratio that equals its int cast is whole, e.g. 5.0 formats with the int template as
            // 5, while 2.5 uses the float template; the suffix string is appended in both cases.
            if (mIndustryPresenter.getIndustry().getTrade_charge_ratio() == (int)mIndustryPresenter.getIndustry().getTrade_charge_ratio()) {
                mServiceRateText.setText(String.format(getResources().getString(R.string.service_rate_text_int),
                        (int)mIndustryPresenter.getIndustry().getTrade_charge_ratio())
                        + getResources().getString(R.string.service_rate_text_suffix));
            } else {
                mServiceRateText.setText(String.format(getResources().getString(R.string.service_rate_text_float), mIndustryPresenter.getIndustry().getTrade_charge_ratio())
                        + getResources().getString(R.string.service_rate_text_suffix));
            }
            //显示service rate
            if(((ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams()).topMargin == 0) {
                ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                va.setDuration(500);
                va.setInterpolator(new LinearInterpolator());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams();
                        // Growing margin: at fraction 0.5 with TOP_MARGIN of 96px the margin is
                        // 48.
                        params.topMargin = (int)(value * TOP_MARGIN);
                        mScrollView.setLayoutParams(params);
                    }
                });
                va.start();
            }
        }

    }

    /**
     * Sets the same banner state as bindServiceRate, but jumps the margin straight to 0 or
     * TOP_MARGIN. Here only a ratio of 0 or below, or no industry, hides the banner.
     */
    private void bindServiceRateWithoutAnim() {
        if (mIndustryPresenter.getIndustry() == null ||
                mIndustryPresenter.getIndustry().getTrade_charge_ratio() <= 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams();
            params.topMargin = 0;
            mScrollView.setLayoutParams(params);
        } else {
            if (mIndustryPresenter.getIndustry().getTrade_charge_ratio() == (int)mIndustryPresenter.getIndustry().getTrade_charge_ratio()) {
                mServiceRateText.setText(String.format(getResources().getString(R.string.service_rate_text_int),
                        (int)mIndustryPresenter.getIndustry().getTrade_charge_ratio())
                        + getResources().getString(R.string.service_rate_text_suffix));
            } else {
                mServiceRateText.setText(String.format(getResources().getString(R.string.service_rate_text_float), mIndustryPresenter.getIndustry().getTrade_charge_ratio())
                        + getResources().getString(R.string.service_rate_text_suffix));
            }
            //显示service rate
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams();
            params.topMargin = (int)TOP_MARGIN;
            mScrollView.setLayoutParams(params);
        }
    }

    @Override
    public void bindChannel() {
        bindChannelText();
    }

    /**
     * A region name of "online" shows the fixed online label whatever the region object is.
     * Otherwise the region's info text is shown, or an empty row if no region is set.
     */
    private void bindChannelText() {
        if ("online".equals(mChannelPresenter.getRegionName())) {
            mChannelText.setText("线上服务");
        } else {
            if (mChannelPresenter.getRegion() == null) {
                mChannelText.setText("");
            } else {
                mChannelText.setText(mChannelPresenter.getRegion().getInfo());
            }
        }
    }

    @Override
    public void bindTitle() {
        mTitleText.setText(mTitlePresenter.getTitle());
    }

    @Override
    public void bindPrice() {
        mPriceText.setText(StringUtils2.formatAmount(mPricePresenter.getPrice()));
    }

    @Override
    public void bindIntro() {
        mServiceAbstractText.setText(mIntroPresenter.getText());
    }

    @Override
    public void bindTextDetail() {
        mServiceDetailText.setText(mTextDetailPresenter.getDetail());
    }

    @Override
    public void bindImageDetail(int count) {
        mServiceImageDetailText.setText(count + "张图片");
    }

    /**
     * Looks up every row view before setView runs, because setView attaches listeners to them,
     * including mServiceRate. mScrollView is found last; setView does not touch it, but the banner
     * methods need it before any data is bound.
     */
    private void initView() {
        mGalleryContainer = findViewById(R.id.gallery_container);
        mGalleryDivider = findViewById(R.id.service_gallery_divider);
        mGallery = (TextView) findViewById(R.id.service_gallery);
        mCoverContainer = findViewById(R.id.cover_container);
        mCover = (ImageView) findViewById(R.id.service_cover);
        mUploadCoverTips = findViewById(R.id.upload_image_view);
        mProgress = (UploadImageProgress) findViewById(R.id.upload_image_progress);
        mProgress.setRadius(StringUtils2.dpToPx(10.0F));
        mBadImageView = findViewById(R.id.bad_image_container);
        mVideoContainer = findViewById(R.id.video_container);
        mVideoText = (TextView) findViewById(R.id.service_video);
        mIndustryText = (TextView) findViewById(R.id.industry_text);
        mIndustryContainer = findViewById(R.id.industry_container);
        mChannelText = (TextView) findViewById(R.id.channel_text);
        mChannelContainer = findViewById(R.id.channel_container);
        mCityText = (TextView) findViewById(R.id.city_text);
        mCityContainer = findViewById(R.id.city_container);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleContainer = findViewById(R.id.title_container);
        mPriceText = (TextView) findViewById(R.id.price_text);
        mPriceContainer = findViewById(R.id.price_container);
        mServiceAbstractText = (TextView) findViewById(R.id.abstract_text);
        mServiceAbstractContainer = findViewById(R.id.abstract_container);
        mServiceDetailText = (TextView) findViewById(R.id.detail_text);
        mServiceDetailContainer = findViewById(R.id.detail_container);
        mServiceImageDetailText = (TextView) findViewById(R.id.image_detail_text);
        mServiceImageDetailContainer = findViewById(R.id.image_detail_container);
        mHonorText = (TextView) findViewById(R.id.honor_text);
        mHonorContainer = findViewById(R.id.honor_container);
        mSubmit = (TextView) findViewById(R.id.publish_service_submit);
        mUploadFailView = findViewById(R.id.upload_fail);
        // The retry action of the failed-page state fetches the service again, so a failed load in
        // edit mode can be retried from the page.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getService();
            }
        });
        mServiceRate = findViewById(R.id.service_rate);
        mServiceRateText = (TextView) findViewById(R.id.service_rate_text);
        setView();
        mAgreement = (TextView) findViewById(R.id.publish_service_agreement);
        mAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(PublishServiceActivity.this, UrlManager.PUBLISH_SERVICE_STANDARD);
            }
        });
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    public void bindImages() {
        mGallery.setText(mImagesPresenter.getTagCount() + "张图片");
    }

    @Override
    public void bindHonorImages() {
        mHonorText.setText(mHonorPresenter.getImages().size() + "张图片");
    }

    @Override
    public void bindSaveVideo() {
        mVideoText.setText("已上传");
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Routes each row tap to its item, or to goTextDetail for the text detail. The listeners read
     * the item fields when tapped, so they only require initPresenter to have run before the first
     * tap.
     */
    private void setView() {
        mGalleryContainer.setVisibility(View.VISIBLE);
        mGalleryDivider.setVisibility(View.VISIBLE);
        mGalleryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImagesPresenter.resetTags();
            }
        });
        mCoverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCoverPresenter.openAddressPicker();
            }
        });
        mIndustryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndustryPresenter.openIndustryPicker();
            }
        });
        mChannelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChannelPresenter.openRegionPicker();
            }
        });
        mVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoPresenter.openVideoPicker();
            }
        });
        mTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitlePresenter.openTitleEditor();
            }
        });
        mPriceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPricePresenter.openPriceEditor();
            }
        });
        mServiceAbstractContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntroPresenter.openTextEditor();
            }
        });
        mServiceDetailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTextDetail(mTextDetailPresenter.getDetail());
            }
        });
        mServiceImageDetailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the detail image item whether this is a publish and passes mServiceId,
                // which is -1 in publish mode.
                mImageDetailPresenter.setUploadState("op_publish".equals(mOp), mServiceId);
            }
        });
        mHonorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHonorPresenter.openImagePicker();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is disabled right after the request starts and re-enabled in both onNext
                // and onError of publishService and updateService, which blocks double taps while
                // a request is in flight.
                if (verifySubmit()) {
                    if (isPublishService()) {
                        publishService();
                        mSubmit.setClickable(false);
                    } else {
                        updateService();
                        mSubmit.setClickable(false);
                    }
                }
            }
        });
        mUploadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the upload with the same cropped file still held in company, and hides
                // the failure view until the next failure.
                uploadAvatar();
                mUploadFailView.setVisibility(View.GONE);
            }
        });
        mServiceRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the industry id directly, so this tap expects an industry to be set.
                ServiceRateActivity.start(PublishServiceActivity.this, mIndustryPresenter.getIndustry().getIndustry_id());
            }
        });
    }

    /**
     * Any mode other than "op_edit", including a null mode, counts as publishing.
     */
    private boolean isPublishService() {
        return !"op_edit".equals(mOp);
    }

    /**
     * The checks run in order and stop at the first failure, so only the first unmet field can
     * react. verifyDetail runs last and is the only check here that shows its own toasts.
     */
    private boolean verifySubmit() {
        return mCoverPresenter.isAddressValid()
                && mImagesPresenter.hasTags()
                && mIndustryPresenter.hasIndustry()
                && mChannelPresenter.hasRegion()
                && mTitlePresenter.validateTitle()
                && mPricePresenter.validatePrice()
                && mIntroPresenter.validateText()
                && verifyDetail();
    }

    /**
     * A true hasImages result blocks submit with the broken-detail-image toast. After that, if
     * detail images exist, submit passes only when isUploading is true, and this method shows no
     * toast. If there are no detail images, the text detail must be valid instead. So either
     * images or text can satisfy the detail requirement.
     */
    private boolean verifyDetail() {
        if (mImageDetailPresenter.hasImages()) {
            UiUtils.showToast(this, "图片详情存在损坏图片");
            return false;
        }
        if (mImageDetailPresenter.hasValue()) {
            if (!mImageDetailPresenter.isUploading()) {
                return false;
            }
        } else {
            if (!mTextDetailPresenter.isDetailValid()) {
                UiUtils.showToast(this, R.string.publish_service_complete_tips);
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the text detail editor with the current text and sends the result back under
     * REQUEST_CODE_SERVICE_DETAIL_TEXT. In edit mode the service id is added so the editor gets a
     * flag telling it this is not a new service, plus the id.
     */
    public void goTextDetail(String text) {
        Intent intent = new Intent(this, PublishServiceDetailActivity.class);
        intent.putExtra("detail", text);
        if ("op_publish".equals(mOp)) {
            intent.putExtra("from_publish_service", true);
        } else {
            intent.putExtra("from_publish_service", false);
            intent.putExtra("service_id", mServiceId);
        }
        startActivityForResult(intent, REQUEST_CODE_SERVICE_DETAIL_TEXT);
    }

    /**
     * The order matters. initPresenter reads the mode and creates every item. getIntentData uses
     * mImagesPresenter. setTitle and initView depend on mOp. Only after that are the pickers
     * prepared and data loaded.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_publish_service);
        initPresenter();
        getIntentData();
        setTitle();
        initView();
        mImagesPresenter.openTagPicker();
        mImageDetailPresenter.openGalleryPicker();
        if ("op_edit".equals(mOp)) {
            getService();
        } else {
            // Publish mode restores the saved draft into the items. Only the gallery row is
            // refreshed right here; the other rows change when this view's bind methods are
            // called.
            readFromLocal();
            // Images handed in by the edit-images screen are counted on the gallery row too.
            if (mImagesPresenter.getTagCount() > 0) {
                bindImages();
            }
        }
    }

    /**
     * Runs after initPresenter, which already treated a null mode as publishing, so defaulting mOp
     * here keeps both views of the mode the same. Gallery images from the intent are loaded only
     * in publish mode; edit mode reads the service id instead.
     */
    private void getIntentData() {
        if (StringUtils2.isEmpty(mOp)) {
            mOp = "op_publish";
        }
        if ("op_publish".equals(mOp)) {
            mImagesPresenter.loadFromIntent(getIntent());
        } else {
            mServiceId = getIntent().getIntExtra("service_id", -1);
        }
        mIsBack = getIntent().getBooleanExtra(INTENT_KEY_IS_BACK, false);
    }

    /**
     * The toolbar back icon goes through onBackPressed, so it shows the same draft dialog as the
     * system back key.
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if ("op_publish".equals(mOp)) {
            setLeftText(R.string.publish_service);
        } else {
            setLeftText(R.string.edit_service);
        }
        setContentBackgroundColor(0xFFF7F4F8);
    }

    /**
     * Reads the mode straight from the intent and gives every item this activity plus the publish
     * flag. It must run before any other method that uses an item.
     */
    private void initPresenter() {
        mOp = getIntent().getStringExtra("publish_service_op");
        boolean publishService = !"op_edit".equals(mOp);
        mCoverPresenter = new CoverFieldPresenter(this, publishService);
        mImagesPresenter = new ServiceImagePresenter(this, publishService);
        mImageDetailPresenter = new ServiceDetailImagePresenter(this, publishService);
        mTextDetailPresenter = new PublishDetailItem(this, publishService);
        mVideoPresenter = new PublishVideoItem(this, publishService);
        mPricePresenter = new PublishPriceItem(this, publishService);
        mChannelPresenter = new ChannelFieldPresenter(this, publishService);
        mTitlePresenter = new PublishTitleItem(this, publishService);
        mIntroPresenter = new ServiceIntroPresenter(this, publishService);
        mIndustryPresenter = new ServiceIndustryPresenter(this, publishService);
        mHonorPresenter = new HonorFieldPresenter(this, publishService);
    }

    /**
     * In publish mode with any entered data, the user chooses between saving a draft or discarding
     * it, and both choices finish the screen. Otherwise the screen closes and the items are
     * cleared; the draft preference keys are blanked only in publish mode, as clearLocal shows.
     */
    @Override
    public void onBackPressed() {
        if (isPublishService() && hasData()) {
            final SaveDraftDialog dialog = new SaveDraftDialog(this);
            dialog.setSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setNotSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearLocal();
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
            clearLocal();
        }
    }

    /**
     * Plays the exit animation that matches the enter animation used by start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.verify_guide_none_anim, R.anim.verify_guide_out_anim);
    }

    /**
     * Calls the gallery and detail image items before super.onDestroy, while the activity's state
     * is still intact.
     */
    @Override
    protected void onDestroy() {
        mImagesPresenter.clearTags();
        mImageDetailPresenter.uploadImages();
        super.onDestroy();
    }

    /**
     * True as soon as any one item has a value; the checks stop at the first true.
     */
    private boolean hasData() {
        return mCoverPresenter.hasValue()
                || mChannelPresenter.hasValue()
                || mIndustryPresenter.hasValue()
                || mTitlePresenter.hasValue()
                || mPricePresenter.hasValue()
                || mIntroPresenter.hasValue()
                || mImageDetailPresenter.hasValue()
                || mTextDetailPresenter.hasValue()
                || mImagesPresenter.hasValue()
                || mVideoPresenter.hasValue()
                || mHonorPresenter.hasValue();
    }

    /**
     * The branches are tested in order and only the first match runs. A 6709 result that carries
     * an intent but is not RESULT_OK matches no branch and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent == null) {
            // A null intent resets only the pending selection for 6709, detail images and gallery
            // images. Only the 6709 crop result also checks the result code; otherwise dispatch
            // depends only on the request code and whether an intent came back.
            if (requestCode == 6709) {
                // Drops the pending crop source so a cancelled crop leaves nothing to promote
                // later.
                mCoverPresenter.setAddress("");
            } else if (requestCode == REQUEST_CODE_SERVICE_DETAIL_IMAGE) {
                mImageDetailPresenter.clearImages();
            } else if (requestCode == REQUEST_ADD_IMAGES) {
                mImagesPresenter.clearSelection();
            }
        } else if (requestCode == REQUEST_CODE_COVER) {
            // 选择自定义封面, 保存选择结果
            mCoverPresenter.loadFromIntent(intent);
        } else if (requestCode == 6709 && resultCode == RESULT_OK) {
            // 自定义封面区域截取结果, 保存截取结果
            mCoverPresenter.setCompany(mCoverPresenter.getAddress());
            // The crop source becomes the cropped file path in company, and address is emptied so
            // the same source is not used twice. The file is shown as a 76dp centre-cropped square
            // before uploading.
            mCoverPresenter.setAddress("");
            // 显示截取的自定义封面
            Picasso.with(this).load(new File(mCoverPresenter.getCompany())).centerCrop().resize(StringUtils2.dpToPx(76.0F), StringUtils2.dpToPx(76.0F)).into(mCover);
            // 开始上传自定义封面
            uploadAvatar();
        } else if (requestCode == REQUEST_CODE_INDUSTRY) {
            // 行业选择, 保存选择结果
            mIndustryPresenter.loadFromIntent(intent);
            // 显示行业选择结果
            mIndustryText.setText(mIndustryPresenter.getIndustry().getName());
            // Unlike the snap used when loading data, a user's pick animates the banner in or out.
            bindServiceRate();
        } else if (requestCode == REQUEST_CODE_CHANNEL) {
            // 地区选择, 保存选择结果
            mChannelPresenter.loadFromIntent(intent);
            // 显示地区选择结果
            bindChannelText();
        } else if (requestCode == REQUEST_CODE_SERVICE_TITLE) {
            // 服务名称选择, 解析选择结果
            mTitlePresenter.loadFromIntent(intent);
            mTitleText.setText(mTitlePresenter.getTitle());
        } else if (requestCode == REQUEST_CODE_SERVICE_PRICE) {
            // 价格选择, 解析选择结果
            mPricePresenter.loadFromIntent(intent);
            // formatAmount renders the price value for display in the price row.
            String cent = StringUtils2.formatAmount(mPricePresenter.getPrice());
            mPriceText.setText(cent);
        } else if (requestCode == REQUEST_CODE_SERVICE_ABSTRACT) {
            // 简介选择, 解析选择结果
            mIntroPresenter.loadFromIntent(intent);
            mServiceAbstractText.setText(mIntroPresenter.getText());
        } else if (requestCode == REQUEST_CODE_SERVICE_DETAIL_TEXT) {
            // 详情选择, 解析选择结果
            mTextDetailPresenter.loadFromIntent(intent);
            mServiceDetailText.setText(mTextDetailPresenter.getDetail());
        } else if (REQUEST_ADD_IMAGES == requestCode) {
            // 图片选择, 解析选择
            mImagesPresenter.loadFromIntent(intent);
            // 显示选择结果
            if (mImagesPresenter.getTagCount() != 0) {
                // Zero images blank the row instead of showing "0张图片"; the detail, video and honor
                // branches below follow the same rule.
                mGallery.setText(mImagesPresenter.getTagCount() + "张图片");
            } else {
                mGallery.setText("");
            }
        } else if (REQUEST_CODE_SERVICE_DETAIL_IMAGE == requestCode) {
            // 图文选择, 解析选择结果
            mImageDetailPresenter.loadFromIntent(intent);
            // 显示选择结果
            if (!ListUtils.isEmpty(mImageDetailPresenter.getServiceImages())) {
                mServiceImageDetailText.setText(mImageDetailPresenter.getServiceImages().size() + "张图片");
            } else {
                mServiceImageDetailText.setText("");
            }
        } else if (REQUEST_ADD_VIDEO == requestCode) {
            mVideoPresenter.loadFromIntent(intent);
            if (!StringUtils2.isEmpty(mVideoPresenter.getVideoId())) {
                mVideoText.setText("已上传");
            } else {
                mVideoText.setText("");
            }
        } else if (REQUEST_ADD_HONOR == requestCode) {
            mHonorPresenter.loadFromIntent(intent);
            if (!ListUtils.isEmpty(mHonorPresenter.getImages())) {
                mHonorText.setText(mHonorPresenter.getImages().size() + "张图片");
            } else {
                mHonorText.setText("");
            }
        }

    }

    /**
     * Uploads the cropped cover in company and resets the cover UI to show a progress ring at 0.
     * The object key has the form upload/srv/<userId>/<seconds>/<generated key>, e.g. at 12345678
     * ms the seconds part is 12345. contact is emptied before the upload and set to the key only
     * on success, so a publish during upload or after a failure sends an empty cover.
     */
    @Override
    public void uploadAvatar() {
        mCover.setVisibility(View.VISIBLE);
        mBadImageView.setVisibility(View.GONE);
        mUploadCoverTips.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setSwipeRotation(0);
        String path = mCoverPresenter.getCompany();
        String objectKey = "upload/srv/" + UserManager.getInstance().getUserId() + "/" +
                System.currentTimeMillis() / 1000 + "/" + OssManager.getInstance().generateObjectKey();
        // The file is decoded through decodeSampledFile with 1440, then turned by the EXIF
        // rotation if that is non-zero, before JPEG encoding.
        Bitmap bitmap = ImageUtil.decodeSampledFile(path, 1440);
        int rotate = ImageUtil.readExifRotation(path);
        if (rotate != 0) {
            bitmap = ImageUtil.rotate(bitmap, rotate);
        }
        byte[] bytes = ImageUtil.toJpegBytes(bitmap);
        // Recycled once the JPEG bytes exist; the bitmap must not be used after this.
        bitmap.recycle();
        mCoverPresenter.setContact("");
        OssManager.getInstance().uploadBytes(false, bytes, objectKey, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress in degrees: 256 of 1024 bytes gives 0.25 * 360 = 90.
                        mProgress.setSwipeRotation((int) (1.0f * currentSize / totalSize * 360.0f));
                    }
                });
            }
        }, new OssManager.UploadCallback() {
            @Override
            public void onFailure2() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUploadFailView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSuccess2(String objectKey) {
                // Stores the key before hiding the ring on the UI thread, so submit can use the
                // cover once the ring is gone.
                mCoverPresenter.setContact(objectKey);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                    }
                });
            }
        },null);
    }

    /**
     * Shows the cover from one of three sources, tried in order. A local file is used while no
     * valid uploaded key exists. Otherwise a remote url is used, either as a public URL when a
     * public bucket is configured or as a presigned URL. If neither applies but contact is valid,
     * the broken image view is shown.
     */
    @Override
    public void bindSaveCover(String localUrl, final String url) {
        if (!StringUtils2.isEmpty(localUrl) && !mCoverPresenter.isContactValid()) {
            mCover.setVisibility(View.VISIBLE);
            mBadImageView.setVisibility(View.GONE);
            Picasso.with(this).load(new File(localUrl)).centerCrop().resize(StringUtils2.dpToPx(76.0F),
                    StringUtils2.dpToPx(76.0F)).into(mCover);
        } else if (!StringUtils2.isEmpty(url)) {
            mBadImageView.setVisibility(View.GONE);
            if (OssManager.getInstance().getInitInfo() != null &&
                    !StringUtils2.isEmpty(OssManager.getInstance().getInitInfo().getPublic_bucket())) {
                mCover.setVisibility(View.VISIBLE);
                Picasso.with(this).load(OssManager.getInstance().toPublicUrl(url)).into(mCover);
            } else {
                // 私有 bucket: 在后台线程生成地址, 回到主线程加载
                rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                    @Override
                    public void call(rx.Subscriber<? super String> subscriber) {
                        // Presigning runs on the IO scheduler, and the image is loaded in onNext
                        // on the main thread.
                        subscriber.onNext(OssManager.getInstance().presignPublicUrl(url));
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String data) {
                        mCover.setVisibility(View.VISIBLE);
                        Picasso.with(PublishServiceActivity.this).load(data).into(mCover);
                    }
                });
            }
        } else if (mCoverPresenter.isContactValid()) {
            mBadImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the fields in the argument order the API call expects; the industry id is read without
     * a null check, which verifySubmit's hasIndustry guards. On success it shows a toast, either
     * finishes or opens the home tab depending on mIsBack, then wipes the draft through
     * clearLocal. When the home tab is opened, this activity is not finished here.
     */
    private void publishService() {
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().publishServiceV2(
                mChannelPresenter.getRegionName(),
                mTextDetailPresenter.getDetail(),
                mImageDetailPresenter.getGalleryTitle(),
                mImagesPresenter.getTagText(),
                mPricePresenter.getPrice(),
                mChannelPresenter.getRegionId(),
                mIntroPresenter.getText(),
                mCoverPresenter.getContact(),
                mTitlePresenter.getTitle(),
                mIndustryPresenter.getIndustry().getIndustry_id(),
                mVideoPresenter.getVideoId(),
                mVideoPresenter.getCoverUrl())
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult baseResult) {
                        super.onNext(baseResult);
                        mSubmit.setClickable(true);
                        LoadingManager.getInstance().dismiss(PublishServiceActivity.this);
                        UiUtils.showToastWithDuration(PublishServiceActivity.this, R.string.publish_service_success, Toast.LENGTH_SHORT);
                        if (mIsBack) {
                            finish();
                        } else {
                            Intent intent = new Intent(PublishServiceActivity.this, HomeActivity.class);
                            intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
                            startActivity(intent);
                        }
                        clearLocal();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mSubmit.setClickable(true);
                        LoadingManager.getInstance().dismiss(PublishServiceActivity.this);
                    }
                });
    }

    /**
     * Builds a transparent dialog from the publish tips layout; dismissing it opens the home tab.
     */
    private Dialog createPublishSuccessDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialod_publish_service_tips);
        UiUtils.setupTransparentDialog(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(PublishServiceActivity.this, HomeActivity.class);
                intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
                startActivity(intent);
            }
        });
        return dialog;
    }

    /**
     * Clears every item. In publish mode it also blanks the two shared preference keys used for
     * the publish draft's detail text and detail image list; edit mode uses id-suffixed keys,
     * cleared by clearEditServiceDetail.
     */
    private void clearLocal() {
        mCoverPresenter.clear();
        mChannelPresenter.clear();
        mTitlePresenter.clear();
        mPricePresenter.clear();
        mIntroPresenter.clear();
        mIndustryPresenter.clear();
        mImageDetailPresenter.clear();
        mTextDetailPresenter.clear();
        mImagesPresenter.clear();
        mVideoPresenter.clear();
        mHonorPresenter.clear();
        if (isPublishService()) {
            PreferencesFactory
                    .createDefaultPreferences()
                    .edit()
                    .putString("publish_service_detail", "")
                    .putString("service_detail_image_list", "")
                    .apply();
        }
    }

    /**
     * Saves each item's draft, in the same item order used by clearLocal and readFromLocal.
     */
    private void save() {
        mCoverPresenter.save();
        mChannelPresenter.save();
        mTitlePresenter.save();
        mPricePresenter.save();
        mIntroPresenter.save();
        mIndustryPresenter.save();
        mImageDetailPresenter.save();
        mTextDetailPresenter.save();
        mImagesPresenter.save();
        mVideoPresenter.save();
        mHonorPresenter.save();
    }

    private void readFromLocal() {
        mCoverPresenter.restore();
        mChannelPresenter.restore();
        mTitlePresenter.restore();
        mPricePresenter.restore();
        mIntroPresenter.restore();
        mIndustryPresenter.restore();
        mImageDetailPresenter.restore();
        mTextDetailPresenter.restore();
        mImagesPresenter.restore();
        mVideoPresenter.restore();
        mHonorPresenter.restore();
    }

    /**
     * Shows the page loading state. On success it stores the service, loads every field and shows
     * the page; on error it shows the failure state, whose retry calls this method again.
     */
    private void getService() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getMyServiceInfoV2(mServiceId)
                .subscribe(new LifecycleSubscriber<BaseResult<MyServiceInfo>>(this) {
                    @Override
                    public void onNext(BaseResult<MyServiceInfo> myServiceInfoBaseResult) {
                        super.onNext(myServiceInfoBaseResult);
                        mService = myServiceInfoBaseResult.getData();
                        initFieldsIfEditService();
                        showPageSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        showPageFail();
                    }
                });
    }


    /**
     * Loads every item from mService before bindData, which reads the items back. The mode check
     * keeps this to edit mode.
     */
    private void initFieldsIfEditService() {
        if ("op_edit".equals(mOp)) {
            mCoverPresenter.loadFromService(mService);
            mIndustryPresenter.loadFromService(mService);
            mTitlePresenter.loadFromService(mService);
            mPricePresenter.loadFromService(mService);
            mIntroPresenter.loadFromService(mService);
            mTextDetailPresenter.loadFromService(mService);
            mImageDetailPresenter.loadFromService(mService);
            mImagesPresenter.loadFromService(mService);
            mChannelPresenter.loadFromService(mService);
            mVideoPresenter.loadFromService(mService);
            mHonorPresenter.loadFromService(mService);
            bindData();
        }
    }

    /**
     * Sends the same values as publishService as a JSON object, plus service_id. On success the
     * toast uses the application context so it stays on screen after finish. The edited service
     * goes back to the caller under "service", and the per-service draft keys are blanked.
     */
    private void updateService() {
        LoadingManager.getInstance().show(this);
        JsonObject params = new JsonObject();
        params.addProperty("service_id", mServiceId);
        params.addProperty("channel", mChannelPresenter.getRegionName());
        params.addProperty("content", mTextDetailPresenter.getDetail());
        params.addProperty("image_content", mImageDetailPresenter.getGalleryTitle());
        params.addProperty("gallery", mImagesPresenter.getTagText());
        params.addProperty("price", mPricePresenter.getPrice());
        params.addProperty("region_id", mChannelPresenter.getRegionId());
        params.addProperty("slogan", mIntroPresenter.getText());
        params.addProperty("thumb", mCoverPresenter.getContact());
        params.addProperty("title", mTitlePresenter.getTitle());
        params.addProperty("industry_id", mIndustryPresenter.getIndustry().getIndustry_id());
        params.addProperty("video_id", mVideoPresenter.getVideoId());
        params.addProperty("video_thumb", mVideoPresenter.getCoverUrl());
        HttpManager.getInstance().getApiManagerProxy().updateService2(params)
                .subscribe(new LifecycleSubscriber<BaseResult<ServiceUpshelfableWrapper>>(this) {
                    @Override
                    public void onNext(BaseResult<ServiceUpshelfableWrapper> baseResult) {
                        super.onNext(baseResult);
                        mSubmit.setClickable(true);
                        LoadingManager.getInstance().dismiss(PublishServiceActivity.this);
                        UiUtils.showToast(EvroLio.application, R.string.edit_service_success);
                        Intent intent = new Intent();
                        intent.putExtra("service", buildEditedService(baseResult.getData().isUpshelf_able()));
                        // Result code 0 is the value of RESULT_CANCELED, so the caller gets its
                        // data from the "service" extra rather than from a RESULT_OK code.
                        setResult(0, intent);
                        clearEditServiceDetail();
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mSubmit.setClickable(true);
                        LoadingManager.getInstance().dismiss(PublishServiceActivity.this);
                    }
                });
    }

    /**
     * Edit mode only; blanks the keys suffixed with the service id, e.g. service 17 uses
     * "publish_service_detail_17" and "service_detail_image_list_17".
     */
    private void clearEditServiceDetail() {
        if (!isPublishService()) {
            PreferencesFactory
                    .createDefaultPreferences()
                    .edit()
                    .putString("publish_service_detail_" + mServiceId, "")
                    .putString("service_detail_image_list_" + mServiceId, "")
                    .apply();
        }
    }

    /**
     * Compares the form with the fetched service and returns true at the first difference. Since
     * && binds tighter than ||, the region id comparison only happens when the channel is
     * "offline". Prices within 0.0000003 count as equal. The cover is compared by object key,
     * derived from the server thumb URL. A true result from validateImages or selectTags also
     * counts as a change.
     */
    private boolean hasChangedService() {
        if (mService == null) {
            return false;
        }

        if (!mChannelPresenter.getRegionName().equals(mService.getChannel()) ||
                "offline".equals(mChannelPresenter.getRegionName()) &&
                        mChannelPresenter.getRegion().getRegion_id() != mService.getRegion().getRegion_id() ||
                !mTextDetailPresenter.getDetail().equals(mService.getContent()) ||
                !mTitlePresenter.getTitle().equals(mService.getTitle()) ||
                Math.abs(mPricePresenter.getPrice() - mService.getPrice()) > 0.0000003 ||
                !mIntroPresenter.getText().equals(mService.getSlogan()) ||
                !mCoverPresenter.getContact().equals(OssManager.getInstance().toObjectKey(mService.getThumb())) ||
                mImageDetailPresenter.validateImages(mService.getImage_content()) ||
                mImagesPresenter.selectTags(mService.getGallery())) {
            return true;
        }

        return false;
    }

    /**
     * Builds the summary returned to the caller. When the cover's object key differs from the
     * server thumb's key, the thumb is the local cropped path in company; otherwise the server
     * thumb is kept. "notIllegal" is set only when the server reports the service can be put on
     * the shelf.
     */
    private Service buildEditedService(boolean upshelfAble) {
        Service service = new Service();
        service.setService_id(mServiceId);
        service.setTitle(mTitlePresenter.getTitle());
        service.setSlogan(mIntroPresenter.getText());
        if(upshelfAble)
            service.setIllegal("notIllegal");
        if(!mCoverPresenter.getContact().equals(OssManager.getInstance().toObjectKey(mService.getThumb()))) {
            service.setThumb(mCoverPresenter.getCompany());
        } else {
            service.setThumb(mService.getThumb());
        }
        service.setPrice(mPricePresenter.getPrice());
        return service;
    }

    /**
     * Opens the screen in edit mode for one service, with the result going back to the fragment.
     * No is_back extra is sent, so mIsBack is false.
     */
    public static void startForResult(android.support.v4.app.Fragment fragment, int serviceId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PublishServiceActivity.class);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("publish_service_op", "op_edit");
        fragment.startActivityForResult(intent, requestCode);
    }

}
