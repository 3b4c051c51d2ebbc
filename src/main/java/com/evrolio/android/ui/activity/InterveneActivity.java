/*
 * Shows a failure message passed in by start, under a title bar whose back icon finishes the
 * screen. The buyer flag is read from the intent, defaulting to true, but nothing in the screen
 * uses it.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.util.StringUtils2;

public class InterveneActivity extends BaseTitleActivity {

  private static final String INTENT_KEY_FAIL_MSG = "fail_msg";
  private boolean mIsBuyer;
  private String mMsg;
  private View mInterveneFailContainer;
  private TextView mInterveneFailText;

  public static void start(Context context, boolean isBuyer, String msg) {
    Intent intent = new Intent(context,InterveneActivity.class);
    intent.putExtra("order_is_buyer", isBuyer);
    intent.putExtra(INTENT_KEY_FAIL_MSG, msg);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intervene);
    setTitle();
    // Defaults to true when the launching intent lacks the extra.
    mIsBuyer = getIntent().getBooleanExtra("order_is_buyer", true);
    mMsg = getIntent().getStringExtra(INTENT_KEY_FAIL_MSG);
    initView();
  }

  private void initView() {
    mInterveneFailContainer = findViewById(R.id.intervene_fail);
    mInterveneFailText = (TextView) findViewById(R.id.intervene_fail_text);
    // A null message, when start was given none, leaves the text view empty.
    mInterveneFailText.setText(mMsg);

    setLayoutCenter();
  }

  /**
   * Gives the failure container 40 dp of bottom padding on every API level.
   */
  private void setLayoutCenter() {
    int bottomPadding = StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) ? StringUtils2.dpToPx(40) : StringUtils2.dpToPx(40);
    mInterveneFailContainer.setPadding(0,0,0,bottomPadding);
  }

  private void setTitle() {
    setIcon(1);
    setIconClickListener(new FinishActivityClickListener());

    setRightVisibility(false);
    setLeftText(R.string.ask_for_intervene);
  }
}
