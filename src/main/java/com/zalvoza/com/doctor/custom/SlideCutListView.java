package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Holds SlideAbleListener, through which an adapter (Adapter_DF07, Adapter_DF1301) says per row
 * whether the row may be slid to the left; SwipeMenuListView asks it.
 */
public class SlideCutListView extends ListView {

    public SlideCutListView(Context context) {
        super(context);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface SlideAbleListener {
        Boolean getLeftSlideAble(int position);
    }
}
