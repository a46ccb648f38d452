package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Gesture listener for GestureList; it keeps the default (no-op) handling of every gesture.
 */
public class Gesture extends GestureDetector.SimpleOnGestureListener {

    private Context context;

    public Gesture(Context context) {
        this.context = context;
    }
}
