/*
 * Lets the user choose between online and offline service and returns the choice to the calling
 * activity. Online returns and closes at once. Offline first opens NewChooseServiceActivity to
 * pick a region. Only a result for request code 4098 becomes an offline answer, carrying the
 * chosen region and its parent. The region's text comes from the "region" extra and is refreshed
 * when that pick returns.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class PublishChannelActivity extends BaseTitleActivity {

    private View mOnlineView;
    private View mOfflineView;
    private Region mRegion;
    private Region mParent;
    private TextView mRegionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_channel);
        setTitle();
        getIntentData();
        initView();
    }

    private void getIntentData() {
        mRegion = getIntent().getParcelableExtra("region");
        mParent = getIntent().getParcelableExtra("parent_city");
    }

    private void initView() {
        mOnlineView = findViewById(R.id.online_service_container);
        mOnlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("channel", "online");
                // Result code 0 is the value of RESULT_CANCELED, so the caller has to read the
                // "channel" extra rather than test for RESULT_OK.
                setResult(0, intent);
                finish();
            }
        });
        mOfflineView = findViewById(R.id.offline_service_container);
        mOfflineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the parent region's id, or -1 when no parent was given.
                NewChooseServiceActivity.startForResult(PublishChannelActivity.this, null == mParent ? -1 : mParent.getRegion_id());
            }
        });
        mRegionText = (TextView) findViewById(R.id.region_text);
        // A missing region shows as blank text.
        if (mRegion == null) {
            mRegionText.setText("");
        } else {
            mRegionText.setText(mRegion.getInfo());
        }
    }

    private void setTitle() {
        setIconClickListener(new FinishActivityClickListener());
        setIcon(1);
        setLeftText(R.string.service_channel);
    }

    /**
     * Regions travel as parcelables under the "region" and "parent_city" keys, which getIntentData
     * reads back.
     */
    public static void startForResult(Activity activity, String channel, Region city, Region parent, int code) {
        Intent intent = new Intent(activity, PublishChannelActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("region", city);
        intent.putExtra("parent_city", parent);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when the chooser finishes without setting a result, is ignored,
        // and the previous region stays.
        if (data != null) {
            switch (requestCode) {
                case 4098:
                    mRegion = data.getParcelableExtra("region");
                    mParent = data.getParcelableExtra("parent_city");
                    if (mRegion != null) {
                        mRegionText.setText(mRegion.getInfo());
                    } else {
                        mRegionText.setText("");
                    }
                    // The offline result is set here but not delivered yet. The screen stays open,
                    // and this result reaches the caller when the user leaves it.
                    Intent intent = new Intent();
                    intent.putExtra("region", mRegion);
                    intent.putExtra("parent_city", mParent);
                    intent.putExtra("channel", "offline");
                    setResult(0, intent);
            }
        }
    }
}
