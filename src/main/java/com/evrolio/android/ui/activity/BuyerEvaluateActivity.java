/*
 * Lets the user rate a buyer for one order with a 1–5 star score and an optional comment of up to
 * 80 characters, then submits both through the API proxy. start() passes the order number as an
 * intent extra, which onCreate reads before building the title bar and views. The title bar's
 * right button runs verify() and then rateBuyer(). mScore is the state they share: star listeners
 * set it, and verify() blocks submission while it is still 0. On success the loading indicator is
 * dismissed, a toast is shown and the activity finishes; on error only the indicator is dismissed.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

public class BuyerEvaluateActivity extends BaseTitleActivity {

    private static final int MAX_STAR_COUNT = 5;
    /**
     * Indexed by star position: tapping star i (0-based) shows entry i, so its length has to match
     * MAX_STAR_COUNT.
     */
    private static final String[] BUYER_RATE_DESCRIPTION = {"非常差", "差", "一般", "好", "非常好"};
    /**
     * Index 0 is the unselected image and index 1 the selected one; the star listener depends on
     * this order.
     */
    private static final int[] BUYER_COMMENT_STAR_IDS = {
            R.drawable.buyer_rate_big_star_not_selected,
            R.drawable.buyer_rate_big_star_selected
    };
    private static final int MAX_COMMENT_LENGTH = 80;

    private TextView mBuyerDescription;
    /**
     * Filled in initBuyerStars from the five layout ids in order, so entry i stands for score i +
     * 1.
     */
    private ImageView[] mBuyerStars = new ImageView[MAX_STAR_COUNT];
    private EditText mCommentEdit;
    private long mOrderNo;// 订单号
    private TextView mCommentLength;

    public static void start(Context context, long orderNo) {
        Intent intent = new Intent(context, BuyerEvaluateActivity.class);
        intent.putExtra("order_no", orderNo);
        context.startActivity(intent);
    }

    private void getIntentData() {
        // Falls back to -1 when the activity was started without the extra.
        mOrderNo = getIntent().getLongExtra("order_no", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buyer_comment);
        // Runs before the submit listener can fire, because rateBuyer sends mOrderNo.
        getIntentData();
        setTitle();
        initView();
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("评价买家");
        setRightVisibility(true);
        setRightText(R.string.submit_string);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    rateBuyer();
                }
            }
        });
    }

    /**
     * 0 means no star has been tapped yet; after any tap it is between 1 and MAX_STAR_COUNT.
     */
    private int mScore = 0;

    private void initBuyerStars() {
        mBuyerStars[0] = (ImageView) findViewById(R.id.buyer_stars1);
        mBuyerStars[1] = (ImageView) findViewById(R.id.buyer_stars2);
        mBuyerStars[2] = (ImageView) findViewById(R.id.buyer_stars3);
        mBuyerStars[3] = (ImageView) findViewById(R.id.buyer_stars4);
        mBuyerStars[4] = (ImageView) findViewById(R.id.buyer_stars5);
        for (int i = 0; i < mBuyerStars.length; i++) {
            // A final copy of the loop index, so each anonymous listener keeps its own position.
            final int index = i;
            mBuyerStars[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping the third star (index 2) sets mScore to 3, shows
                    // BUYER_RATE_DESCRIPTION[2], selects stars 0–2 and clears stars 3–4.
                    mScore = index + 1;
                    mBuyerDescription.setVisibility(View.VISIBLE);
                    mBuyerDescription.setText(BUYER_RATE_DESCRIPTION[index]);
                    for (int i = 0; i < mBuyerStars.length; i++) {
                        if (i <= index) {
                            mBuyerStars[i].setImageResource(BUYER_COMMENT_STAR_IDS[1]);
                        } else {
                            mBuyerStars[i].setImageResource(BUYER_COMMENT_STAR_IDS[0]);
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        mBuyerDescription = (TextView) findViewById(R.id.buyer_description);
        initBuyerStars();
        mCommentEdit = (EditText) findViewById(R.id.comment_text);
        mCommentLength = (TextView) findViewById(R.id.comment_length_text);
        // Sets the counter before any typing, since the watcher only updates it after a change.
        mCommentLength.setText("0/" + MAX_COMMENT_LENGTH);
        mCommentEdit.addTextChangedListener(new LengthLimitWatcher(MAX_COMMENT_LENGTH) {
            @Override
            public void afterTextChanged(Editable s) {
                // The superclass handling runs first, then the counter is refreshed from the
                // current length; for example, 12 characters shows "12/80".
                super.afterTextChanged(s);
                mCommentLength.setText(s.length() + "/" + MAX_COMMENT_LENGTH);
            }
        });
    }

    private boolean verify() {
        // mScore changes only through star taps, so submission stays blocked until one is tapped.
        if (mScore <= 0) {
            UiUtils.showToast(this, "请对买家进行评分");
            return false;
        }
        return true;
    }

    private void rateBuyer() {
        // Shown before the request starts; both the success path and the error path dismiss it.
        LoadingManager.getInstance().show(this);
        // Sends the comment text, which may be empty, together with the score, the order number
        // and the current user token.
        HttpManager.getInstance().getApiManagerProxy().rateBuyer(mCommentEdit.getEditableText().toString(), mScore, mOrderNo, UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber(BuyerEvaluateActivity.this) {

                    public void onRateResult(BaseResult<Object> result) {
                        super.onNext(result);
                        LoadingManager.getInstance().dismiss(BuyerEvaluateActivity.this);
                        UiUtils.showToast(BuyerEvaluateActivity.this, "评价成功");
                        BuyerEvaluateActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The superclass handles the error; the indicator is dismissed so the user
                        // can tap submit again.
                        super.onError(e);
                        LoadingManager.getInstance().dismiss(BuyerEvaluateActivity.this);
                    }

                    @Override
                    public void onNext(Object result) {
                        // LifecycleSubscriber delivers untyped results; the cast assumes the rate
                        // call emits a BaseResult<Object>.
                        onRateResult((BaseResult<Object>) result);
                    }
                });
    }
}
