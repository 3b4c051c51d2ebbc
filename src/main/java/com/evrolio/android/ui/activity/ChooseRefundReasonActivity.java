/*
 * Lets the user pick one refund-related reason from a fixed list and returns it to the calling
 * activity. The caller's reason type chooses both the title and which label-to-code map the
 * adapter shows, and the caller's previous choice is preselected. Tapping the right title button
 * checks that a row is selected, then puts the choice into the result and closes. The three maps
 * are built lazily and cached on first use, and their insertion order is the order in which the
 * rows are shown.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.CancelReasonAdapter2;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;

import java.util.LinkedHashMap;

public class ChooseRefundReasonActivity extends BaseTitleActivity {
    public static final String INTENT_KEY_REASON_TYPE = "refund_reason_type";
    public static final String INTENT_KEY_REASON = "refund_reason";
    public static final String INTENT_KEY_REASON_DESCRIPTION = "refund_reason_description";

    /**
     * Reason types sent by the caller; they choose the title and the reason map.
     */
    public static final int REASON_TYPE_APPLY_REFUND = 1;//申请退款
    public static final int REASON_TYPE_DISAGREE_REFUND = 2;//拒绝退款
    public static final int REASON_TYPE_BUYER_INTERVENE = 3;//买家申请介入
    public static final int REASON_TYPE_SELLER_INTERVENE = 4;//卖家申请介入

    private int mReasonType;
    private String mChosenReason;

    private LinearLayout mContainer;
    private CancelReasonAdapter2 mAdapter;

    private LinkedHashMap<String, String> mRefundCauseMap;//退款
    private LinkedHashMap<String, String> mDisagreeRefundCauseMap;
    private LinkedHashMap<String, String> mSellerInterveneCauseMap;

    /**
     * Each map has a display label as its key and a short English code as its value, for example
     * label to "goodsOk".
     */
    public LinkedHashMap<String, String> getDisagreeRefundCauseMap() {
        if (mDisagreeRefundCauseMap != null) {
            return mDisagreeRefundCauseMap;
        }
        mDisagreeRefundCauseMap = new LinkedHashMap<>();
        mDisagreeRefundCauseMap.put("需要买家修改退款金额", "needChangeAmount");
        mDisagreeRefundCauseMap.put("所售服务没有问题", "goodsOk");
        mDisagreeRefundCauseMap.put("其他", "other");
        return mDisagreeRefundCauseMap;
    }

    public LinkedHashMap<String, String> getRefundCauseMap() {
        if (mRefundCauseMap != null) {
            return mRefundCauseMap;
        }
        mRefundCauseMap = new LinkedHashMap<>();
        mRefundCauseMap.put("未开始执行服务", "notStarted");
        mRefundCauseMap.put("规定时间内未完成", "notFinished");
        mRefundCauseMap.put("服务质量不达标", "quality");
        mRefundCauseMap.put("沟通协商问题", "communicate");
        mRefundCauseMap.put("其他", "other");
        return mRefundCauseMap;
    }

    public LinkedHashMap<String, String> getSellerInterveneCauseMap() {
        if (mSellerInterveneCauseMap != null) {
            return mSellerInterveneCauseMap;
        }
        mSellerInterveneCauseMap = new LinkedHashMap<>();
        mSellerInterveneCauseMap.put("所售服务没有问题", "goodsOk");
        mSellerInterveneCauseMap.put("沟通协商问题", "communicate");
        mSellerInterveneCauseMap.put("买家恶意退款", "malice");
        mSellerInterveneCauseMap.put("其他", "other");
        return mSellerInterveneCauseMap;
    }


    /**
     * The reason type decides the title and the list, and chosenReason is handed to the adapter as
     * the row to preselect.
     */
    public static void startForResult(Activity activity, String chosenReason, int reasonType, int requestCode) {
        Intent intent = new Intent(activity, ChooseRefundReasonActivity.class);
        intent.putExtra(INTENT_KEY_REASON_TYPE, reasonType);
        intent.putExtra(INTENT_KEY_REASON, chosenReason);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_refund_reason);
        // Must run before setTitle and initView, since both read mReasonType and initView also
        // reads mChosenReason.
        getIntentData();
        setTitle();
        initView();
    }

    private void getIntentData() {
        // A missing type falls back to the apply-refund list and title.
        mReasonType = getIntent().getIntExtra(INTENT_KEY_REASON_TYPE, REASON_TYPE_APPLY_REFUND);
        mChosenReason = getIntent().getStringExtra(INTENT_KEY_REASON);
    }

    private void initView() {
        mContainer = (LinearLayout) findViewById(R.id.refund_reason_container);
        mAdapter = new CancelReasonAdapter2(this);
        mAdapter.setReasons(getReasonMap());
        // The adapter gets the map for the current type and the previous choice; a null
        // chosenReason is passed through unchanged.
        mAdapter.selectReason(mChosenReason);
    }

    private void setTitle() {
        // The right button is shown as the finish action and submits only when verify passes.
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(getReasonTitle());
        setRightText(R.string.finish_string);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    submit();
                }
            }
        });
    }

    private String getReasonTitle() {
        // Unknown types keep this default, which is the apply-refund title.
        String title = "退款原因";
        switch (mReasonType) {
            case REASON_TYPE_APPLY_REFUND:
                title = "退款原因";
                break;
            case REASON_TYPE_BUYER_INTERVENE:
            case REASON_TYPE_SELLER_INTERVENE:
                title = "介入原因";
                break;
            case REASON_TYPE_DISAGREE_REFUND:
                title = "拒绝原因";
                break;
        }
        return title;
    }

    private LinkedHashMap<String, String> getReasonMap() {
        LinkedHashMap<String, String> map;
        switch (mReasonType) {
            // The buyer-intervene type reuses the apply-refund map, so buyers see the same five
            // reasons as when applying.
            case REASON_TYPE_BUYER_INTERVENE:
                map = getRefundCauseMap();
                break;
            case REASON_TYPE_SELLER_INTERVENE:
                map = getSellerInterveneCauseMap();
                break;
            case REASON_TYPE_APPLY_REFUND:
                map = getRefundCauseMap();
                break;
            case REASON_TYPE_DISAGREE_REFUND:
                map = getDisagreeRefundCauseMap();
                break;
            default:
                map = getRefundCauseMap();
                break;
        }
        return map;
    }


    /**
     * Binds adapter rows into the container and reuses existing children by index. For example,
     * with 2 children and 5 items, positions 0 and 1 are rebound and 2 to 4 are created and
     * appended. On reuse the view returned by getView is ignored, so the adapter must fill the
     * view it is passed. Surplus children are never removed.
     */
    public void populateLayout() {
        if (mAdapter.getCount() > 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mContainer.getChildCount() > i) {
                    mAdapter.getView(i, mContainer.getChildAt(i), mContainer);
                } else {
                    View dropdownItem = mAdapter.getView(i, null, mContainer);
                    mContainer.addView(dropdownItem);
                }
            }
        }
    }

    private boolean verify() {
        // A selected position of -1 means no row is chosen, so a toast is shown and nothing is
        // returned.
        if (mAdapter.getSelectedPosition() == -1) {
            UiUtils.showToast(this, "请选择个原因吧");
            return false;
        }
        return true;
    }

    private void submit() {
        Intent intent = new Intent();
        // Sends the item at the selected position, cast to String, under INTENT_KEY_REASON and the
        // adapter's getReason value for that position under INTENT_KEY_REASON_DESCRIPTION. The
        // result code is 0.
        intent.putExtra(INTENT_KEY_REASON, (String) mAdapter.getItem(mAdapter.getSelectedPosition()));
        intent.putExtra(INTENT_KEY_REASON_DESCRIPTION, mAdapter.getReason(mAdapter.getSelectedPosition()));
        setResult(0, intent);
        finish();
    }
}
