/*
 * Shows a reward amount passed through the intent and links to the award-record and invite-record
 * screens. start stores the amount as the double extra "amount"; getIntentData reads it with a
 * default of 0.0, and initView shows it through StringUtils2.formatAmount.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.util.StringUtils2;

public class MyAwardActivity extends BaseTitleActivity {

    private double mAmount;
    private TextView mAwardAmount;
    private View mAwardRecordContainer;
    private View mInviteRecordContainer;

    private void getIntentData() {
        mAmount = getIntent().getDoubleExtra("amount", 0.0);
    }

    private void initView() {
        mAwardRecordContainer = findViewById(R.id.award_record_container);
        mAwardRecordContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClosedAwardRecordActivity.start(MyAwardActivity.this);
                    }
                });
        mInviteRecordContainer = findViewById(R.id.invite_record_container);
        mInviteRecordContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InviteRecordActivity.start(MyAwardActivity.this);
                    }
                });
        mAwardAmount = (TextView) findViewById(R.id.award_amount);
        mAwardAmount.setText(StringUtils2.formatAmount(mAmount));
    }

    public static void start(Context context, double amount) {
        Intent intent = new Intent(context, MyAwardActivity.class);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_award);
        // Must run before initView, which formats mAmount.
        getIntentData();
        setTitle();
        initView();
    }

    private void setTitle() {
        setIcon(1);
        // The title icon finishes the activity, and the left text is left empty.
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("");
    }
}
