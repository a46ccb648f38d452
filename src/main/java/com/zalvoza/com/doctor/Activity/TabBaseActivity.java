/*
 * Handles the back key for tab screens by leaving the app for the home screen instead of closing
 * the current screen. It clears the tab host login flag, writes a preference, resolves whichever
 * activity answers the home intent and launches it in a new task. Every other key goes to the base
 * activity.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;

public abstract class TabBaseActivity extends BaseActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        PackageManager mPackageManager = getPackageManager();

        Intent mHomePackageIntent = new Intent(Intent.ACTION_MAIN).
                addCategory(Intent.CATEGORY_HOME);

        // Resolves the activity that answers ACTION_MAIN with CATEGORY_HOME; its package and class
        // name are used below to start it directly.
        ResolveInfo mResolveInfo = mPackageManager.resolveActivity(mHomePackageIntent, 0);

        /*返回键：退出登录状态并回到桌面*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The login state is cleared and the preference is written before the home screen is
            // launched.
            TabHostActivity.setIsLogin(false);
            SharedPreferenceManage sharedPreferenceManage = new SharedPreferenceManage(this);
            sharedPreferenceManage.updateShared("CHECK_LOGIN_STATUS", "TRUE");

            ActivityInfo actInfo = mResolveInfo.activityInfo;
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_LAUNCHER);
            home.setComponent(new ComponentName(actInfo.packageName,
                    actInfo.name));
            startActivitySafely(home);

            // Returning true consumes the back key, so the default back handling does not also
            // run.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void startActivitySafely(Intent intent) {
        // A new task is needed to start an activity that belongs to another app; a launch that
        // fails is caught, and the key still counts as handled.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        } catch (SecurityException e) {

        }
    }


}
