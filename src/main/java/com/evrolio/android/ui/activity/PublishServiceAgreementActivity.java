/*
 * Shows a static service-rules page, laid out wholly by its XML layout, under a title bar whose
 * back icon closes the screen and whose label is fixed text.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;

import com.evrolio.android.R;

public class PublishServiceAgreementActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_agreement);
        setTitle();
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("服务规范");
    }
}
