/*
 * Collects a phone number for a patient that the caller passes in as JSON, and shows that
 * patient's name above the field. When next is tapped and the number passes pageCheck and
 * Utility.isMobile, AddPatientPhoneTask posts the patient id, mobile, book serial and name to the
 * relation-update URL. On an OK reply with a patient id other than "0", a VisitWarnEntity is built
 * and Activity_DC03 is opened for a result. Whatever Activity_DC03 returns, the patient, carrying
 * the typed phone, is passed back to this page's caller with code 602 or 603, and the page
 * finishes.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.PatientResponse;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_DC06 extends BaseActivity {

    private TextView lblPatientName;

    private EditText txtPatientPhone;

    private String patientID;

    private PatientEntity patientEntity;

    /**
     * The timer runs its task on its own background thread and is cancelled in onDestroy, so a
     * keyboard toggle still waiting does not run after the page is gone.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: patientEntity must be parsed and lblPatientName looked up before
        // initPageControl reads them both.
        super.onCreate(savedInstanceState, R.string.title_set_visit_alert, R.layout.activity_dc06, true);
        this.getPageTransferData();
        this.getPageControl();
        this.initPageControl();
    }

    private void getPageControl() {
        this.txtPatientPhone = (EditText) this.findViewById(R.id.txtPatientPhone);
        this.lblPatientName = (TextView) this.findViewById(R.id.lblPatientName);
        this.txtPatientPhone.requestFocus();
        // Toggle the soft keyboard shortly after the page is shown
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) txtPatientPhone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any task still waiting and ends the timer thread.
        timer.cancel();
        super.onDestroy();
    }

    private void initPageControl() {
        this.lblPatientName.setText(patientEntity.getPatientName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent backIntent = new Intent();
        // The typed phone is copied into the patient so the caller gets it whatever the result is.
        patientEntity.setPatientPhone(this.txtPatientPhone.getText().toString());
        backIntent.putExtra("TRANSFER_DATA_KEY", patientEntity);
        // The request code is not checked. RESULT_OK from the child page becomes 602, and any
        // other code, cancel included, becomes 603.
        if (resultCode == RESULT_OK) {
            setResult(602, backIntent);
        } else {
            setResult(603, backIntent);
        }
        this.finish();
    }

    private void getPageTransferData() {
        String transferStr = this.getIntent().getStringExtra("TRANSFER_DATA_KEY");

        // The parsed patient is kept in patientEntity, which the label, the post data and the
        // callbacks all read and update.
        this.patientEntity = this.gson.fromJson(transferStr, PatientEntity.class);
    }

    @Override
    public void pageBack_onClick(View view) {
        this.returnAlertDialog();

        // This hides a keyboard still open from page entry.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the phone field's window token to close a keyboard opened by the delayed toggle.
        inputManager.hideSoftInputFromWindow(txtPatientPhone.getWindowToken(), 0);
    }

    public void nextStep_onClick(View view) {
        // The request is sent only when both checks accept the phone field; otherwise nothing
        // further happens here.
        if (this.pageCheck(this.txtPatientPhone, R.string.msg017)) {
            if (Utility.isMobile(this, this.txtPatientPhone.getText().toString())) {
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("patientId", this.patientEntity.getPatientId());
                postData.put("mobile", this.txtPatientPhone.getText().toString());
                postData.put("bookSn", this.patientEntity.getBookSn());
                postData.put("patientTitle", this.patientEntity.getPatientName());
                // The task is created for each tap, and its result is handled in onPostExecute
                // below.
                AddPatientPhoneTask addPatientPhoneTask = new AddPatientPhoneTask(this, HttpUrlTools.UPDATE_DOC_PATIENT_RELATION, postData);
                addPatientPhoneTask.execute();
            }
        }
    }

    class AddPatientPhoneTask extends BaseAsyncTask {
        public AddPatientPhoneTask(Context context, String requestUrl, HashMap postData) {
            super(context, requestUrl, PatientResponse.class, postData);
        }

        @Override
        protected void onPostExecute(Object response) {
            if (response != null) {
                PatientResponse patientResponse = (PatientResponse) response;
                // A null reply or a result other than "OK" is ignored. An OK reply with patient id
                // "0" only shows msg106, and the page stays open.
                if (((PatientResponse) response).getResult().equals("OK")) {
                    if (patientResponse.getPatientId().equals("0")) {
                        Utility.customerToast(R.string.msg106);
                    } else {
                        // The id returned by the server replaces the one the patient arrived with,
                        // and it is then the id sent to the next page.
                        patientEntity.setPatientId(patientResponse.getPatientId());
                        VisitWarnEntity visitWarnEntity = new VisitWarnEntity();
                        visitWarnEntity.setvw_PatientPhone(txtPatientPhone.getText().toString());
                        if (patientEntity.getPatientId() != null && !patientEntity.getPatientId().equals("")) {
                            visitWarnEntity.setvw_PatientID(patientEntity.getPatientId());
                            patientID = patientEntity.getPatientId();
                        } else {
                            visitWarnEntity.setvw_PatientID(patientResponse.getPatientId());
                            patientID = patientResponse.getPatientId();
                        }
                        visitWarnEntity.setVw_PatientRemark(patientEntity.getPatientRemark());
                        visitWarnEntity.setvw_PatientNickname(patientEntity.getPatientName());
                        visitWarnEntity.setvw_PatientID(patientID);
                        // Activity_DC03 gets the alert as JSON with PAGE_TARGET "ADD". PAGE_SOURCE
                        // is passed on only when the inherited referPage is set. Request 41000 is
                        // finished in onActivityResult.
                        Intent gotoNextPage = new Intent(Activity_DC06.this, Activity_DC03.class);
                        gotoNextPage.putExtra("TRANSFER_DATA_KEY", gson.toJson(visitWarnEntity, VisitWarnEntity.class));
                        gotoNextPage.putExtra("PAGE_TARGET", "ADD");
                        if (referPage != null) {
                            gotoNextPage.putExtra("PAGE_SOURCE", referPage);
                        }
                        startActivityForResult(gotoNextPage, 41000);
                    }

                }

            }
        }
    }
}
