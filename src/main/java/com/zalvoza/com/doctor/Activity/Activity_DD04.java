/*
 * Creates a new patient or edits an existing one. A PAGE_TARGET extra of "ADD" selects creation,
 * and any other value, or none, selects editing of the patient whose fields arrive as COLUMN
 * extras. onCreate picks the title, prefills the three text fields and wires the confirm button,
 * which checks the input and posts either an add or a modify request through one of the two inner
 * BaseAsyncTask subclasses. Their onPostExecute either finishes the page after a patient-list
 * refresh broadcast or enables the confirm button again. The focus toggle can only be changed
 * while the stored doctor status is "2", and back navigation goes through a confirmation dialog.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientMainResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

public class Activity_DD04 extends BaseActivity {

    private EditText txtPatientName;
    private EditText txtPatientPhone;
    private EditText txtPatientRemark;
    private Button btOk;

    private String pageType;
    private ToggleButton switchFocus;
    private boolean canChangeStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // pageType has to be read before super.onCreate, because it decides the title resource
        // passed to that call.
        pageType = getIntent().getStringExtra("PAGE_TARGET");
        int titleId;
        if (pageType != null && pageType.equals("ADD")) {
            titleId = R.string.title_add_new_patient;
        } else {
            titleId = R.string.title_modify_patient_information;
        }
        super.onCreate(savedInstanceState, titleId, R.layout.activity_dd04, true);
        txtPatientName = (EditText) findViewById(R.id.txtPatientName);
        txtPatientPhone = (EditText) findViewById(R.id.txtPatientPhone);
        txtPatientRemark = (EditText) findViewById(R.id.txtPatientRemark);
        btOk = (Button) findViewById(R.id.patient_modify_oks);
        switchFocus = (ToggleButton) findViewById(R.id.switch_focus);
        Intent intent = getIntent();
        // Name, phone and remark come from COLUMN12, COLUMN4 and COLUMN11. A missing extra gives
        // null, which setText shows as an empty field.
        txtPatientName.setText(intent.getStringExtra("COLUMN12"));
        txtPatientPhone.setText(intent.getStringExtra("COLUMN4"));
        txtPatientRemark.setText(intent.getStringExtra("COLUMN11"));
        // Only these branches call setEnabled(true) on the phone field, so otherwise it keeps the
        // state the layout gives it. The focus row is made visible only in add mode.
        if (pageType != null && pageType.equals("ADD")) {
            txtPatientPhone.setEnabled(true);
            findViewById(R.id.line_focus).setVisibility(View.VISIBLE);
        } else {
            // for status 3 and 9 the phone number stays read-only
            if (intent.getStringExtra("COLUMN13").equals("3") || intent.getStringExtra("COLUMN13").equals("9")) {

            } else {
                txtPatientPhone.setEnabled(true);
            }
        }

        btOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String editNames = txtPatientName.getText().toString().trim();
                String editCalls = txtPatientPhone.getText().toString().trim();
                String editremark = txtPatientRemark.getText().toString().trim();

                // Names are checked after trimming: an empty name is refused first, then any name
                // over 5 characters, so a 6-character name gets msg128.
                if (editNames.length() == 0) {
                    Utility.customerToast(R.string.msg_input_name);
                } else if (editNames.length() > 5) {
                    Utility.customerToast(R.string.msg128);
                } else {

                    // The phone rule compares against the extra, not the field. If the page opened
                    // with a non-empty COLUMN4, clearing the phone is refused with msg017. If it
                    // opened with no phone, an empty phone is sent as an empty string.
                    String transferMobile = getIntent().getStringExtra("COLUMN4");
                    if (transferMobile != null && !transferMobile.equals("") && editCalls.length() == 0) {
                        Utility.customerToast(R.string.msg017);
                    } else {
                        if (pageType != null && pageType.equals("ADD")) {

                            // Only the add request sends focusStatus, as "1" or "0" from the
                            // toggle. The modify request instead sends patientId from COLUMN1 and
                            // no focus value.
                            BaseAsyncTask addDoctorInfoTask = new AddDoctorInfoTask(Activity_DD04.this, HttpUrlTools.PATIENT_ADD, PatientMainResponseEntity.class);
                            addDoctorInfoTask.addPostData("patientTitle", editNames);
                            addDoctorInfoTask.addPostData("mobile", editCalls);
                            addDoctorInfoTask.addPostData("remark1", editremark);
                            addDoctorInfoTask.addPostData("focusStatus", switchFocus.isChecked() ? "1" : "0");
                            addDoctorInfoTask.execute();

                        } else {

                            BaseAsyncTask updateDoctorInfoTask = new ModifyDoctorInfoTask(Activity_DD04.this, HttpUrlTools.PATIENT_MODIFY, PatientMainResponseEntity.class);
                            updateDoctorInfoTask.addPostData("patientId", getIntent().getStringExtra("COLUMN1"));
                            updateDoctorInfoTask.addPostData("patientTitle", editNames);
                            updateDoctorInfoTask.addPostData("mobile", editCalls);
                            updateDoctorInfoTask.addPostData("remark1", editremark);
                            updateDoctorInfoTask.execute();

                        }
                        // This blocks repeated submits while the request runs. Success finishes
                        // the page. Any other outcome enables the button again.
                        btOk.setEnabled(false);
                    }
                }
            }
        });

        // The click listener reads this field and does not query the preference itself. onRestart
        // re-reads it, so a status changed on another page takes effect on return.
        canChangeStatus = isCanChangeStatus();
        switchFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ToggleButton flips its own state before onClick runs. When changes aren't
                // allowed, the listener flips it back and shows msg123, so the checked value that
                // gets posted stays unchanged.
                if (!canChangeStatus) {
                    switchFocus.setChecked(!switchFocus.isChecked());
                    Utility.customerToast(R.string.msg123);
                }
            }
        });

    }

    @Override
    protected void onRestart() {
        isCanChangeStatus();
        super.onRestart();
    }

    /**
     * Sets canChangeStatus and returns it. The result is true only when SHARED_DOCTOR_STATUS is
     * exactly "2"; "FAILED" and every other value give false.
     */
    private boolean isCanChangeStatus() {
        String status = preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        if (!status.equals("FAILED")) {
            if (status.equals("2")) {
                canChangeStatus = true;
            } else {
                canChangeStatus = false;
            }

        } else {
            canChangeStatus = false;
        }

        if (!canChangeStatus) {
        }
        return canChangeStatus;
    }

    @Override
    public void pageBack_onClick(View view) {
        returnAlertDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PackageManager pm = this.getPackageManager();
        pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        // The back key is consumed and shows the same dialog as the title-bar back button. All
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnAlertDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Posts the edited fields for an existing patient. It shows no progress bar, so the disabled
     * confirm button is the only sign that a request is running.
     */
    class ModifyDoctorInfoTask extends BaseAsyncTask {

        public ModifyDoctorInfoTask(Context context, String requestUrl, Class classType) {
            super(context, requestUrl, classType);
            setIsShowProgressBar(false);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o != null) {
                PatientMainResponseEntity r = (PatientMainResponseEntity) o;
                // Success needs both a result of "OK" and a patientId other than "0". "OK" with a
                // patientId of "0" shows msg106, and every other reply, including null, only
                // enables the button again.
                if (r.getResult().equals("OK") && !r.getPatientId().equals("0")) {
                    Intent intent = new Intent();
                    String editNames = txtPatientName.getText().toString().trim();
                    String editCalls = txtPatientPhone.getText().toString().trim();
                    String editremark = txtPatientRemark.getText().toString().trim();
                    // The result intent carries the trimmed field values as they are at reply
                    // time. The name goes under COLUMN2, although it arrived under COLUMN12.
                    intent.putExtra("COLUMN2", editNames);
                    intent.putExtra("COLUMN4", editCalls);
                    intent.putExtra("COLUMN11", editremark);
                    sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER"));
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (r.getResult().equals("OK") && r.getPatientId().equals("0")) {
                    Utility.customerToast(R.string.msg106);
                    btOk.setEnabled(true);
                } else {
                    btOk.setEnabled(true);
                }
            } else {
                btOk.setEnabled(true);
            }
        }
    }

    /**
     * Has the same reply rules as ModifyDoctorInfoTask. On success it broadcasts the refresh and
     * finishes without calling setResult, so the caller receives no result extras.
     */
    class AddDoctorInfoTask extends BaseAsyncTask {

        public AddDoctorInfoTask(Context context, String requestUrl, Class classType) {
            super(context, requestUrl, classType);
            super.setIsShowProgressBar(false);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o != null) {
                PatientMainResponseEntity r = (PatientMainResponseEntity) o;
                if (r.getResult().equals("OK") && !r.getPatientId().equals("0")) {
                    Intent intent = new Intent();
                    String editNames = txtPatientName.getText().toString().trim();
                    String editCalls = txtPatientPhone.getText().toString().trim();
                    String editremark = txtPatientRemark.getText().toString().trim();
                    intent.putExtra("COLUMN2", editNames);
                    intent.putExtra("COLUMN4", editCalls);
                    intent.putExtra("COLUMN11", editremark);
                    sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER"));
                    finish();
                } else if (r.getResult().equals("OK") && r.getPatientId().equals("0")) {
                    Utility.customerToast(R.string.msg106);
                    btOk.setEnabled(true);
                } else {
                    btOk.setEnabled(true);
                }
            } else {
                btOk.setEnabled(true);
            }
        }
    }
}
