/*
 * Shows the app's name and version.
 */
package com.mibetia.mathfunm.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.util.AppInfoUtils;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the lookup below, because findViewById returns null until a
        // layout has been inflated; the label then shows the app's version name after its prefix.
        setContentView(R.layout.activity_about_us);
        initToolbar("关于我们");
        ((TextView) findViewById(R.id.about_version)).setText(String.format("版本：%s", AppInfoUtils.getVersionName(this)));
    }
}
