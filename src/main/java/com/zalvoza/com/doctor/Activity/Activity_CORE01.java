/*
 * Shows one image full screen. The image URL comes from the IMAGEURL extra and is loaded into a
 * DragImageView, and a tap on the image closes the screen. The display size is read in onCreate.
 * The status bar height is only known after layout, so a global-layout listener subtracts it and
 * passes the usable height and the full width to the view.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.DragImageView;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.tools.Utility;

/**
 * 查看大图
 */
public class Activity_CORE01 extends BaseActivity {

    private DragImageView image;
    private Intent intent;
    private String imageUrl;

    // 屏幕宽度
    private int window_width;
    // 屏幕高度
    private int window_height;
    // 状态栏高度
    private int state_height;
    private DragImageView dragImageView;
    private ViewTreeObserver viewTreeObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 0, R.layout.activity_core01, true);
        
        image = (DragImageView) findViewById(R.id.amplifyimage);
        intent = getIntent();
        imageUrl = intent.getStringExtra("IMAGEURL");
        ImageLoaderHelper.displayImage(this, imageUrl, image);
        Utility.customerToast(R.string.msg087);
        // 获取屏幕的宽高
        WindowManager manager = getWindowManager();
        // Both sizes are in pixels and come from the default display of the window manager.
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();

        // This is the same view as image, because it uses the same id. It is looked up again only
        // to configure dragging.
        dragImageView = (DragImageView) findViewById(R.id.amplifyimage);
        dragImageView.setmActivity(this);
        viewTreeObserver = dragImageView
                .getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The zero check makes the sizing run only once, on the first layout pass
                        // that reports a non-zero top. For example, a 1920 px display with
                        // frame.top 72 gives the view a height of 1848. If frame.top stays 0, the
                        // block runs again on every layout.
                        if (state_height == 0) {
                            // 获取状况栏高度
                            Rect frame = new Rect();
                            getWindow().getDecorView()
                                    .getWindowVisibleDisplayFrame(frame);
                            state_height = frame.top;
                            dragImageView.setScreen_H(window_height
                                    - state_height);
                            dragImageView.setScreen_W(window_width);
                        }

                    }
                });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


}
