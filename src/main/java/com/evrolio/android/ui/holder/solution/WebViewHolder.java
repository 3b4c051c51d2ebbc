/*
 * Hosts a WebView in a list row: the constructor sets the clients and settings once, and loadUrl
 * passes a page address straight to the view.
 */
package com.evrolio.android.ui.holder.solution;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.SolutionActivity;
import com.evrolio.android.ui.util.UiUtils;

public class WebViewHolder extends RecyclerView.ViewHolder {
    private WebView webView;
    public WebViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        webView = (WebView) itemView.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The view's context is walked to its activity; only a SolutionActivity host is
                // told the page finished, and other hosts get no callback.
                Activity activity = UiUtils.findActivity(view);
                if (activity instanceof SolutionActivity) {
                    ((SolutionActivity) activity).onWebViewLoadSuccess();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript and DOM storage are both turned on before any loadUrl call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
