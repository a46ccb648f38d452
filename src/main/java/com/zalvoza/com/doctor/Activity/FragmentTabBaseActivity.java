/*
 * Base for tab screens that turns the back key into a logout. Instead of going back, it clears the
 * login flag, writes CHECK_LOGIN_STATUS to shared preferences and starts the device's home
 * activity in a new task. Every other key goes to the superclass handler.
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

public abstract class FragmentTabBaseActivity extends  FragmentBaseActivity{
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The home activity is resolved on every key press, before the key is checked.
        final PackageManager pm = getPackageManager();
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo homeInfo = pm.resolveActivity(homeIntent, 0);
        boolean result = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back logs out and sends the user to the home screen
                TabHostActivity.setIsLogin(false);
                final SharedPreferenceManage shared = new SharedPreferenceManage(this);
                shared.updateShared("CHECK_LOGIN_STATUS", "TRUE");
                final ActivityInfo ai = homeInfo.activityInfo;
                final Intent startIntent = new Intent(Intent.ACTION_MAIN);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
                startActivitySafely(startIntent);
                // Returning true consumes the back key, so the default back handling does not run.
                result = true;
                break;
            default:result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    private void startActivitySafely(Intent intent) {
        // NEW_TASK lets the home activity start in its own task. Both caught start failures are
        // ignored, so back is still consumed when nothing launches.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        } catch (SecurityException e) {
        }
    }

}
