/*
 * Registers a new patient from a name, phone, remark and a focus toggle. Submitting checks the
 * fields, disables the tapped button and posts them to PATIENT_ADD through CommonAsyncTask. The
 * reply comes back through webServiceCallBack, which turns the button on again. On success it
 * opens Activity_DC03 in "ADD" mode with the new patient's data. The result from Activity_DC03 is
 * passed on as RESULT_OK or RESULT_CANCELED, and this page finishes.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientMainResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

public class Activity_DC07 extends BaseActivity implements WebServiceInterface {

    private EditText txtPatientName;
    private EditText txtpatientPhone;
    private EditText txtPatientRemark;
    private ToggleButton switch_focus;
    private View btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.string.title_dc007, R.layout.activity_dc07, true);
        this.getPageControl();
        // The status is read once, at creation, and the listener captures it, so the gate uses the
        // value as it was when the page opened.
        final String doctorStatus = preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        // Only doctors with status "2" may change the focus switch; otherwise revert it
        this.switch_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!doctorStatus.equals("2")) {
                    // When onClick runs, the toggle has already switched, so setting it to the
                    // opposite state undoes the user's tap.
                    Activity_DC07.this.switch_focus.setChecked(!Activity_DC07.this.switch_focus.isChecked());
                    Utility.customerToast(R.string.msg123);
                }
            }
        });
    }

    public void btnNewPatient_onClick(View v) {

        if (this.pageCheck(this.txtPatientName, R.string.msg_input_name)) {
            if (this.pageCheck(this.txtpatientPhone, R.string.msg017)) {
                // A trimmed name longer than five characters is rejected with msg128. For example,
                // "Alexander" (9) is refused and "Ann" (3) passes.
                if (this.txtPatientName.getText().toString().trim().length() > 5) {
                    Utility.customerToast(R.string.msg128);
                } else {
                    if (Utility.isMobile(this, this.txtpatientPhone.getText().toString())) {
                        // Disabling the button blocks repeat submissions. It is stored in
                        // btnFinish so that webServiceCallBack can turn it on again.
                        v.setEnabled(false);
                        btnFinish = v;
                        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(this, HttpUrlTools.PATIENT_ADD, PatientMainResponseEntity.class);
                        commonAsyncTask.addPostData("patientTitle", this.txtPatientName.getText().toString());
                        commonAsyncTask.addPostData("mobile", this.txtpatientPhone.getText().toString());
                        commonAsyncTask.addPostData("remark1", this.txtPatientRemark.getText().toString());
                        // The toggle is sent as "1" when checked and "0" when not.
                        commonAsyncTask.addPostData("focusStatus", this.switch_focus.isChecked() ? "1" : "0");
                        commonAsyncTask.execute();
                    }
                }
            }
        }
    }

    @Override
    public void pageBack_onClick(View v) {
        this.returnAlertDialog();
    }

    @Override
    public void webServiceCallBack(Object object) {
        // The button is turned on again for every reply, a null one included, before the reply is
        // looked at.
        this.btnFinish.setEnabled(true);
        if (object != null) {
            PatientMainResponseEntity patientResponse = (PatientMainResponseEntity) object;
            // Both an "OK" result and a patient id other than "0" are needed. Any other non-null
            // reply shows msg106.
            if (patientResponse.getResult().equals("OK") && !patientResponse.getPatientId().equals("0")) {
                VisitWarnEntity visitWarnEntity = new VisitWarnEntity();
                visitWarnEntity.setvw_PatientPhone(this.txtpatientPhone.getText().toString());
                visitWarnEntity.setvw_PatientID(patientResponse.getPatientId());
                visitWarnEntity.setvw_PatientNickname(this.txtPatientName.getText().toString());
                visitWarnEntity.setVw_PatientRemark(this.txtPatientRemark.getText().toString());
                Intent gotoNewPatient = new Intent(Activity_DC07.this, Activity_DC03.class);
                gotoNewPatient.putExtra("TRANSFER_DATA_KEY", gson.toJson(visitWarnEntity));
                // This page always reports itself as PageIds.PBAC to Activity_DC03.
                gotoNewPatient.putExtra("PAGE_SOURCE", PageIds.PBAC);
                gotoNewPatient.putExtra("PAGE_TARGET", "ADD");
                this.startActivityForResult(gotoNewPatient, 22000);
            } else {
                Utility.customerToast(R.string.msg106);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child result ends this page with RESULT_OK or
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void getPageControl() {
        this.txtPatientName = (EditText) this.findViewById(R.id.txtPatientName);
        this.txtpatientPhone = (EditText) this.findViewById(R.id.txtPatientPhone);
        this.txtPatientRemark = (EditText) this.findViewById(R.id.txtPatientRemark);
        this.switch_focus = (ToggleButton) this.findViewById(R.id.switch_focus);
    }
}
