/*
 * Shows invite records as a table with up to ten header columns, each a quarter of the screen
 * wide, and hands the rows to InviteRecordAdapter. getInviteList requests the records with the
 * user token. On success, bindData labels the headers from the result's head list, hides the
 * unused ones, toggles the empty view and gives the result to the adapter. On failure the failed
 * page is shown with a retry action.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.InviteRecordResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.InviteRecordAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

public class InviteRecordActivity extends BaseTitleActivity {
  private TextView[] mHeaders;
  private View mEmptyView;
  private InviteRecordResult mResult;
  private InviteRecordAdapter mAdapter;
  private RecyclerView mRecyclerView;
  /**
   * Each column is a quarter of the screen width, so a 1080 px screen gives 270 px. It is computed
   * once, when the activity is constructed.
   */
  private int mViewWidth = StringUtils2.getScreenWidth() / 4;

  public static void start(Context context) {
    Intent intent = new Intent(context, InviteRecordActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_record);
    setTitle();
    initView();
    getInviteList();
  }

  private void bindData() {
    // The header count is fixed at ten, and head entries past index 9 are ignored. With 3 head
    // entries, headers 0 to 2 are shown and headers 3 to 9 are set to GONE.
    for (int i = 0; i < 10; i++) {
      TextView textView = mHeaders[i];
      if (i < mResult.getHead().size()) {
        textView.setVisibility(View.VISIBLE);
        String textStr = mResult.getHead().get(i).getName();
        // names longer than four characters wrap onto a second line
        if (textStr.length() <= 4) {
          textView.setText(textStr);
        } else {
          // "ABCDEFG" becomes "ABCD\nEFG".
          textView.setText(textStr.substring(0, 4) + "\n" + textStr.substring(4));
        }
      } else {
        textView.setVisibility(View.GONE);
      }
    }

    if (ListUtils.isEmpty(mResult.getList())) {
      mEmptyView.setVisibility(View.VISIBLE);
    } else {
      mEmptyView.setVisibility(View.GONE);
    }
    // The adapter receives the whole result, not only the list.
    mAdapter.setInviteRecord(mResult);
  }

  private void getInviteList() {
    showPageLoading();
    HttpManager.getInstance().getApiManagerProxy().getInviteRecordList(
        UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult<InviteRecordResult>>(this){

      @Override
      public void onNext(BaseResult<InviteRecordResult> result) {
        super.onNext(result);
        showPageSuccess();
        mResult = result.getData();
        bindData();
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        // Hides the empty view so that only the failed-page state shows.
        mEmptyView.setVisibility(View.GONE);
        showPageFail();
      }
    });
  }

  private void initView() {
    // init recycler view
    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    mAdapter = new InviteRecordAdapter();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    mRecyclerView.setAdapter(mAdapter);

    // init headers
    mHeaders = new TextView[10];
    mHeaders[0] = (TextView) findViewById(R.id.text_view1);
    mHeaders[1] = (TextView) findViewById(R.id.text_view2);
    mHeaders[2] = (TextView) findViewById(R.id.text_view3);
    mHeaders[3] = (TextView) findViewById(R.id.text_view4);
    mHeaders[4] = (TextView) findViewById(R.id.text_view5);
    mHeaders[5] = (TextView) findViewById(R.id.text_view6);
    mHeaders[6] = (TextView) findViewById(R.id.text_view7);
    mHeaders[7] = (TextView) findViewById(R.id.text_view8);
    mHeaders[8] = (TextView) findViewById(R.id.text_view9);
    mHeaders[9] = (TextView) findViewById(R.id.text_view10);

    for (TextView header : mHeaders) {
      setViewWidth(header);
    }

    initStateView(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getInviteList();
      }
    });

    mEmptyView = findViewById(R.id.empty_view);
  }

  /**
   * Overwrites only the width of the view's existing layout params, so the view must already have
   * params from its layout.
   */
  private void setViewWidth(View textView) {
    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
    layoutParams.width = mViewWidth;
    textView.setLayoutParams(layoutParams);
  }

  private void setTitle() {
    setIcon(1);
    setIconClickListener(new FinishActivityClickListener());
    setLeftText("邀请记录");
  }
}
