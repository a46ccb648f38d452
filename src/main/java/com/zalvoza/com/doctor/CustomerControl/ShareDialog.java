/*
 * Shows a full-width dialog anchored to the bottom of the screen with two share rows, and hands
 * the actual sharing to the Onclick callback. The constructor inflates dialog_share and asks
 * onclick.IsWXAppInstalledAndSupported() whether the rows are clickable or dimmed. onCreate sizes
 * the window, and onClick routes the tapped row to shareToChat or shareToMoment before closing.
 */
package com.zalvoza.com.doctor.CustomerControl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalvoza.com.doctor.R;

/**
 * 功能描述：分享弹出
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private Onclick onclick;
    public ShareDialog(Context context, int resId, Onclick onclick) {
        super(context, resId);
        View contentView = this.getLayoutInflater().inflate(R.layout.dialog_share,
                null);
        this.onclick = onclick;
        // onclick is used here with no null check, so it must be non-null; when this returns false
        // the rows get no listener and are drawn at half opacity.
        if(onclick.IsWXAppInstalledAndSupported()){
            contentView.findViewById(R.id.line_share_to_chat).setOnClickListener(this);
            contentView.findViewById(R.id.line_share_to_moments).setOnClickListener(this);
        }else{
            contentView.findViewById(R.id.line_share_to_chat).setAlpha((float)0.5);
            contentView.findViewById(R.id.line_share_to_moments).setAlpha((float)0.5);
        }
        // Has to come before setContentView, because window features cannot be requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** 设置窗口触摸外部监听* */
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach the root view rather than a clickable row close the dialog,
                // and returning true consumes them.
                dismiss();
                return true;
            }
        });

        super.setContentView(contentView);
    }

    public ShareDialog(Context context, Onclick onclick) {
        this(context, R.style.share_dialog, onclick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager m = this.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Stretches the window to the full screen width; the height keeps whatever the theme sets.
        p.width = d.getWidth(); // 宽度设置为屏幕
        this.getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        if(this.onclick != null){
            switch (v.getId()){
                case R.id.line_share_to_chat://分享给微信好友
                    this.onclick.shareToChat();
                    break;
                case R.id.line_share_to_moments://分享到朋友圈
                    this.onclick.shareToMoment();
                    break;
            }
            // Dismisses after any click while onclick is set, including an id that matched neither
            // case.
            this.dismiss();
        }
    }

    public interface Onclick{
        void shareToChat();
        void shareToMoment();
        boolean IsWXAppInstalledAndSupported();
    }
}
