/*
 * Shows the service agreement page from its layout under a title bar whose icon finishes the
 * activity, and start opens it with no extras.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class ServiceAgreementActivity extends BaseTitleActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_agreement);
    setTitle();
  }

  private void setTitle() {
    setIcon(1);
    setLeftText("服务协议");
    setIconClickListener(new FinishActivityClickListener());
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, ServiceAgreementActivity.class);
    context.startActivity(intent);
  }
}
