/*
 * Feeds X5 web view events back into the hosting activity's UI. Loading progress drives a progress
 * bar, JavaScript alert and confirm calls become modal dialogs, and full-screen video is shown in
 * a container laid over the window's decor view. The activity is held weakly, and each callback
 * that builds a dialog or touches the window calls get() at that moment. onShowCustomView stores
 * the container, video view and callback that onHideCustomView later needs to remove the container
 * and tell the engine the view is gone, so the two are expected in that order.
 */
package com.mibetia.mathfunm.web;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

public class MyWebChromeClient extends WebChromeClient {
    //视频载体
    private View myVideoView;
    //视频画面的容器
    private FrameLayout fullContainer;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Held weakly, so this client, which the web view keeps, does not by itself keep the activity
     * reachable.
     */
    private WeakReference<Activity> activity;
    private ProgressBar progressBar;

    public MyWebChromeClient(Activity activity, ProgressBar progressBar) {
        this.activity = new WeakReference<>(activity);
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Log.i("onProgressChanged", newProgress + "%");
        // At 100 or more the bar is hidden. Below that it is first made visible if it was
        // invisible or gone, then set to the value; for example, 40 shows the bar at 40.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);//加载完网页进度条消失
        } else {
            if (View.INVISIBLE == progressBar.getVisibility() || View.GONE == progressBar.getVisibility()) {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
            }
            progressBar.setProgress(newProgress);//设置进度值
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.get());
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> result.confirm());
        // Not cancelable, so the dialog can only close through OK, which is what sends the reply
        // to the page.
        builder.setCancelable(false);
        builder.create();
        builder.show();
        // Returning true tells the engine the alert is handled here, and the script's alert call
        // waits until OK calls result.confirm().
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.get());
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> result.confirm());
        // Cancel makes the page's confirm() return false and OK makes it return true; with
        // setCancelable(false), one of the two always answers.
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> result.cancel());
        builder.setCancelable(false);
        builder.create();
        builder.show();
        return true;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // 全屏播放时把视频画面放进铺满窗口的容器中
        FrameLayout decorView = (FrameLayout) activity.get().getWindow().getDecorView();
        // The container fills the decor view, so the video covers the whole window, app content
        // included.
        fullContainer = new FrameLayout(activity.get());
        fullContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        decorView.addView(fullContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Kept so onHideCustomView knows a container was added; while it is null, the removal step
        // is skipped.
        myVideoView = view;
        this.customViewCallback = customViewCallback;
    }

    @Override
    public void onHideCustomView() {
        // The engine is told first, and the callback is cleared so that a second hide call does
        // not notify it twice.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        // Removes the container added by onShowCustomView and drops both references, so a later
        // show starts from an empty state.
        if (myVideoView != null) {
            ((FrameLayout) activity.get().getWindow().getDecorView()).removeView(fullContainer);
            fullContainer = null;
            myVideoView = null;
        }
    }

}
