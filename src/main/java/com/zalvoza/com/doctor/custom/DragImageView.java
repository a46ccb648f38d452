/*
 * Keeps a mode of drag, zoom or none from the touch events and applies the result through the
 * view's own scale and translation, not an image matrix. Zoom is the ratio of finger spacing to
 * the spacing when the second finger landed, and each change of scale or position is clamped by
 * limitTranslation. The moved flag, set by a drag past the touch slop or by any zoom, decides
 * whether the release counts as a click.
 */
package com.zalvoza.com.doctor.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Image view for the full-size picture screen: two fingers zoom it (1x to 4x), one finger drags
 * the zoomed picture within the screen, and a tap without movement counts as a click.
 */
public class DragImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private Activity mActivity;
    /**
     * When left at 0, limitTranslation uses the view's own width (or height) instead.
     */
    private int screen_W;
    private int screen_H;

    private int mode = MODE_NONE;
    private boolean moved;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private float startDistance;
    private float startScale;
    /**
     * Current zoom factor, kept within MIN_SCALE..MAX_SCALE; it starts at 1, so dragging stays off
     * until the first zoom.
     */
    private float scale = MIN_SCALE;
    private int touchSlop;

    public DragImageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setScreen_W(int screen_W) {
        this.screen_W = screen_W;
    }

    public void setScreen_H(int screen_H) {
        this.screen_H = screen_H;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG;
                moved = false;
                // Raw screen coordinates are used because the view itself moves; coordinates
                // relative to the view would shift with each translation.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);
                // Fingers closer together than the slop start no zoom and leave the mode as it
                // was.
                if (startDistance > touchSlop) {
                    mode = MODE_ZOOM;
                    startScale = scale;
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    // Example: startScale 1.5, start spacing 200 and spacing now 400 give 3;
                    // spacing 600 would give 4.5, which is clamped to 4.
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * spacing(event) / startDistance));
                    setScaleX(scale);
                    setScaleY(scale);
                    limitTranslation();
                } else if (mode == MODE_DRAG) {
                    if (Math.abs(event.getRawX() - downX) > touchSlop
                            || Math.abs(event.getRawY() - downY) > touchSlop) {
                        moved = true;
                    }
                    // At scale 1 nothing moves, yet lastX and lastY are still updated below, so a
                    // later drag moves only by the change since the previous event.
                    if (moved && scale > MIN_SCALE) {
                        setTranslationX(getTranslationX() + event.getRawX() - lastX);
                        setTranslationY(getTranslationY() + event.getRawY() - lastY);
                        limitTranslation();
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After a zoom the remaining finger does not drag, so the picture does not jump.
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                // A tap with no drag or zoom is passed on as a click, so an OnClickListener set on
                // the view still runs.
                if (!moved) {
                    performClick();
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    /**
     * Keeps the zoomed picture covering the screen area: it may move at most by the part that
     * sticks out past the screen on each side.
     */
    private void limitTranslation() {
        int areaW = screen_W > 0 ? screen_W : getWidth();
        int areaH = screen_H > 0 ? screen_H : getHeight();
        // Example: width 1080, scale 2 and screen width 1080 give (2160 - 1080) / 2 = 540, so the
        // translation stays within -540..540; at scale 1 the limit is 0 and the picture returns to
        // centre.
        float maxX = Math.max(0, (getWidth() * scale - areaW) / 2);
        float maxY = Math.max(0, (getHeight() * scale - areaH) / 2);
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }

    private float spacing(MotionEvent event) {
        float x = (event.getX(0) - event.getX(1)) * getScaleX();
        float y = (event.getY(0) - event.getY(1)) * getScaleY();
        return (float) Math.sqrt(x * x + y * y);
    }
}
