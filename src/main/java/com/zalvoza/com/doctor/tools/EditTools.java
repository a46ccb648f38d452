/*
 * Lazily creates one shared list of registered activities; each registration first drops the
 * entries already destroyed, then appends the new one.
 */
package com.zalvoza.com.doctor.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the activities that register themselves.
 */
public class EditTools {

    private static EditTools instance;

    private ArrayList<Activity> activities = new ArrayList<Activity>();

    public static EditTools getInstance() {
        if (instance == null) {
            instance = new EditTools();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Removing through the iterator is needed, as calling activities.remove inside the loop
        // would throw ConcurrentModificationException.
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        activities.add(activity);
    }
}
