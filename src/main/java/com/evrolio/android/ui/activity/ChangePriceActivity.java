/*
 * Lets the user set a new price and an optional note for an order. The order id and the original
 * price come from the intent. The price field is capped while the user types. The submit button
 * checks the text with verify, parses it and sends it with changeOrderPrice. Only a non-null
 * result whose isType() is true posts a ChangePriceEvent and closes the page; any other result
 * leaves the page open.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.order.ChangePriceEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

public class ChangePriceActivity extends BaseTitleActivity {

    /**
     * Intent keys written by start and read by getIntentData.
     */
    public static final String INTENT_KEY_ORDER_ID = "order_id";
    public static final String INTENT_KEY_ORIGINAL_PRICE = "original_price";

    /**
     * Longest allowed note, enforced through LengthLimitWatcher.
     */
    private static final int MAX_NOTE_LENGTH = 200;
    private TextView mOriginalPriceText;
    private EditText mChangedPriceText;
    private EditText mNote;

    private long mOrderNo;
    private double mOriginalPrice;

    /**
     * 跳转改价页面
     */
    public static void start(Context context, long orderId, double originalPrice) {
        Intent intent = new Intent(context, ChangePriceActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_ID, orderId);
        intent.putExtra(INTENT_KEY_ORIGINAL_PRICE, originalPrice);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price);
        getIntentData();
        initTitle();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Missing extras default to order 0 and original price 0.
        mOrderNo = intent.getLongExtra(INTENT_KEY_ORDER_ID, 0);
        mOriginalPrice = intent.getDoubleExtra(INTENT_KEY_ORIGINAL_PRICE, 0);
    }

    private void initTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        // setViewOnClickListener, run later from initView, shows the right button again with the
        // submit label.
        setRightVisibility(false);
        setLeftText(R.string.change_price);
    }

    private void initView() {
        mOriginalPriceText = (TextView) findViewById(R.id.original_price);
        mChangedPriceText = (EditText) findViewById(R.id.changed_price);
        mChangedPriceText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (!StringUtils2.isEmpty(editable.toString())) {
                    // Formatting runs first and the value is capped after it. Replacing the text
                    // fires this watcher again, but the cap is not above the limit, so the second
                    // pass changes nothing. Example: text that parses to 123456 becomes 99999.99.
                    StringUtils2.formatAmountInput(editable);
                    // Text that does not parse is left unchanged.
                    try {
                        if (Double.valueOf(editable.toString()) > 99999.99) {
                            editable.replace(0, editable.length(), "99999.99");
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });
        // Shows the original price as the currency symbol resource followed by the formatAmount
        // output.
        mOriginalPriceText.setText(StringUtils2.getString(R.string.rmb_symbol) + StringUtils2.formatAmount(mOriginalPrice));
        mNote = (EditText) findViewById(R.id.change_price_note);
        mNote.addTextChangedListener(LengthLimitWatcher.create(MAX_NOTE_LENGTH));
        setViewOnClickListener();
    }

    private void setViewOnClickListener() {
        setRightVisibility(true);
        setRightText("提交");
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPrice = mChangedPriceText.getEditableText().toString();
                // verify has already parsed this text, so parsing it again here succeeds.
                if (verify(newPrice)) {
                    double price = Double.valueOf(newPrice);
                    changeOrderPrice(price);
                }
            }
        });

    }

    private void changeOrderPrice(double price) {
        // The loading dialog is dismissed in both the result path and the error path.
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .changePrice(price,
                        mOrderNo,
                        mNote.getEditableText().toString(),
                        UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<Object>>(this) {
                    @Override
                    public void onNext(BaseResult<Object> baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult<Object> baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(ChangePriceActivity.this);
                        // Success needs a non-null result with isType() true; anything else leaves
                        // the page open with the loader dismissed.
                        if (baseResult != null && baseResult.isType()) {
                            EventBus.getDefault().post(new ChangePriceEvent());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(ChangePriceActivity.this);
                    }
                });

    }


    private boolean verify(String dst) {
        // Checks run in this order: empty text, zero, then equal to the original price through
        // isSamePrice. Any text that does not parse gets the same toast as empty text.
        if (dst.equals("")) {
            UiUtils.showToast(this, "请输入现价");
            return false;
        }
        try {
            double newPrice = Double.valueOf(dst);
            // Compares the parsed value, so 0, 0.0 and 0.00 are all rejected.
            if (newPrice == 0) {
                UiUtils.showToast(this, "价格不能为0");
                return false;
            }
            if (StringUtils2.isSamePrice(mOriginalPrice, newPrice)) {
                UiUtils.showToast(this, "现价不能与原价相同");
                return false;
            }

        } catch (NumberFormatException e) {
            UiUtils.showToast(this, "请输入现价");
            return false;
        }
        return true;
    }


}
