/*
 * Exposes methods that page JavaScript in a WebView can call, since each is marked
 * @JavascriptInterface. Those calls run off the UI thread, so any method that builds dialogs or
 * changes views posts a Runnable to the activity returned by UiUtils.findActivity. openApp sends
 * chat links to WebActivity.goToChat and hands any other URL to the system as a browsable VIEW
 * intent. confirm parses a JSON command and, for the "openKefuChat" action, shows a two-button
 * dialog. Its confirm button fetches the customer service list and opens ChatActivity for the
 * first entry.
 */
package com.evrolio.android.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.result.JSInterfaceClass;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.TwoButtonTipsDialog;
import com.evrolio.android.ui.util.UiUtils;

import rx.Subscriber;

import java.util.List;

/**
 * js注册的interface
 */

public class JsBridge {
    /**
     * Host activity, used as the dialog context and to start intents; WebActivity-only calls are
     * made after an instanceof check.
     */
    private BaseActivity activity;

    public JsBridge(BaseActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showKefuDialog() {
        // Dialogs must be built on the UI thread, and a JavaScript call arrives on a different
        // one.
        UiUtils.findActivity(activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final OneLineTipsDialog oneLineTipsDialog = new OneLineTipsDialog(activity);
                oneLineTipsDialog.setTitle("提示").setTips("联系在线客服为你解决问题").setSubmitText("确定").
                        setSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });
    }

    @JavascriptInterface
    public void isFenJieApp(){
    }

    @JavascriptInterface
    public void openApp(String url) {
        // Both substrings must appear, e.g. a URL with "homepage", "chat" and ?uuid=abc leads to
        // goToChat("abc"); without a uuid parameter getQueryParameter gives null. Nothing happens
        // if the host is not a WebActivity.
        if (url.contains("homepage") && url.contains("chat")) {
            Uri uri = Uri.parse(url);
            String customIdentify = uri.getQueryParameter("uuid");
            if (activity instanceof WebActivity) {
                WebActivity context = (WebActivity) activity;
                context.goToChat(customIdentify);
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                // Clears any explicit component or selector, so the target is resolved only from
                // the URI and the browsable category.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sets the text only when the host is a WebActivity; title is final so the Runnable can
     * capture it.
     */
    @JavascriptInterface
    public void setWebViewTitle(final String title) {
        UiUtils.findActivity(activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof WebActivity) {
                    WebActivity context = (WebActivity) activity;
                    context.setLeftText(title);
                }
            }
        });
    }

    @JavascriptInterface
    public void confirm(String jsonStr) {
        Gson gson = new Gson();
        // Parsing happens on the calling thread, before the UI work is posted.
        final JSInterfaceClass jsInterfaceClass = gson.fromJson(jsonStr, JSInterfaceClass.class);
        UiUtils.findActivity(activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only this action is handled; any other action shows nothing. Putting the
                // constant first keeps a null action from throwing here.
                if ("openKefuChat".equals(jsInterfaceClass.getAction())) {
                    final TwoButtonTipsDialog twoButtonDialog = new TwoButtonTipsDialog(activity);
                    twoButtonDialog.setTitle("提示");
                    twoButtonDialog.setTips(jsInterfaceClass.getMessage());
                    twoButtonDialog.setTipsGravity(Gravity.CENTER);
                    twoButtonDialog.setSecondButtonText("确定");
                    twoButtonDialog.setSecondButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog stays open while the list loads and is dismissed only
                            // after ChatActivity starts, with the first entry's accid as the
                            // "identify" extra.
                            fetchCustomerServices(new BaseSubscriber<BaseResult<List<CustomerService>>>() {


                                @Override
                                public void onNext(BaseResult<List<CustomerService>> listBaseResult) {
                                    // Lets BaseSubscriber run its own onNext handling before the
                                    // chat screen opens.
                                    super.onNext(listBaseResult);
                                    Intent intent = new Intent(activity, ChatActivity.class);
                                    intent.putExtra("identify", listBaseResult.getData().get(0).getAccid());
                                    activity.startActivity(intent);
                                    twoButtonDialog.dismiss();
                                }
                            });
                        }
                    });
                    // The first button only closes the dialog, with no request made.
                    twoButtonDialog.setFirstButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            twoButtonDialog.dismiss();
                        }
                    });
                    twoButtonDialog.show();
                }
            }
        });
    }


    /*
     * 获取客服列表
     */
    private void fetchCustomerServices(Subscriber<BaseResult<List<CustomerService>>> subscriber) {
        // Results and errors go to the caller's subscriber; no scheduler is applied here, so
        // threading is whatever the returned Observable already uses.
        HttpManager.getInstance().getApiManagerProxy().getCustomerServiceList()
                .subscribe(subscriber);
    }
}
