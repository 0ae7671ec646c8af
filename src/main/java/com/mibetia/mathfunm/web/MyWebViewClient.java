/*
 * Keeps a progress bar in step with page loads, showing it when a page starts and hiding it when
 * the page finishes. URL loads whose scheme is neither http nor https are taken over and passed to
 * loadUrl, while http(s) loads are left to the engine. The URL of the latest started page is
 * recorded in pageUrl; both intercept overrides only defer to the base class.
 */
package com.mibetia.mathfunm.web;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MyWebViewClient extends WebViewClient {

    private String pageUrl;

    private ProgressBar progressBar;

    public MyWebViewClient(String pageUrl, ProgressBar progressBar) {
        this.pageUrl = pageUrl;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean shouldOverride = false;
        // For example, a URL beginning "file:" goes through webView.loadUrl and returns true,
        // while one beginning "https:" returns false, so the engine loads it itself.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            webView.loadUrl(url);
            shouldOverride = true;
        }
        return shouldOverride;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        this.pageUrl = url;
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }


}
