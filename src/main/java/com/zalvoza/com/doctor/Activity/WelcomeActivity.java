/*
 * Splash screen that fades in a welcome image, registers the app with the WeChat SDK and then
 * waits two seconds in the background before choosing the next screen. The choice depends on
 * stored preferences: with no stored token, a first run opens the wizard and later runs open
 * Activity_DR01. With a token, the load type picks either Activity_A01 or TabHostActivity. The
 * splash finishes itself after starting the next screen.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.EditTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WelcomeActivity extends Activity {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        EditTools xt = EditTools.getInstance();
        xt.addActivity(this);
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        // Fades the welcome text image from fully transparent to opaque over 2000 ms; setFillAfter
        // keeps it opaque after the animation ends instead of reverting.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(2000);
        aa.setFillAfter(true);
        findViewById(R.id.imageWelcomeText).startAnimation(aa);
        new FirstTask().execute();
    }

    /**
     * Waits on a background thread so the main thread keeps running the animation; onPostExecute
     * then runs on the main thread, where the next activity is started.
     */
    private class FirstTask extends AsyncTask<String, View, String> {

        @Override
        protected String doInBackground(String... names) {
            try {
                // The 2000 ms sleep matches the fade length, so the image is fully shown before
                // the screen changes; an interrupt only cuts the wait short.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SharedPreferenceManage sharedPreferenceManage = new SharedPreferenceManage(WelcomeActivity.this);
            // A token of "FAILED" means none is stored, and the user is treated as not logged in.
            String sharedContent = sharedPreferenceManage.getTokenId();
            //判断用户是否登录
            if (sharedContent.equals("FAILED")) {
                Intent intent;
                //判断用户是否第一次登录
                SharedPreferenceManage manage = new SharedPreferenceManage(WelcomeActivity.this, true);
                // The flag reads "FAILED" only until it is set to "FALSE" here, so the wizard is
                // shown on the first run alone.
                if (manage.getSharedContent("SHARED_DISPLAY_WIZARD").equals("FAILED")) {
                    manage.updateShared("SHARED_DISPLAY_WIZARD", "FALSE");
                    intent = new Intent(WelcomeActivity.this, Activity_Wizard.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(WelcomeActivity.this, Activity_DR01.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                }
            } else {
                Intent intent;
                // A load type of "SHARED_ASSIST_LOAD" opens Activity_A01; any other stored value
                // opens TabHostActivity.
                if (sharedPreferenceManage.getSharedContent("SHARED_LOAD_TYPE").equals("SHARED_ASSIST_LOAD"))
                    intent = new Intent(WelcomeActivity.this, Activity_A01.class);
                else
                    intent = new Intent(WelcomeActivity.this, TabHostActivity.class);
                startActivity(intent);
            }
            // Runs on every branch, so pressing back from the next screen does not return to the
            // splash.
            WelcomeActivity.this.finish();
        }

    }
}
