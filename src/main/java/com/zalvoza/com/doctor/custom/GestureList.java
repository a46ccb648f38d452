/*
 * A ListView that passes every touch to its own GestureDetector, built on a Gesture listener,
 * before the normal ListView handling. Each constructor builds the detector the same way and logs
 * a different marker, so the log shows which constructor ran.
 */
package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zalvoza.com.doctor.Activity.BaseActivity;

public class GestureList extends ListView {
    GestureDetector gestureDetector;
    Context context;
    /**
     * The field initializer copies BaseActivity.flag once when the list is created, so later
     * changes to that static value do not reach this field.
     */
    int flag = BaseActivity.flag;

    public GestureList(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(context, new Gesture(context));
        // The marker "1", "2" or "3" equals the number of constructor arguments.
        Log.d("12", "1");
    }

    public GestureList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, new Gesture(context));
        Log.d("12", "2");
    }

    public GestureList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        gestureDetector = new GestureDetector(context, new Gesture(context));
        Log.d("12", "3");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The gesture detector sees the event, and ListView scrolls and reports whether it consumed the touch.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);

    }
}
