/*
 * Full-screen host for one level fragment built from the chapter id passed in the intent, with the
 * navigation bar hidden and the orientation fixed to landscape on tablets or portrait on phones.
 */
package com.mibetia.mathfunm.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.fragment.LevelFragment;
import com.mibetia.mathfunm.util.NavigationBarUtil;

public class LevelActivity extends AppCompatActivity {
    public static final String KEY_ID = "chapterId";
    /**
     * Starts empty but becomes null when the intent lacks the extra, since getStringExtra returns
     * null for a missing key.
     */
    private String chapterId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationBarUtil.hide(getWindow());

        if(App.isTabletDevice()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null) {
            chapterId = getIntent().getStringExtra(KEY_ID);
        }

        setContentView(R.layout.activity_level);

        // A recreated activity keeps the fragment it restored.
        if (savedInstanceState == null) {
            LevelFragment fragment = LevelFragment.newInstance(chapterId);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "levelFragment").commit();
        }
    }
}
