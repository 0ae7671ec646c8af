/*
 * Applies one set of WebView options, and measures or empties the app's cache directory, using
 * StringUtils to size it. clearCache deletes everything inside the cache directory but keeps the
 * directory itself.
 */
package com.mibetia.mathfunm.web;

import android.content.Context;

import com.mibetia.mathfunm.util.StringUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * The settings every page's WebView gets, and the app's cache (web pages and images).
 */
public class WebViewSetting {

    public static void set(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and web databases are on for the pages' scripts.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Wide viewport with overview mode zooms a page out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Media may start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * The cache's size, readable, such as "1.2MB".
     */
    public static String getCacheSize(Context context) {
        try {
            return StringUtils.getPrintSize(StringUtils.getFileSize(context.getCacheDir()));
        } catch (Exception e) {
            return StringUtils.getPrintSize(0);
        }
    }

    public static void clearCache(Context context) {
        delete(context.getCacheDir(), false);
    }

    /**
     * Depth first: children are deleted before their folder, since only an empty folder can be
     * deleted. self false spares the root. Delete results are not checked.
     */
    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
