/*
 * Divides its height into one equal slot per letter, draws each letter centred in its slot, and
 * maps the y position of a touch to the slot beneath it. choose holds the last reported slot
 * during a touch, so the listener fires only when the letter changes, and it is reset to -1 on
 * release.
 */
package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index A-Z and "#". Touching or sliding over it reports the letter under the
 * finger (isTouched true) each time it changes, and the last letter again on release (isTouched
 * false).
 */
public class SlideBar extends View {

    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchLetterChangeListenner listenner;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int choose = -1;
    private boolean isTouched;

    public SlideBar(Context context) {
        super(context);
        init();
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isTouched) {
            // A translucent dark tint marks the bar while a finger is on it.
            canvas.drawColor(0x33000000);
        }
        float itemHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            // ascent is negative, so this centres the text vertically in its slot; for example
            // slot 20, ascent -11 and descent 3 give a baseline 14 px below the slot top.
            float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 with 27 letters and y 250 give 12.5, truncated to 12, which is "M".
        int index = (int) (event.getY() / getHeight() * letters.length);
        // A finger slid above or below the bar gives an index outside 0..26, so it is clamped to
        // "A" or "#".
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouched = true;
                if (index != choose) {
                    choose = index;
                    if (listenner != null) {
                        listenner.onTouchLetterChange(true, letters[index]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouched = false;
                // Skipped when no down or move event has set a letter since the last release.
                if (listenner != null && choose != -1) {
                    listenner.onTouchLetterChange(false, letters[choose]);
                }
                // Reset so that the next touch reports its first letter even when it is the same
                // one as before.
                choose = -1;
                invalidate();
                break;
        }
        return true;
    }

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(boolean isTouched, String letter);
    }
}
