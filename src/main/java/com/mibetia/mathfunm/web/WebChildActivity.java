/*
 * Hosts one web page, whose URL arrives in the launch intent, in a landscape window with the
 * navigation bar hidden. onCreate reads the intent and calls initView. initView builds the X5 web
 * view, exposes a JsCallObj to page scripts, wires chrome and view clients that switch between the
 * page layout and a failure layout, and loads the URL only when a network connection is reported.
 * Lifecycle callbacks record the current stage in state, pause and resume the web view and its
 * background music, and tear the view down on destroy. Close and status bar events arrive over
 * EventBus on the main thread.
 */
package com.mibetia.mathfunm.web;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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

public class WebChildActivity extends BaseActivity {
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TOOLBAR = "KEY_TOOLBAR";
    public static final String KEY_PDF = "KEY_PDF";
    /**
     * Boolean extra. When true, onResume requests portrait after any tablet landscape request, so
     * portrait wins.
     */
    public static final String KEY_PORTRAIT = "portrait";
    private LinearLayout llWeb;
    private LinearLayout llFail;
    private ProgressBar progressBar;

    private X5WebView webView;
    /**
     * Created in initView and used by onPause and onResume, which therefore depend on initView
     * having run in onCreate.
     */
    private JsCallObj jsCallObj = null;
    private String pageUrl;
    private boolean isPortrait = false;

    private static final int STATE_START = 1;
    private static final int STATE_RESUME = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_STOP = 4;
    private static final int STATE_RESTART = 5;
    private static final int STATE_DESTORY = 6;
    /**
     * Last lifecycle stage reached, one of the STATE_ values; it stays 0 until onStart, and only
     * onCloseEvent reads it.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        NavigationBarUtil.hide(getWindow());
        // Landscape following the sensor is requested unless already set; onResume may replace
        // this with portrait for launches carrying KEY_PORTRAIT.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_web_child);
        // initView calls pageUrl.startsWith, so a launch is expected to carry KEY_URL.
        if (getIntent() != null) {
            this.pageUrl = getIntent().getStringExtra(KEY_URL);
            isPortrait = getIntent().getBooleanExtra(KEY_PORTRAIT, false);
        }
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
        // setSupportActionBar on the line before supplies the action bar this relies on.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 监听返回按钮
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The toolbar is wired with a back arrow but hidden here, so back navigation comes through
        // the key listener and onBackPressed.
        toolbar.setVisibility(View.GONE);
        // Built with the activity as context, so the error dialog below can take its context from
        // the web view.
        webView = new X5WebView(this, null);
        frameLayout.addView(webView);
        jsCallObj = new JsCallObj(webView);
        // 将JsCallObj对象配置给web对象
        webView.addJavascriptInterface(jsCallObj, "MathFunMid");

        // Pages loaded from local files get JavaScript switched off; other URLs keep the setting
        // made when the view was built.
        if (pageUrl.startsWith("file://")) {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        // Video parameters are passed only when the extension object is available; otherwise the
        // engine's defaults apply.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false); // true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false); // false：关闭小窗，true：开启小窗
            data.putInt("DefaultVideoScreen", 1); // 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
        // Adds hiding the system bars on top of the base class's full-screen container, and shows
        // them again on exit.
        webView.setWebChromeClient(new MyWebChromeClient(this, progressBar) {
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
        // This client receives only the launch URL; its own pageUrl changes as pages start, but
        // the activity's pageUrl does not, so refresh reloads the launch URL.
        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // Each page start restores the page layout, so a successful reload after a failure
                // hides the failure layout again.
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
                AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
                builder.setTitle("提示");
                // The message is the numeric error code and the description joined by a full-width
                // colon.
                builder.setMessage(webResourceError.getErrorCode() + "：" + webResourceError.getDescription());
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        });

        // A back key press with history goes back inside the page and is consumed; otherwise
        // returning false lets the key reach the activity, which finishes.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // When offline at start, nothing is loaded and the failure layout is shown; refresh is the
        // way to retry.
        if (NetWorkUtil.netWorkConnection(this)) {
            // 加载需要显示的网页
            webView.loadUrl(pageUrl);
        } else {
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
     * Takes a View so it has the form of a click handler. It loads pageUrl, the launch URL, not
     * the page last navigated to, and leaves the failure layout in place when still offline.
     */
    public void refresh(View view) {
        if (NetWorkUtil.netWorkConnection(this)) {
            llFail.setVisibility(View.GONE);
            llWeb.setVisibility(View.VISIBLE);
            // 加载需要显示的网页
            webView.loadUrl(pageUrl);
        } else {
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive sticky flags are reapplied each time the window regains focus, for example
        // after a dialog closes, so the bars are hidden again.
        if (hasFocus && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        state = STATE_START;
    }

    @Override
    public void onStop() {
        super.onStop();
        state = STATE_STOP;
    }

    @Override
    public void onPause() {
        super.onPause();
        state = STATE_PAUSE;
        // The web view and its timers are paused and the JsCallObj music is stopped; onResume
        // undoes all three.
        webView.onPause();
        webView.pauseTimers();
        jsCallObj.stopBackgroundMusic();
    }

    @Override
    public void onResume() {
        /* 平板强制横屏*/
        if (App.isTabletDevice() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (isPortrait){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // Starts again the music that onPause stopped.
        if (prefs.getMusicEnable()) {
            jsCallObj.playBackgroundMusic();
        }
        // The keyboard is hidden on every resume, and state is set to STATE_RESUME last.
        SoftKeyboardUtil.hideSoftKeyboard(this);
        state = STATE_RESUME;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        state = STATE_RESTART;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the EventBus registration from onCreate is
        // undone.
        webView.removeAllViews();
        webView.destroy();
        state = STATE_DESTORY;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloseEvent closeEvent) {
        if (closeEvent.getClose()) {
            // A close is ignored while stopped or restarted and acts only in the resumed stage;
            // for example, a close arriving while paused (state 3) leaves the activity open.
            if (state == STATE_STOP ||state == STATE_RESTART){

            } else if (state == STATE_RESUME){
                finish();
            }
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
