/*
 * Holds the buttons of one row's swipe menu in the order they were added; SwipeMenuListView asks
 * its creator to fill one, then builds one button per item in that order.
 */
package com.zalvoza.com.doctor.SwipeView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：一行的侧滑菜单，按加入顺序保存菜单按钮（index 0 为最左边的按钮）
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
