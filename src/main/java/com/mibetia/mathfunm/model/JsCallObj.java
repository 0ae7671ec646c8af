package com.mibetia.mathfunm.model;

import android.webkit.JavascriptInterface;

import com.mibetia.mathfunm.model.event.CloseEvent;
import com.mibetia.mathfunm.model.event.StateBarEvent;
import com.mibetia.mathfunm.util.Prefs;
import com.mibetia.mathfunm.web.X5WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * The bridge between an activity page and the app, exposed to the page as "MathFunMid".
 */
public class JsCallObj {
    private X5WebView webView;

    public JsCallObj(X5WebView webView) {
        this.webView = webView;
    }

    public void playBackgroundMusic() {
        webView.evaluateJavascript("window.playBackgroundMusic && playBackgroundMusic()", null);
    }

    public void stopBackgroundMusic() {
        webView.evaluateJavascript("window.stopBackgroundMusic && stopBackgroundMusic()", null);
    }

    /**
     * The page is done: close its screen.
     */
    @JavascriptInterface
    public void close() {
        EventBus.getDefault().post(new CloseEvent(true));
    }

    /**
     * Hides the system bars again.
     */
    @JavascriptInterface
    public void hideStateBar() {
        EventBus.getDefault().post(new StateBarEvent(0));
    }

    @JavascriptInterface
    public void setMusicEnable(boolean enable) {
        Prefs.getPrefs().setMusicEnable(enable);
    }
}
