/*
 * Shows a web page in a WebView with a loading progress bar, and adds a title-bar menu for sharing
 * or reporting the item. onCreate reads the URL, share arguments and item id from the launching
 * intent, then builds the title bar; initView finds the views and calls binData, which configures
 * the WebView and loads mUrl. Links on the same host as mUrl open in place, and other links go to
 * an external viewer. Report reasons are fetched once and cached in mReasonEntryList, and the
 * chosen reason is posted together with mInformationId.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.callback.DialogShareListener;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.jsbridge.JsBridge;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ReasonEntry;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.dialog.ReportInformationDialog;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.LoadWebViewProgressBar;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class InformationDetailActivity extends BaseTitleActivity {

  private static final String INTENT_KEY_SHARE_ARGS = "share_args";
  private static final String INTENT_KEY_INFORMATION_ID= "information_id";
  private WebView mWebView;
  private LoadWebViewProgressBar mProgressBar;
  private Handler mHandler = new Handler();
  private List<ReasonEntry> mReasonEntryList;
  private ShareArgs mShareArgs;
  private int mInformationId;
  private String mUrl;

  /**
   * Puts the three extras that getIntentData reads back. The "web_url" key is written as a literal
   * in both places, so both must change together.
   */
  public static void start(Context context, String url, ShareArgs shareArgs, int informationId) {
    Intent intent = new Intent(context, InformationDetailActivity.class);
    intent.putExtra("web_url", url);
    intent.putExtra(INTENT_KEY_SHARE_ARGS, shareArgs);
    intent.putExtra(INTENT_KEY_INFORMATION_ID, informationId);
    context.startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Must run after getIntentData has set mUrl and after mProgressBar is found, because the
   * progress callback uses the bar directly.
   */
  private void binData() {
    mWebView = (WebView) findViewById(R.id.web_view);
    WebViewClient webViewClient = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Example: if mUrl is on host a.com, a link to a.com/x is loaded in this WebView, while
        // b.com/y is sent to an ACTION_VIEW intent. A URL whose host parses as null, such as a
        // mailto: link, also goes out. Returning true means the WebView never loads the URL on its
        // own; the same-host case loads it through loadUrl.
        String host = Uri.parse(url).getHost();
        if (host != null && host.equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
          mWebView.loadUrl(url);
        } else {
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (ActivityNotFoundException e) {
            // With no app able to handle the link, it is only logged and the page stays as it is.
            Logger.debug("web_url", "no handler for " + url);
          }
        }
        Logger.debug("web_url", url);
        return true;
      }
    };
    mWebView.setWebViewClient(webViewClient);
    WebChromeClient webChromeClient = new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Scales the 0 to 100 progress to a 0 to 1 fraction, so 45 becomes 0.45f. Multiplying by
        // 1f keeps the division from being integer division, which would give 0.
        mProgressBar.setProgress(((newProgress * 1f) / 100));
        if (newProgress >= 100) {
          //隐藏进度条
          mHandler.removeCallbacks(mRunnable);
          mHandler.postDelayed(mRunnable, 500);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
      }
    };

    // Exposes the JsBridge object to page scripts under the name "fj". It is only reachable
    // because JavaScript is enabled below, before loadUrl runs.
    mWebView.addJavascriptInterface(new JsBridge(InformationDetailActivity.this), "fj");
    mWebView.setWebChromeClient(webChromeClient);
    mWebView.getSettings().setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setMixedContentMode exists only from API 21, which is why it sits behind the version
      // check.
      mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.loadUrl(mUrl);
  }


  private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      mProgressBar.setVisibility(View.GONE);
    }
  };

  private void getIntentData() {
    mUrl = getIntent().getStringExtra("web_url");
    mShareArgs = getIntent().getParcelableExtra(INTENT_KEY_SHARE_ARGS);
    // Falls back to -1 when the extra is missing, and that value is then sent with any report.
    mInformationId = getIntent().getIntExtra(INTENT_KEY_INFORMATION_ID, -1);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_information_detail);
    getIntentData();
    initTitle();
    initView();
  }

  private void initTitle() {
    setLeftText("资讯详情");
    setIcon(1);
    setIconClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    setRightIconVisibility(true);

    setRightIconClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createMoreDialog().show();
      }
    });
  }

  /**
   * Builds a new popup on each tap of the right icon. It is anchored to the top right, just under
   * the title bar.
   */
  private Dialog createMoreDialog() {
    final Dialog dialog = new Dialog(this, R.style.dialog);
    dialog.setContentView(R.layout.service_more_dialog);
    dialog.setCanceledOnTouchOutside(true);
    View shareMorw = dialog.findViewById(R.id.share_more);
    View reportMore = dialog.findViewById(R.id.report_more);

    Window window = dialog.getWindow();
    // fully transparent white
    window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
    window.setWindowAnimations(R.style.servicePopDialogAnim);
    window.setGravity(Gravity.RIGHT | Gravity.TOP);
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.x = 0;
    // The y offset is the title bar's bottom minus 20 dp. On API 21 and later the status bar
    // height is subtracted as well.
    if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      wl.y = mTitleBar.getBottom() - StringUtils2.dpToPx(20) - StringUtils2.getStatusBarHeight(this);
    } else {
      wl.y = mTitleBar.getBottom() - StringUtils2.dpToPx(20);
    }
    // A dim amount of 0 leaves the page behind the popup undimmed.
    wl.dimAmount = 0;

    shareMorw.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        final ShareDialog shareDialog = new ShareDialog(InformationDetailActivity.this, false);
        shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
          @Override
          public void onShare(int shareType) {
            // Shares the ShareArgs that came in through start. The share dialog is dismissed right
            // after handing the request to ShareHelper.
            ShareArgs share = mShareArgs;
            ShareHelper.share(InformationDetailActivity.this, shareType, share.getTitle(),
                share.getDesc(), share.getUrl(), share.getIcon(), share.getMessage(),
                new DialogShareListener(shareDialog));
            shareDialog.dismiss();
          }
        });
        shareDialog.show();
      }
    });

    reportMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // A cached reason list opens the report dialog at once. Otherwise getReportReasonList
        // fetches the reasons and opens the dialog itself on success.
        if (!ListUtils.isEmpty(mReasonEntryList)) {
          new ReportInformationDialog(InformationDetailActivity.this, mReasonEntryList, mListener)
              .show();
        } else {
          getReportReasonList();
        }
      }
    });
    return dialog;
  }

  /**
   * Runs when a reason is chosen in ReportInformationDialog. It shows the loading indicator, posts
   * the report, and on either outcome dismisses the indicator and shows a toast.
   */
  private ReportListener mListener = new ReportListener() {
    @Override
    public void onReasonSelected(String tip) {
      LoadingManager.getInstance().show(InformationDetailActivity.this);
      HttpManager.getInstance().getApiManagerProxy().reportInformation(mInformationId, tip).subscribe(new BaseSubscriber<BaseResult>(){
        @Override
        public void onNext(BaseResult baseResult) {
          super.onNext(baseResult);
          LoadingManager.getInstance().dismiss(InformationDetailActivity.this);
          UiUtils.showToast(EvroLio.application, "举报成功");
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
          LoadingManager.getInstance().dismiss(InformationDetailActivity.this);
          UiUtils.showToast(EvroLio.application, "举报失败");
        }
      });
    }
  };

  private void getReportReasonList() {
    LoadingManager.getInstance().show(this);
    // Requests the reasons for the "news" category.
    HttpManager.getInstance().getApiManagerProxy().getReportReasonListV2("news").subscribe(
        new LifecycleSubscriber<BaseResult<List<ReasonEntry>>>(this){
      @Override
      public void onNext(BaseResult<List<ReasonEntry>> result) {
        super.onNext(result);
        LoadingManager.getInstance().dismiss(InformationDetailActivity.this);
        // Caches the list, so later report taps skip the request while the list is non-empty.
        mReasonEntryList = result.getData();
        new ReportInformationDialog(InformationDetailActivity.this, mReasonEntryList, mListener)
            .show();
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        // On failure only the loading indicator is cleared and nothing is cached, so the next tap
        // requests again.
        LoadingManager.getInstance().dismiss(InformationDetailActivity.this);
      }
    });
  }

  public interface ReportListener{
    void onReasonSelected(String tip);
  }

  private void initView() {
    mWebView = (WebView) findViewById(R.id.web_view);
    mProgressBar = (LoadWebViewProgressBar) findViewById(R.id.progress_bar);
    // Starts the bar at zero before binData begins loading the page.
    mProgressBar.setProgress(0);
    binData();
  }
}
