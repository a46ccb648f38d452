/*
 * Touch events pass through onInterceptTouchEvent and then onTouchEvent, which share a small state
 * machine (mTouchState) with the row under the finger (mTouchRow) and the single open row
 * (mOpenRow). A down event records where it started and may close the open row; the first move
 * past the touch slop picks vertical or horizontal; horizontal moves scroll the row holder;
 * release settles the row open or closed at half the menu width. The wrapper adapter reuses row
 * holders, closes them on reuse and builds each holder's menu once.
 */
package com.zalvoza.com.doctor.SwipeView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.zalvoza.com.doctor.custom.SlideCutListView;

import java.util.List;

/**
 * 功能描述：可左滑显示菜单的列表
 * <p>
 * Each row the adapter returns is wrapped in a layout that holds the row and, to its right, the
 * menu built by the SwipeMenuCreator. Dragging a row to the left scrolls the menu into view; a
 * tap on a menu button calls the OnMenuItemClickListener with the row position and the button
 * index, then closes the menu. Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView {

    /**
     * TOUCH_NONE means the direction is not yet decided, TOUCH_X that this gesture drags a row,
     * TOUCH_Y that it is a vertical scroll left to the ListView, and TOUCH_BLOCK that the gesture
     * only closed the open row, so every later event of it is swallowed until up or cancel.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;
    private static final int TOUCH_BLOCK = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The caller's adapter, kept unwrapped so isSlideAble can test its type; the ListView itself
     * holds the wrapper.
     */
    private ListAdapter mAdapter;

    /**
     * Distance in pixels a finger must travel before the gesture counts as a drag, taken from the
     * system configuration.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState = TOUCH_NONE;
    /**
     * Scroll offset of mTouchRow at the down event; a drag adds the finger's leftward travel to
     * it, so dragging an already open row carries on from where it sits.
     */
    private int mStartOffset;
    private SwipeMenuLayout mTouchRow;
    /**
     * The one row left open after a release, or null; cleared whenever that row closes or its
     * holder is reused for another position.
     */
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The creator is asked for a row's menu when the row is first shown, so it may be set before
     * or after setAdapter.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The holders of the previous adapter are dropped, so no open row may survive the change.
        mOpenRow = null;
        mAdapter = adapter;
        // A null adapter is passed on as null, since the wrapper would call through to it.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends this and the gesture's later events to onTouchEvent instead of
        // the row's children, so a menu button only receives a tap while the list does not
        // intercept.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // A down that only closed the open row is taken by the list, so the row beneath
                // never sees a press.
                if (mTouchState == TOUCH_BLOCK) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal swipe starts, the list takes the gesture over from the row's
                // own clickable views.
                if (mTouchState == TOUCH_NONE && checkSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchState == TOUCH_BLOCK) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_BLOCK) {
                    return true;
                }
                // The direction can still be undecided here when no child took the down event,
                // because the list then receives the moves directly without interception.
                if (mTouchState == TOUCH_NONE) {
                    checkSwipe(ev);
                }
                if (mTouchState == TOUCH_X) {
                    // A leftward move makes mDownX minus getX positive: with mStartOffset 0, a
                    // down at x 500 and a move to x 380 scroll the row by 120; setOffset clamps
                    // the result to 0..menu width.
                    mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_BLOCK) {
                    mTouchState = TOUCH_NONE;
                    return true;
                }
                if (mTouchState == TOUCH_X) {
                    // Example: two 180-pixel buttons give a menu width of 360, so a release at
                    // scroll 181 opens the menu and one at 180 closes it, since the test is
                    // strictly greater.
                    mTouchState = TOUCH_NONE;
                    // Released past half of the menu width: the menu stays open.
                    if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
                        mTouchRow.smoothOpen();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.smoothClose();
                        // Only forgets the open row if it was this one; any other open row was
                        // already closed in onDown.
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    return true;
                }
                // A vertical or undecided gesture resets the state and falls through to the
                // ListView's usual scroll or click handling.
                mTouchState = TOUCH_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A touch outside the open menu only closes it and is not passed on.
     */
    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_NONE;
        // Off any row pointToPosition gives INVALID_POSITION (-1), so the index is negative and
        // getChildAt returns null; header or footer views are not holders either, so mTouchRow is
        // null and no swipe can start.
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        mStartOffset = mTouchRow == null ? 0 : mTouchRow.getScrollX();

        if (mOpenRow != null) {
            // The revealed menu covers x from width minus scroll up to width: with width 1080 and
            // scroll 360 it spans x 720 to 1080, so a down at x 800 on the same row counts as on
            // the menu.
            boolean onOpenMenu = mOpenRow == mTouchRow
                    && mDownX >= mOpenRow.getWidth() - mOpenRow.getScrollX();
            if (!onOpenMenu) {
                mOpenRow.smoothClose();
                mOpenRow = null;
                // Blocking instead of starting a new gesture makes the first touch anywhere else
                // do nothing but close the menu.
                mTouchState = TOUCH_BLOCK;
            }
        }
    }

    /**
     * Decides the direction once the finger has moved past the touch slop. A horizontal move on a
     * row that has a menu starts the swipe and cancels the list's own press handling.
     */
    private boolean checkSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // The direction is fixed once per gesture. Example with slop 16: dx 20, dy 10 starts a
        // swipe; dx 20, dy 25 becomes a vertical scroll.
        if (dy > mTouchSlop && dy > dx) {
            mTouchState = TOUCH_Y;
        } else if (dx > mTouchSlop && mTouchRow != null && mTouchRow.getMenuWidth() > 0 && isSlideAble(mTouchRow.getPosition())) {
            mTouchState = TOUCH_X;
            if (getParent() != null) {
                // Keeps an enclosing scrolling parent from taking the rest of this drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // A copy of the move with action CANCEL makes the ListView drop its pending press,
            // long press and highlight on the row.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return mTouchState == TOUCH_X;
    }

    /**
     * An adapter that is a SlideCutListView.SlideAbleListener (Adapter_DF07) decides which rows
     * may be slid open.
     */
    private boolean isSlideAble(int position) {
        // An adapter that does not implement the listener lets every row slide.
        return !(mAdapter instanceof SlideCutListView.SlideAbleListener)
                || ((SlideCutListView.SlideAbleListener) mAdapter).getLeftSlideAble(position);
    }

    private void onMenuButtonClick(SwipeMenuLayout row, int index) {
        if (mOnMenuItemClickListener != null) {
            // The index is the button's place in creation order, 0 being the first added and
            // leftmost.
            mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        // The menu closes after every tap, with or without a listener.
        row.smoothClose();
        if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Row holder: the adapter's view at full width, the menu laid out just past its right edge.
     * Scrolling the holder to the right by up to the menu width reveals the menu.
     */
    private class SwipeMenuLayout extends ViewGroup {

        private View mContentView;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;
        private Scroller mScroller;

        /**
         * The menu container is added first and setContentView inserts the content at index 0, so
         * the content is child 0 and the menu child 1.
         */
        SwipeMenuLayout(Context context, View contentView) {
            super(context);
            mScroller = new Scroller(context);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(mMenuView);
            setContentView(contentView);
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            // A view without layout params gets full width and wrapped height, which onMeasure
            // reads back.
            if (contentView.getLayoutParams() == null) {
                contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            addView(contentView, 0);
        }

        SwipeMenu getMenu() {
            return mMenu;
        }

        /**
         * Rebuilds every button from the items; the index is copied to a final local so each click
         * listener reports its own button.
         */
        void setMenu(SwipeMenu menu) {
            mMenu = menu;
            mMenuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(SwipeMenuLayout.this, index);
                    }
                });
                mMenuView.addView(button);
            }
        }

        int getPosition() {
            return mPosition;
        }

        void setPosition(int position) {
            mPosition = position;
        }

        /**
         * Summed on each call; 0 when no menu is set, which checkSwipe treats as not swipeable.
         */
        int getMenuWidth() {
            int width = 0;
            if (mMenu != null) {
                for (SwipeMenuItem item : mMenu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        void setOffset(int offset) {
            // Clamps so a drag can neither scroll to the right of the content's start nor beyond
            // the whole menu: an offset of 500 with a menu width of 360 scrolls to 360, and -40
            // scrolls to 0.
            scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
        }

        void smoothOpen() {
            smoothTo(getMenuWidth());
        }

        void smoothClose() {
            smoothTo(0);
        }

        void closeNow() {
            // Stops any running animation first, otherwise computeScroll would keep moving the
            // recycled row.
            mScroller.forceFinished(true);
            scrollTo(0, 0);
        }

        private void smoothTo(int x) {
            // Animates from the current scroll over 200 ms; invalidate leads to computeScroll,
            // which steps the scroll each frame until the Scroller finishes.
            mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
            invalidate();
        }

        @Override
        public void computeScroll() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postInvalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content is measured with its own layout params, and the menu gets exactly its
            // summed width and the content's height, so the buttons fill the row height. A width
            // spec of size 0 falls back to the content's measured width.
            LayoutParams lp = mContentView.getLayoutParams();
            mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) > 0
                    ? MeasureSpec.getSize(widthMeasureSpec) : mContentView.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            mContentView.layout(0, 0, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
            // The menu starts at the holder's right edge, off screen until scrollX shifts the view
            // by up to the menu width.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
        }
    }

    /**
     * Hands every call to the caller's adapter and wraps its row views.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            if (convertView == null) {
                row = new SwipeMenuLayout(getContext(), mAdapter.getView(position, null, parent));
            } else {
                // Any recycled view is a holder because this adapter only returns holders; view
                // types are passed through, so a holder is only reused for a position of the same
                // type.
                row = (SwipeMenuLayout) convertView;
                row.closeNow();
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
                // The inner adapter gets the old content view as its convertView, so its own
                // recycling still works.
                View contentView = mAdapter.getView(position, row.getContentView(), parent);
                if (contentView != row.getContentView()) {
                    row.setContentView(contentView);
                }
            }
            // The menu is built once per holder and kept across reuse, so the creator's menu
            // cannot differ by position.
            if (row.getMenu() == null && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                mMenuCreator.create(menu);
                row.setMenu(menu);
            }
            // Set on every bind, because the click and slide checks read the position from the
            // holder and not from the list.
            row.setPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
