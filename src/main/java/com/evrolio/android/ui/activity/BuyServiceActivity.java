/*
 * Shows a checkout form for buying one service and submits it as an order. getIntentData reads the
 * service and starting quantity, initView wires the fields and prefills name and mobile from
 * UserManager, and bindData fills the service and seller views and attaches the button handlers.
 * onCreate must run getIntentData first because initView and bindData both read mService. The plus
 * and minus buttons keep the count between 1 and 99 and refuse any increase that would push the
 * total above 99999.99. Submit checks the form, calls the checkoutOrder API and, on success, posts
 * a CheckoutOrderEvent and opens PaymentActivity.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.order.CheckoutOrderEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.PayResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.listener.EditScrollTouchListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.ClearButtonFocusBinder;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class BuyServiceActivity extends BaseTitleActivity {
    private static final int MAX_NAME_LENGTH = 50;
    private static final int MAX_NUMBER_LENGTH = 20;
    private static final int MAX_NOTE_LENGTH = 500;

    /**
     * Text paint at 15dp, created in initView and handed to the note field's
     * EditScrollTouchListener.
     */
    private TextPaint mTextPaint;
    private ImageView mServiceThumb;
    private TextView mServiceTitle;
    private TextView mPrice;
    private TextView mCount;
    private ImageView mCountPlus;
    private ImageView mCountMinus;
    private TextView mPriceSum;
    private TextView mPriceSum2;
    private TextView mPriceSumBuyCount;

    private EditText mSellerMobile;
    private EditText mSellerName;
    private TextView mSellerMobileHint;
    private TextView mSellerNameHint;

    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mSubmit;
    private EditText mNote;
    private Service mService;
    /**
     * Starts at 1 but is replaced by the intent extra in getIntentData; the plus and minus
     * handlers then keep it within MIN_BUY_COUNT..MAX_BUY_COUNT.
     */
    private int mBuyCount = 1;
    private ClearButtonFocusBinder mSellerMobileSetter;
    private ClearButtonFocusBinder mSellerNameSetter;
    /**
     * Holds the last successful checkout result; its order number is passed to PaymentActivity.
     */
    private PayResult mPayResult;
    private LinearLayout mLinearLayout;
    private ImageView mSellerMobileClear;
    private ImageView mSellerNameClear;

    private static final int MIN_BUY_COUNT = 1;
    private static final int MAX_BUY_COUNT = 99;
    /**
     * Toast throttle flags: while one is true, further plus taps past that limit show no new
     * toast, and each is reset 3 seconds after being set.
     */
    private boolean hasShowBuyTooMuch = false;
    private boolean hasShowBuySumTooMuch = false;

    /**
     * Passes the service as a Parcelable extra and the chosen count under keys owned by
     * ServiceDetailActivity, which getIntentData reads back under the same keys.
     */
    public static void startForResult(Activity activity, Service mService, int buyCount, int requestCode) {
        Intent intent = new Intent(activity, BuyServiceActivity.class);
        intent.putExtra(ServiceDetailActivity.INTENT_KEY_SERVICE, mService);
        intent.putExtra(ServiceDetailActivity.INTENT_KEY_SERVICE_BUY_COUNT, buyCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_service);
        getIntentData();
        setTitle();
        initView();
        bindData();
    }

    /**
     * Sends the contact name, mobile, note, current count, order type "service", service id and
     * user token to the checkout API. The submit button, disabled by the click handler just before
     * this call, is re-enabled in both onNext and onError so the user can retry.
     */
    private void checkoutOrder() {
        HttpManager.getInstance().getApiManagerProxy()
                .checkoutOrder(null, mSellerName.getEditableText().toString(), null, mSellerMobile.getEditableText().toString(), mNote.getEditableText().toString(),
                        mBuyCount, "service", mService.getService_id(), UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<PayResult>>(this) {
                    @Override
                    public void onNext(BaseResult<PayResult> payResultBaseResult) {
                        super.onNext(payResultBaseResult);
                        mSubmit.setClickable(true);
                        // Only a non-null result whose isType() is true moves on to payment; any
                        // other result just leaves the re-enabled button.
                        if (payResultBaseResult != null && payResultBaseResult.isType()) {
                            mPayResult = payResultBaseResult.getData();
                            org.greenrobot.eventbus.EventBus.getDefault().post(new CheckoutOrderEvent());
                            // The amount passed is unit price times count, e.g. 120.5 x 3 = 361.5,
                            // the same value both total views show.
                            PaymentActivity.start(BuyServiceActivity.this, mPayResult.getOrder_no(), OrderDetailActivity.BACK_TYPE_SERVICE_DETAIL, mService.getService_id(), mService.getPrice() * mBuyCount, false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mSubmit.setClickable(true);
                    }
                });
    }

    private void bindData() {
        // Appends an OSS image suffix to the thumbnail URL; the placeholder shows until the image
        // loads.
        Picasso.with(this).load(mService.getThumb() + OssImageUrls.buyServiceThumbnail())
                .placeholder(R.drawable.small_default_image).into(mServiceThumb);
        mServiceTitle.setText(mService.getTitle());
        String sellerName = String.format(getResources().getString(R.string.buy_service_seller_name), mService.getShop().getShopname());
        if (!StringUtils2.isEmpty(mService.getShop().getPosition())) {
            sellerName += " (" + mService.getShop().getPosition() + ")";
        }
        setPriceText();
        mCount.setText(String.valueOf(mBuyCount));
        setViewOnClickListener();
        // Disables the minus button at once when the intent count is already at the minimum.
        adjustCountIcon(mBuyCount);
        Picasso.with(this).load(mService.getShop().getFace() + OssImageUrls.buyOrderSellerFace())
                .placeholder(R.drawable.user_default_avatar)
                .into(mUserAvatar);
        mUserName.setText(mService.getShop().getShopname());
    }

    /**
     * Only toggles the minus button's clickability; the plus button stays clickable and enforces
     * its limits in its own handler. The parameter shadows the field of the same name.
     */
    private void adjustCountIcon(int mBuyCount) {
        if (mBuyCount <= MIN_BUY_COUNT) {
            mCountMinus.setClickable(false);
        } else {
            mCountMinus.setClickable(true);
        }
    }

    private void setViewOnClickListener() {
        mCountPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 99 a tap changes nothing and only shows a toast, at most once per 3 seconds
                // through hasShowBuyTooMuch.
                if (mBuyCount >= MAX_BUY_COUNT) {
                    if (!hasShowBuyTooMuch) {
                        UiUtils.showToast(BuyServiceActivity.this, "数量超过范围~");
                        hasShowBuyTooMuch = true;
                        // Posting on the view runs the reset on the main thread after 3000 ms.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hasShowBuyTooMuch = false;
                            }
                        }, 3000);
                    }
                } else if (99999.99 < (mBuyCount + 1) * mService.getPrice()) {
                    if (!hasShowBuySumTooMuch) {
                        UiUtils.showToast(BuyServiceActivity.this, "订单金额超过限制");
                        hasShowBuySumTooMuch = true;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hasShowBuySumTooMuch = false;
                            }
                        }, 3000);
                    }
                } else {
                    // Count label and both totals are refreshed, then the minus button is
                    // re-enabled since the count is now above 1.
                    mBuyCount++;
                    mCount.setText(String.valueOf(mBuyCount));
                    setPriceSumText();
                    setPriceSum2Text();
                    adjustCountIcon(mBuyCount);
                }

            }
        });
        mCountMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adjustCountIcon already disables this button at MIN_BUY_COUNT.
                if (mBuyCount > MIN_BUY_COUNT) {
                    mBuyCount--;
                    mCount.setText(String.valueOf(mBuyCount));
                    setPriceSumText();
                    setPriceSum2Text();
                    adjustCountIcon(mBuyCount);
                }
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the request stops a second tap from sending a
                // duplicate order; checkoutOrder's callbacks re-enable it.
                if (verifySubmit()) {
                    mSubmit.setClickable(false);
                    checkoutOrder();
                }
            }
        });
    }

    /**
     * Checks name, then mobile, then note, and toasts only the first empty one, so a form missing
     * all three reports just the name. Length is capped while typing by the LengthLimitWatcher
     * instances, not here.
     */
    private boolean verifySubmit() {
        boolean isVerified = false;
        if (StringUtils2.isEmpty(mSellerName.getEditableText().toString())) {
            UiUtils.showToast(this, R.string.please_write_contact);
        } else if (StringUtils2.isEmpty(mSellerMobile.getEditableText().toString())) {
            UiUtils.showToast(this, R.string.please_write_phone);
        } else if (StringUtils2.isEmpty(mNote.getEditableText().toString())) {
            UiUtils.showToast(this, R.string.please_write_your_needs);
        } else {
            isVerified = true;
        }
        return isVerified;
    }

    /**
     * Formats unit price times count into the price_sum string and sets only its first character
     * (index 0 to 1) to 10dp.
     */
    private void setPriceSumText() {
        String priceSum = String.format(getResources().getString(R.string.price_sum), mService.getPrice() * mBuyCount);
        SpannableString spannableString = new SpannableString(priceSum);
        spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(10.0F)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPriceSum.setText(spannableString);
    }

    /**
     * Same total as setPriceSumText but for the second total view, plus the count label; every
     * place that changes the count calls both, so the two totals stay equal.
     */
    private void setPriceSum2Text() {
        String priceSum = String.format(getResources().getString(R.string.price_sum), mService.getPrice() * mBuyCount);
        SpannableString spannableString = new SpannableString(priceSum);
        spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(10.0F)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPriceSum2.setText(spannableString);
        mPriceSumBuyCount.setText(String.format(getResources().getString(R.string.price_sum_buy_count), mBuyCount));
    }


    /**
     * Unit price rather than total, with the same 10dp first character; set once from bindData
     * since it does not depend on the count.
     */
    private void setPriceText() {
        String price = String.format(getResources().getString(R.string.order_price), mService.getPrice());
        SpannableString spannableString = new SpannableString(price);
        spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(10.0F)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPrice.setText(spannableString);
    }

    private void initView() {
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(StringUtils2.dpToPx(15.0F));
        mServiceThumb = (ImageView) findViewById(R.id.service_thumbnail);
        mServiceTitle = (TextView) findViewById(R.id.service_title);
        mPrice = (TextView) findViewById(R.id.price);
        mCount = (TextView) findViewById(R.id.service_count);
        mCountPlus = (ImageView) findViewById(R.id.service_count_plus);
        mCountMinus = (ImageView) findViewById(R.id.service_count_minus);
        mPriceSum = (TextView) findViewById(R.id.price_sum);
        mPriceSum2 = (TextView) findViewById(R.id.price_sum2);
        mPriceSumBuyCount = (TextView) findViewById(R.id.price_sum_service_count);
        // These run before bindData, with the count from the intent, so the totals are right on
        // first display.
        setPriceSumText();
        setPriceSum2Text();
        mSubmit = (TextView) findViewById(R.id.buy_service_submit);
        mSellerMobile = (EditText) findViewById(R.id.seller_mobile);
        // Hides the overlay hint whenever the field holds text; it also fires for the prefilled
        // value set below, by which point mSellerMobileHint has been assigned.
        mSellerMobile.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    mSellerMobileHint.setVisibility(View.GONE);
                } else {
                    mSellerMobileHint.setVisibility(View.VISIBLE);
                }
            }
        });
        mSellerMobileHint = (TextView) findViewById(R.id.seller_mobile_hint);
        mSellerMobileClear = (ImageView) findViewById(R.id.seller_mobile_clear);
        // Ties the clear icon to the mobile field, passing VISIBLE and INVISIBLE as its two
        // states.
        mSellerMobileSetter = new ClearButtonFocusBinder(mSellerMobile, mSellerMobileClear, View.VISIBLE, View.INVISIBLE);
        mSellerName = (EditText) findViewById(R.id.seller_name);
        mSellerName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    mSellerNameHint.setVisibility(View.GONE);
                } else {
                    mSellerNameHint.setVisibility(View.VISIBLE);
                }
            }
        });
        mSellerNameHint = (TextView) findViewById(R.id.seller_name_hint);
        mSellerNameClear = (ImageView) findViewById(R.id.seller_name_clear);
        mSellerNameSetter = new ClearButtonFocusBinder(mSellerName, mSellerNameClear, View.VISIBLE, View.INVISIBLE);
        // Prefills the contact fields from the signed-in user, leaving each blank when empty, and
        // puts the cursor at the end.
        String mobile = UserManager.getInstance().getMobile();
        String contact = UserManager.getInstance().getNickname();
        if (!StringUtils2.isEmpty(mobile)) {
            mSellerMobile.setText(mobile);
            mSellerMobile.setSelection(mobile.length());
        }
        if (!StringUtils2.isEmpty(contact)) {
            mSellerName.setText(contact);
            mSellerName.setSelection(contact.length());
        }
        mNote = (EditText) findViewById(R.id.buy_note);
        // Caps name, mobile and note at 50, 20 and 500 characters as the user types.
        mSellerName.addTextChangedListener(LengthLimitWatcher.create(MAX_NAME_LENGTH));
        mSellerMobile.addTextChangedListener(LengthLimitWatcher.create(MAX_NUMBER_LENGTH));
        mNote.addTextChangedListener(LengthLimitWatcher.create(MAX_NOTE_LENGTH));

        mLinearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        // heightDifference is the root height minus the visible frame minus the status bar,
        // roughly the keyboard height. Below 100dp the keyboard counts as hidden, the value is
        // saved and the layout height becomes screenHeight - top - heightDifference, e.g. 1920 -
        // 300 - 0 = 1620. With the keyboard shown, the layout shrinks above it only when the note
        // has focus; otherwise it keeps the height from the last hidden-keyboard reading.
        mLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so no height is taken from it until one reading with the keyboard
            // hidden has been seen.
            private int lastKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Activity activity = UiUtils.findActivity(mLinearLayout);
                // Returns early when no activity is found, since the status-bar height needs one.
                if (activity == null) {
                    return;
                }

                Rect r = new Rect();
                mLinearLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mLinearLayout.getRootView().getHeight();
                // r.bottom是状态栏+可见区域的高度
                int heightDifference = screenHeight - (r.bottom - r.top) - StringUtils2.getStatusBarHeight(activity);
                int top = UiUtils.getTopInWindow(mLinearLayout);
                // 如果heightDifference大于100，说明键盘弹出了
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
                if (heightDifference < StringUtils2.dpToPx(100.0F)) {
                    lastKeyboardHeight = heightDifference;
                    // Comparing first skips setLayoutParams when the height is unchanged, which
                    // would otherwise request another layout and fire this listener again.
                    if (params.height != screenHeight - top - heightDifference) {
                        params.height = screenHeight - top - heightDifference;
                        mLinearLayout.setLayoutParams(params);
                    }
                } else {
                    if (mNote.hasFocus()) {
                        if (params.height != screenHeight - top - heightDifference) {
                            params.height = screenHeight - top - heightDifference;
                            mLinearLayout.setLayoutParams(params);
                        }
                    } else {
                        if (lastKeyboardHeight >= 0 && params.height != screenHeight - top - lastKeyboardHeight) {
                            params.height = screenHeight - top - lastKeyboardHeight;
                            mLinearLayout.setLayoutParams(params);
                        }
                    }
                }
            }
        });
        // Runs the same sizing when focus moves, so entering or leaving the note while the
        // keyboard is open resizes the layout. It keeps its own lastKeyboardHeight, separate from
        // the layout listener's.
        mLinearLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            private int lastKeyboardHeight = -1;

            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                Activity activity = UiUtils.findActivity(mLinearLayout);
                if (activity == null) {
                    return;
                }

                Rect r = new Rect();
                mLinearLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mLinearLayout.getRootView().getHeight();
                // r.bottom是状态栏+可见区域的高度
                int heightDifference = screenHeight - (r.bottom - r.top) - StringUtils2.getStatusBarHeight(activity);
                int top = UiUtils.getTopInWindow(mLinearLayout);
                // 如果heightDifference大于100，说明键盘弹出了
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
                if (heightDifference < StringUtils2.dpToPx(100.0F)) {
                    lastKeyboardHeight = heightDifference;
                    if (params.height != screenHeight - top - heightDifference) {
                        params.height = screenHeight - top - heightDifference;
                        mLinearLayout.setLayoutParams(params);
                    }
                } else {
                    if (mNote.hasFocus()) {
                        if (params.height != screenHeight - top - heightDifference) {
                            params.height = screenHeight - top - heightDifference;
                            mLinearLayout.setLayoutParams(params);
                        }
                    } else {
                        if (lastKeyboardHeight >= 0 && params.height != screenHeight - top - lastKeyboardHeight) {
                            params.height = screenHeight - top - lastKeyboardHeight;
                            mLinearLayout.setLayoutParams(params);
                        }
                    }
                }
            }
        });

        mUserName = (TextView) findViewById(R.id.user_name);
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        // Uses the 15dp paint created at the start of initView.
        mNote.setOnTouchListener(new EditScrollTouchListener(mNote, mTextPaint));
    }


    /**
     * Title bar with icon style 1 that finishes the activity on click, a left title and the right
     * item hidden.
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.buy_service);
        setRightVisibility(false);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mService = intent.getParcelableExtra(ServiceDetailActivity.INTENT_KEY_SERVICE);
        // Defaults the count to 1 when absent; the service extra has no default, so callers supply
        // it, as startForResult does.
        mBuyCount = intent.getIntExtra(ServiceDetailActivity.INTENT_KEY_SERVICE_BUY_COUNT, 1);
    }
}
