/*
 * Hosts a WebView that loads the "web_url" extra, shows a progress bar, and copies page titles
 * into the title bar. Link clicks are routed in shouldOverrideUrlLoading, and a JsBridge is
 * attached. When goToChat finds the user logged out, it records the uuid and a pending operation
 * and starts login. onResume then finishes the chat once the user is logged in. Otherwise goToChat
 * fetches the chat account id right away and opens the chat.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrolio.android.R;
import com.evrolio.android.jsbridge.JsBridge;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.NIMToken;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.ui.widget.LoadWebViewProgressBar;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class WebActivity extends BaseTitleActivity {
    private WebView mWebView;

    private LoadWebViewProgressBar mProgressBar;
    private String mUrl;

    /**
     * Markers for an operation deferred until after login; mLoginOp returns to NONE once handled.
     */
    private static int LOGIN_OP_NONE = 0x10000;
    private static final int LOGIN_OP_CONTACT = 0x10003;

    private int mLoginOp = LOGIN_OP_NONE;

    /**
     * Holds the uuid saved by goToChat while login runs; cleared once used.
     */
    private String mUuid = null;
    private Handler mHandler = new Handler();
    /**
     * Hides the progress bar; posted with a delay once loading completes.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getIntentData();
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when an operation is pending and the user is now logged in. While still logged
        // out, the operation is kept for the next resume. mLoginOp resets even when the uuid is
        // empty.
        if (mLoginOp != LOGIN_OP_NONE && UserManager.getInstance().isLoggedIn()) {
            switch (mLoginOp) {
                case LOGIN_OP_CONTACT:
                    if (!StringUtils2.isEmpty(mUuid)) {
                        getUserAccid(mUuid);
                        mUuid = null;
                    }
                    break;
            }
            mLoginOp = LOGIN_OP_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getIntentData() {
        mUrl = getIntent().getStringExtra("web_url");
    }

    private void initTitle() {
        setLeftText("");
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (LoadWebViewProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setProgress(0);
        binData();
    }

    private void binData() {
        mWebView = (WebView) findViewById(R.id.web_view);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("")) {// 跳到拨号程序
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(dialIntent);
                } else if (url.startsWith("mailto:")) {// 跳到发送邮件程序
                    try {
                        String[] emailReciver = url.split(":");
                        Intent data = new Intent(Intent.ACTION_SENDTO);
                        data.setData(Uri.parse(url));
                        data.putExtra(Intent.EXTRA_EMAIL, new String[]{emailReciver[1]});
                        startActivity(data);
                    } catch (Exception e) {
                    }
                } else {
                    // Any other URL loads in this same WebView.
                    mWebView.loadUrl(url);
                }
                Logger.debug("web_url", url);
                // Returning true for every URL stops the WebView from navigating on its own, so
                // each load goes through the branches above.
                return true;
            }

        };
        mWebView.setWebViewClient(webViewClient);
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Maps 0–100 to 0.0–1.0, e.g. 45 becomes 0.45.
                mProgressBar.setProgress((newProgress * 1.0f) / 100);
                if (newProgress >= 100) {
                    // Removing the callback before posting keeps one pending hide when 100 is
                    // reported more than once, so the bar hides 500 ms after the last report.
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 500);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Skips empty titles and ones starting with "http", such as a bare URL shown
                // before the real title.
                if (!StringUtils2.isEmpty(title) && !title.startsWith("http")) {
                    setLeftText(title);
                }
            }
        };
        mWebView.addJavascriptInterface(new JsBridge(this), "");
        mWebView.setWebChromeClient(chromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP subresources on HTTPS pages are blocked.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl(mUrl);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    public static void startNewTask(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_url", url);
        // The NEW_TASK flag lets a non-Activity context start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * A logged-out user is sent to login with the uuid kept for onResume. A logged-in user gets
     * the chat opened at once.
     */
    public void goToChat(String uuid) {
        if (!UserManager.getInstance().isLoggedIn()) {
            mLoginOp = LOGIN_OP_CONTACT;
            mUuid = uuid;
            StringUtils2.startLogin(this);
        } else {
            getUserAccid(uuid);
        }
    }

    private void getUserAccid(String uuid) {
        // Fetches the chat account id for the uuid. The subscriber is tied to this activity and
        // opens the chat with the returned accid.
        HttpManager.getInstance().getApiManagerProxy().getUserAccidV2(null, uuid).subscribe(new LifecycleSubscriber<BaseResult<NIMToken>>(this) {
            @Override
            public void onNext(BaseResult<NIMToken> nimTokenBaseResult) {
                super.onNext(nimTokenBaseResult);
                NimLoginManager.getInstance().openChatByAccid(WebActivity.this, nimTokenBaseResult.getData().getAccid());
            }
        });
    }
}
