/*
 * Sets a new password for the mobile number passed in the PAGE_MOBILE extra, then signs the doctor
 * in and opens the tab screen. The button handler checks the password and starts
 * ResetPasswordTask. On an OK reply the task saves the token, the reply's lists and the mobile
 * number to preferences, and removes the saved password from the global store. It then starts a
 * background fetch of the doctor's status and starts TabHostActivity, so the status may arrive
 * after the tab screen is already shown.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.DoctorInfoResponse;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Activity_DR07 extends BaseActivity {
    private EditText txtPassWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_change_password, R.layout.activity_dr07, true);

        txtPassWord = (EditText) findViewById(R.id.txt_LoginPassword);

    }

    /**
     * Accepts only a trimmed password of at least four characters made of ASCII letters or digits,
     * and both failed checks show the same msg007 toast. For example "ab1" fails the length test,
     * while "abc!" passes it but fails the pattern.
     */
    public void btnFinish_onClick(View view) {
        String str;
        str = txtPassWord.getText().toString().trim();
        if (str.length() < 4) {
            Utility.customerToast(R.string.msg007);
        } else {
            Pattern pattern = Pattern.compile("^[A-Za-z0-9]{4,}$");
            if (!pattern.matcher(txtPassWord.getText().toString().trim()).matches()) {
                Utility.customerToast(R.string.msg007);
            } else {
                ResetPasswordTask task = new ResetPasswordTask();
                // devType is always sent as "2", and devSn is the device's local MAC address as
                // Utility reads it.
                task.addPostData("mobile", getIntent().getStringExtra("PAGE_MOBILE"));
                task.addPostData("password", txtPassWord.getText().toString().trim());
                task.addPostData("devType", "2");
                task.addPostData("devSn", Utility.getLocalMacAddress(this));
                task.execute();
            }
        }
    }

    /**
     * Posts the collected fields to RESET_PASSWORD. onPostExecute does nothing when the reply is
     * null or its result is anything but OK, so no error is shown from here.
     */
    class ResetPasswordTask extends BaseAsyncTask {

        public ResetPasswordTask() {
            super(Activity_DR07.this, HttpUrlTools.RESET_PASSWORD);
        }

        @Override
        protected void onPostExecute(Object jsonObject) {
            if (jsonObject != null) {
                ResponseCommon response = (ResponseCommon) jsonObject;
                if (response.getResult().equals("OK")) {

                    ArrayList<ResponseEntity> returnVisitItemLst = response.getVisitItemLst();
                    ArrayList<ResponseEntity> workPlace = response.getOrgLst();
                    ArrayList<ResponseEntity> returnVisitReturnLst = response.getVisitReturnLst();

                    SharedPreferenceManage manage = new SharedPreferenceManage(Activity_DR07.this);
                    manage.modifyTokenId(response.getTokenId());
                    // The lists are stored as JSON strings, and Activity_DR09 reads
                    // SHARED_PREFERENCE_WORK_PLACE back with Gson to block adding a workplace
                    // twice.
                    manage.updateShared("SHARED_PREFERENCE_CLINIC_ITEM", gson.toJson(returnVisitItemLst));
                    manage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(workPlace));
                    manage.updateShared("SHARED_PREFERENCE_VISIT_RETURN", gson.toJson(returnVisitReturnLst));

                    // The first workplace becomes the default selection; when there are no
                    // workplaces, the earlier default values are left in place.
                    if (workPlace != null && workPlace.size() > 0) {
                        manage.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE, workPlace.get(0).getCOLUMN1());
                        manage.updateShared(Activity_DA01.EXT_WORKPLACE_TEXT, workPlace.get(0).getCOLUMN2());
                    }
                    manage.updateShared("SHARED_MOBILE", getIntent().getStringExtra("PAGE_MOBILE"));
                    // Resets the display period to a fixed text and its paired value "4", and
                    // drops any saved start date.
                    manage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD, "1个月");
                    manage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD_VALUE, "4");
                    manage.removeSharedPreferenceItem(Activity_DA01.EXT_START_DATE);

                    // The second constructor argument selects the global store, which keeps the
                    // mobile number but no longer holds the password.
                    SharedPreferenceManage globalShared = new SharedPreferenceManage(Activity_DR07.this, true);
                    globalShared.updateShared("SHARED_MOBILE", getIntent().getStringExtra("PAGE_MOBILE"));
                    globalShared.removeSharedPreferenceItem("SHARED_PASSWORD");

                    Intent intent = new Intent(Activity_DR07.this, TabHostActivity.class);

                    // getDoctorInfo only starts an asynchronous request, so startActivity runs
                    // before its reply arrives.
                    getDoctorInfo();

                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reads the doctor's information and stores COLUMN8 of the returned entity as
     * SHARED_DOCTOR_STATUS through preferenceManage.
     */
    private void getDoctorInfo() {
        BatonRestClient.collectAsyncHtpClient();
        BatonRestClient.get(this, HttpUrlTools.READ_INFORMATION, null, new TAsyncResponse<DoctorInfoResponse>() {

            @Override
            public void processData(DoctorInfoResponse data) {
                // A failed request leaves the stored status as it was.
                if (data == null) {
                    return;
                }
                ResponseEntity e = data.getData();
                String verifyStatus = e.getCOLUMN8();

                preferenceManage.updateShared("SHARED_DOCTOR_STATUS", verifyStatus);
            }
        }, false);
    }
}
