/*
 * Keeps app-wide state. The instance stored in onCreate backs getCtx and isTabletDevice, and
 * checkedPosition tells the home screen which tab to open. A list of activities, added and removed
 * by callers, lets exit finish them all at once.
 */
package com.mibetia.mathfunm.base;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the static context, the selected home tab and the open activities.
 */
public class App extends Application {
    private static App ctx;
    /**
     * The selected home tab: 0 = home, 4 = me.
     */
    public static int checkedPosition = 0;
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }

    public static App getCtx() {
        return ctx;
    }

    public static boolean isTabletDevice() {
        // Reads the size bits of screenLayout; large and xlarge screens count as tablets.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // Looping over a copy avoids a ConcurrentModificationException if finishing an activity
        // leads to removeActivity during the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
