/*
 * Singleton list of live activities: addActivity and removeActivity keep it current, and
 * finishAllActivity finishes every one still in it.
 */
package com.melrafen.heartiedu;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open screens, so that quitting can finish them all.
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy, so a removeActivity made during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities))
            activity.finish();
    }
}
