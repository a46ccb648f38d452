package com.zalvoza.com.doctor.BatonCore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuCreator;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuItem;

/**
 * Factories for swipe menus that hold a single 70 dp item with a white title of size 18.
 */
public class SwipeCreater {

    /**
     * 删除操作
     *
     * @param context
     * @return
     */
    public static SwipeMenuCreator getSwipeMenuCreate(final Context context) {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "删除" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0, 0)));
                // set item width
                deleteItem.setWidth(dp2px(70, context));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        return swipeMenuCreator;
    }

    /**
     * 自定义标题和背景色的操作
     * @param context
     * @param title
     * @param paramColor 背景色资源id
     * @return
     */
    public static SwipeMenuCreator getSwipeMenuCreate(final Context context,final String title, final int paramColor) {
        // paramColor must be a color resource id, resolved with getColor each time create runs. A
        // raw ARGB value passed here throws Resources.NotFoundException.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create custom item
                SwipeMenuItem shareItem = new SwipeMenuItem(context.getApplicationContext());
                // set item background
                shareItem.setBackground(new ColorDrawable(context.getResources().getColor(paramColor)));
                // set item width
                shareItem.setWidth(dp2px(70, context));
                // set item title
                shareItem.setTitle(title);
                // set item title fontsize
                shareItem.setTitleSize(18);
                // set item title font color
                shareItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(shareItem);
            }
        };

        return swipeMenuCreator;
    }


    /**
     * dp2px
     */
    public static int dp2px(int dp, Context context) {
        // Scales by the display density and truncates. For example, 70 dp at density 1.5 gives 105
        // px, and at density 2.625 gives 183.75, which becomes 183.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }



}
