/*
 * Base activity that locks the orientation by device type, keeps itself in the App's activity list
 * from onCreate to onDestroy, and offers toolbar and toast helpers.
 */
package com.mibetia.mathfunm.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.util.Prefs;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class BaseActivity extends RxAppCompatActivity {
    public Prefs prefs = Prefs.getPrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and only when it differs from the current
        // request; tablets take sensor landscape, phones portrait.
        if(App.isTabletDevice()){
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }else{
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy.
        App.getCtx().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        App.getCtx().removeActivity(this);
    }

    /**
     * Makes the layout's toolbar the action bar, with the title and an up arrow that goes back.
     */
    protected void initToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was just set as it; the layout must
        // contain R.id.toolbar, or findViewById returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public void toast(String msg) {
        // The application context is used, so the toast holds no reference to this activity.
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }
}
