/*
 * Loads the user's invite information with the user token, then fills in the award amount, the
 * invite code, copy and share actions, and a stack of rule sections. Page state moves through
 * loading, success and failure in the base class, and the failure view's retry requests the data
 * again. mInviteInfo stays null until the first successful response, and bindData and the click
 * handlers read it. When started with the go-home flag, leaving through the back icon or the back
 * key also opens HomeActivity on the user-center tab.
 */
package com.evrolio.android.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.callback.DialogShareListener;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.InviteInfo;
import com.evrolio.android.network.result.InviteRuleItem;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class InviteFriendActivity extends BaseTitleActivity {

  private View mMyAwardContainer;
  private TextView mAwardAmount;
  private TextView mInviteCode;
  private View mCopy;
  private InviteInfo mInviteInfo;
  private LinearLayout mContentContainer;
  private TextView mInviteFriend;
  private boolean mBackToHome = false;

  /**
   * clearTop adds FLAG_ACTIVITY_CLEAR_TOP. goToHomeIsMy is stored under "go_to_home_is_cancel" and
   * read back into mBackToHome.
   */
  public static void start(Context context, boolean clearTop, boolean goToHomeIsMy) {
    Intent intent = new Intent(context, InviteFriendActivity.class);
    if (clearTop) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    intent.putExtra("go_to_home_is_cancel", goToHomeIsMy);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_friend);
    setTitle();
    mBackToHome = getIntent().getBooleanExtra("go_to_home_is_cancel", false);
    initView();
    getUserInviteInfo();
  }

  /**
   * Runs after each successful fetch. It sets the texts, replaces the copy and share listeners,
   * and then builds the rule sections.
   */
  private void bindData() {
    mAwardAmount.setText(StringUtils2.formatAmount(mInviteInfo.getTotal_amount()));
    mInviteCode.setText(mInviteInfo.getInvite_code());
    mCopy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the invite code to the system clipboard as plain text.
        cmb.setText(mInviteInfo.getInvite_code());
        UiUtils.showToast(InviteFriendActivity.this, "复制成功");
      }
    });

    mInviteFriend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ShareDialog dialog = new ShareDialog(InviteFriendActivity.this, true);
        dialog.setOnShareListener(new ShareDialog.ShareListener() {
          @Override
          public void onShare(int shareType) {
            // The share content comes from the loaded invite info, so this path assumes bindData
            // has already run.
            ShareArgs shareArgs = mInviteInfo.getShare();
            // 4098: share to the WeChat timeline, which has its own title and description
            if (shareType == 4098) {
              ShareHelper.share(InviteFriendActivity.this, shareType, shareArgs.getWx_time_line_title(),
                      shareArgs.getWx_time_line_desc(), shareArgs.getUrl(), shareArgs.getIcon(), shareArgs.getMessage(),
                      new DialogShareListener(dialog));
            } else {
              ShareHelper.share(InviteFriendActivity.this, shareType, shareArgs.getTitle(),
                      shareArgs.getDesc(), shareArgs.getUrl(), shareArgs.getIcon(), shareArgs.getMessage(),
                      new DialogShareListener(dialog));
            }
            // Dismisses the share dialog as soon as the request is handed to ShareHelper.
            dialog.dismiss();
          }
        });
        dialog.show();
      }
    });
    instantiateRule();

  }

  /**
   * For each description item, inflates a rule row without attaching it, fills it in, and then
   * appends it to mContentContainer. Rows are only ever added here, never removed.
   */
  private void instantiateRule() {
    if (!ListUtils.isEmpty(mInviteInfo.getDescription())) {
      for (int i = 0; i < mInviteInfo.getDescription().size(); i++) {
        InviteRuleItem inviteRuleItem = mInviteInfo.getDescription().get(i);
        View inviteRuleItemView = LayoutInflater.from(this).inflate(R.layout.invite_rule_item, mContentContainer, false);
        TextView contentTitle = (TextView) inviteRuleItemView.findViewById(R.id.content_title);
        ImageView contentIcon = (ImageView) inviteRuleItemView.findViewById(R.id.content_title_icon);
        TextView contentContent = (TextView) inviteRuleItemView.findViewById(R.id.content_content);
        // Adds 8 dp of extra spacing between lines, with a multiplier of 1.
        contentContent.setLineSpacing(StringUtils2.dpToPx(8), 1);

        contentTitle.setText(inviteRuleItem.getTitle());
        // The first section's title icon is hidden and every later one is shown.
        if (i == 0) {
          contentIcon.setVisibility(View.GONE);
        } else {
          contentIcon.setVisibility(View.VISIBLE);
        }
        String content = "";
        if (!ListUtils.isEmpty(inviteRuleItem.getParagraph())) {
          for (String str : inviteRuleItem.getParagraph()) {
            // Joins the paragraphs with newlines and then drops the trailing one. ["a","b"]
            // becomes "a\nb\n" and then "a\nb". An empty or null paragraph list leaves the content
            // text as the layout set it.
            content += str + "\n";
          }
          contentContent.setText(content.substring(0, content.length() - 1));
        }

        mContentContainer.addView(inviteRuleItemView);
      }
    }

  }

  private void initView() {
    mMyAwardContainer = findViewById(R.id.award_container);
    mMyAwardContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the loaded total amount on to the award screen.
        MyAwardActivity.start(InviteFriendActivity.this, mInviteInfo.getTotal_amount());
      }
    });
    mAwardAmount = (TextView) findViewById(R.id.award_amount);
    mInviteCode = (TextView) findViewById(R.id.invite_code);
    mCopy = findViewById(R.id.copy_invite_code);

    // The retry action on the failed-page view repeats the invite-info request.
    initStateView(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getUserInviteInfo();
      }
    });

    mContentContainer = (LinearLayout) findViewById(R.id.content_container);
    mInviteFriend = (TextView) findViewById(R.id.invite_friend_text);
  }

  private void setTitle() {
    setIcon(1);
    setIconClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The screen finishes first, and HomeActivity on the user-center tab is started only when
        // mBackToHome is set.
        finish();
        if (mBackToHome) {
          Intent intent = new Intent(v.getContext(), HomeActivity.class);
          intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_USER_CENTER);
          startActivity(intent);
        }
      }
    });

    setLeftText("邀请好友");
    setRightVisibility(true);
    setRightTextColor(getResources().getColor(R.color.text_color_orange));
    setRightText("提现");
    setRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        WithdrawDepositActivity.start(InviteFriendActivity.this, -1.0, WithdrawDepositActivity.PAGE_FROM_INVITE_FRIEND);
      }
    });

  }

  private void getUserInviteInfo() {
    showPageLoading();
    HttpManager.getInstance().getApiManagerProxy().getUserInviteInfo(
            UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber<BaseResult<InviteInfo>>(this){
      @Override
      public void onNext(BaseResult<InviteInfo> result) {
        super.onNext(result);
        // The page is marked successful before mInviteInfo is assigned and bound.
        showPageSuccess();
        mInviteInfo = result.getData();
        bindData();
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        showPageFail();
      }
    });
  }

  /**
   * The back key gets the same go-home behaviour as the title back icon.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (mBackToHome) {
      Intent intent = new Intent(this, HomeActivity.class);
      intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_USER_CENTER);
      startActivity(intent);
    }
  }
}
