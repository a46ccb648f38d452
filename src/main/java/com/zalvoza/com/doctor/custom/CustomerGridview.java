package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures all of its rows, so that inside a ScrollView it shows
 * every cell at full height instead of scrolling by itself.
 */
public class CustomerGridview extends GridView {

    private boolean expanded = false;

    public CustomerGridview(Context context) {
        super(context);
    }

    public CustomerGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callers set this again after each change of the data, so the new height is measured.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry, so every row is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
