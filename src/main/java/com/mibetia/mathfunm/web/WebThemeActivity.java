/*
 * Hosts one web page, whose URL and title arrive in the launch intent, with the title applied to
 * the activity. initView builds an X5 web view on the application context, exposes a JsCallObj to
 * scripts, and wires chrome and view clients that switch between the page layout and a failure
 * layout. The URL loads only when a network connection is reported. Pausing stops the music and
 * the web view, and resuming restarts them. A close event finishes the activity whatever its
 * lifecycle stage, and a status bar event with code 0 hides the navigation bar again.
 */
package com.mibetia.mathfunm.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.model.JsCallObj;
import com.mibetia.mathfunm.model.event.CloseEvent;
import com.mibetia.mathfunm.model.event.StateBarEvent;
import com.mibetia.mathfunm.util.NavigationBarUtil;
import com.mibetia.mathfunm.util.NetWorkUtil;
import com.mibetia.mathfunm.util.SoftKeyBoardListener;
import com.mibetia.mathfunm.util.SoftKeyboardUtil;
import com.mibetia.mathfunm.util.SystemUIVisibilityUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebThemeActivity extends BaseActivity {
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_TOOLBAR = "KEY_TOOLBAR";
    public static final String KEY_PDF = "KEY_PDF";

    private LinearLayout llWeb;
    private LinearLayout llFail;
    private ProgressBar progressBar;

    private X5WebView webView;
    private JsCallObj jsCallObj = null;
    private String pageUrl;
    /**
     * Once an intent exists, the empty default is replaced by whatever getStringExtra returns for
     * KEY_TITLE, null included.
     */
    private String pageTitle = "";
    private boolean isShowToolbar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_web_child);
        if (getIntent() != null) {
            this.pageUrl = getIntent().getStringExtra(KEY_URL);
            this.pageTitle = getIntent().getStringExtra(KEY_TITLE);
            this.isShowToolbar = getIntent().getBooleanExtra(KEY_TOOLBAR, false);
        }
        setTitle(pageTitle);
        initView();
        EventBus.getDefault().register(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void initView() {
        llWeb = findViewById(R.id.layout_web_child);
        llFail = findViewById(R.id.layout_page_failed_banner_detail);
        FrameLayout frameLayout = findViewById(R.id.child_content);
        progressBar = findViewById(R.id.web_progress);
        //工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //设置显示返回箭头
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 监听返回按钮
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Built on the application context, so the error dialog below uses WebThemeActivity.this
        // rather than the view's context.
        webView = new X5WebView(getApplicationContext(), null);
        frameLayout.addView(webView);
        jsCallObj = new JsCallObj(webView);
        // 将JsCallObj对象配置给web对象
        webView.addJavascriptInterface(jsCallObj, "MathFunMid");
        // Hides the system bars while a video is full screen and restores them on exit, on top of
        // the base class's container handling.
        webView.setWebChromeClient(new MyWebChromeClient(this, progressBar){
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                // 全屏播放时隐藏系统栏
                SystemUIVisibilityUtil.hideSystemUI(getWindow().getDecorView());
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // 退出全屏时恢复系统栏
                SystemUIVisibilityUtil.showSystemUI(getWindow().getDecorView());
            }
        });
        // Gets the launch URL only; the activity's pageUrl never changes, so refresh always
        // reloads that URL.
        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // Each page start shows the page layout again and hides the failure layout.
                llWeb.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(view, webResourceRequest, webResourceError);
                // A failed image or script leaves the page in view; only the page itself failing
                // hides it.
                if (!webResourceRequest.isForMainFrame()) {
                    return;
                }
                llWeb.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);
                // Uses the platform AlertDialog imported in this file, with the activity as
                // context.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebThemeActivity.this);
                builder.setTitle("提示");
                builder.setMessage(webResourceError.getErrorCode() + "：" + webResourceError.getDescription());
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        });
        // A back key press with history goes back inside the page and is consumed; returning false
        // passes it on to the activity.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // When offline, nothing is loaded, the failure layout is shown, and refresh is left to
        // retry.
        if (NetWorkUtil.netWorkConnection(this)){
            // 加载需要显示的网页
            webView.loadUrl(pageUrl);
        }else {
            llWeb.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show();
        }
        // The navigation bar is hidden again whenever the soft keyboard appears or goes away.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                NavigationBarUtil.hide(getWindow());
            }

            @Override
            public void keyBoardHide(int height) {
                NavigationBarUtil.hide(getWindow());
            }
        });
    }

    /**
     * Has the View-argument form of a click handler. When online it swaps back to the page layout
     * before reloading the launch URL; otherwise it only shows a toast.
     */
    public void refresh(View view){
        if (NetWorkUtil.netWorkConnection(this)){
            llFail.setVisibility(View.GONE);
            llWeb.setVisibility(View.VISIBLE);
            // 加载需要显示的网页
            webView.loadUrl(pageUrl);
        }else {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps back through page history first and finishes only when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The music is stopped before the web view and its timers are paused.
        jsCallObj.stopBackgroundMusic();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        /* 平板强制横屏*/
        if (App.isTabletDevice() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // Only tablets are forced to landscape here; on other devices no orientation is
            // requested by this class.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // Starts again the music that onPause stopped.
        if (prefs.getMusicEnable()) {
            jsCallObj.playBackgroundMusic();
        }
        // The keyboard is hidden on every resume, after the web view and music restart.
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the EventBus registration from onCreate is
        // undone.
        webView.removeAllViews();
        webView.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloseEvent closeEvent) {
        if (closeEvent.getClose()) {
            // Finishes in any lifecycle stage, unlike WebChildActivity, which acts only while
            // resumed.
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateBarEvent(StateBarEvent stateBarEvent) {
        // Code 0 hides the navigation bar again; any other code is ignored.
        if (stateBarEvent.getCode() == 0) {
            NavigationBarUtil.hide(getWindow());
        }
    }
}
