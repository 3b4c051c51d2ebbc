/*
 * Seller-side screen for rating a buyer: onCreate sets the evaluation layout, then configures the
 * title icon, its finish click listener and the left text.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;

import com.evrolio.android.R;

/**
 * 卖家评价买家
 */

public class EvaluateBuyerActivity extends BaseTitleActivity{

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("评价买家");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evalute_buyer);
        setTitle();
    }

}
