/*
 * Shows a static screen confirming that real-name verification is complete, with a title bar whose
 * icon closes the activity; start() is the only entry point and needs no extras.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class ShopZhimaVerifiedActivity extends BaseTitleActivity {


    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        this.setLeftText("实名认证完成");
        this.setContentBackground(R.color.usual_bg_gray);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ShopZhimaVerifiedActivity.class);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_zhima_verified);
        this.setTitle();
	}
}
