/*
 * Web view that applies WebViewSetting.set to itself when constructed and makes its inner view
 * clickable.
 */
package com.mibetia.mathfunm.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet set) {
        super(context, set);
        WebViewSetting.set(this);
        this.getView().setClickable(true);
    }

}
