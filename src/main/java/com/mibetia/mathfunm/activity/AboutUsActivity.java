/*
 * Shows the app's name and version.
 */
package com.mibetia.mathfunm.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.util.AppInfoUtils;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("关于我们");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.about_version)).setText(String.format("版本：%s", AppInfoUtils.getVersionName(this)));
    }
}
