/*
 * Refreshes the doctor's verification status from the server on creation and offers two buttons
 * onward, to the tab host or to Activity_DR10. Pressing back logs out instead of returning: it
 * deletes the shared preferences and restarts at Activity_DR01 in a cleared task.
 * BatonRestClient.collectAsyncHtpClient is called before the request and before each navigation.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.DoctorInfoResponse;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

public class Activity_DR05 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dr05, R.layout.activity_dr05, false);

        if (getIntent().getStringExtra("TRANSFER_DATA_KEY").equals("TRUE")) {
        }

        getDoctorInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final PackageManager pm = getPackageManager();
        pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

        boolean result = true;
        // Back returns true, which consumes the event so the default back handling never runs; all
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回时清除登录信息，回到登录画面
            Intent intent = new Intent(Activity_DR05.this, Activity_DR01.class);
            preferenceManage.deleteSharedPreference();
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, so back from
            // Activity_DR01 cannot reach this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            BatonRestClient.collectAsyncHtpClient();
            startActivity(intent);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void getDoctorInfo() {
        BatonRestClient.collectAsyncHtpClient();
        BatonRestClient.get(Activity_DR05.this, HttpUrlTools.READ_INFORMATION, null, new TAsyncResponse<DoctorInfoResponse>() {
            @Override
            public void processData(DoctorInfoResponse response) {
                // A failed request leaves the stored status as it was.
                if (response == null) {
                    return;
                }
                ResponseEntity responseEntity = response.getData();
                // Column 8 of the returned entity is kept under SHARED_DOCTOR_STATUS, replacing
                // any earlier value.
                String verifyStatus = responseEntity.getCOLUMN8();
                preferenceManage.updateShared("SHARED_DOCTOR_STATUS", verifyStatus);
            }
        }, false);
    }

    public void btnStartUse_onClick(View view) {
        BatonRestClient.collectAsyncHtpClient();
        Intent intent = new Intent(Activity_DR05.this, TabHostActivity.class);
        startActivity(intent);
    }

    public void btnComplete_onClick(View view) {
        BatonRestClient.collectAsyncHtpClient();
        Intent intent = new Intent(Activity_DR05.this, Activity_DR10.class);
        startActivity(intent);
    }
}
