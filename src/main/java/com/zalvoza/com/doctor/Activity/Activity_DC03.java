/*
 * A screen for creating or editing one patient's follow-up visit reminder. It reads the reminder
 * from the intent and fills the form. "ADD" mode sets the date six months ahead; edit mode loads
 * the stored values. Picking a frequency sets the next-reminder date to a base date plus the
 * months in frequencyRealValue. The base is today for a new reminder, or the stored date minus the
 * stored frequency for an existing one. Save buttons post getPostData through SaveVisitWarnTask or
 * EditVisitWarnTask, and on "OK" the screen closes or opens the tab host.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.ClinicItemSpinnerHelper;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.zalvoza.com.doctor.tools.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class Activity_DC03 extends FragmentBaseActivity {
    private String pageReference;
    private TextView lblTreatmentType, lblPatientName, lblPatientPhone;
    private Spinner spinnerVisitItem, spinnerFrequency;
    private VisitWarnEntity visitWarnEntity;
    private String[] options, rangeValues;

    private ToggleButton switch_status;
    private EditText txtVistItem, txtNextWarn, txtDiseaseContent;
    private LinearLayout lineAlert, lineDeleteAdd, lineFinish;
    /**
     * Skips the first frequency-spinner selection callback so the date set in setPageControl is
     * not recomputed.
     */
    private Boolean firstIn = true;// 第一次进spinner时自动触发的选中事件不修改复诊提醒时间
    /**
     * originalDate is the base date that frequency changes add months to, kept in yyyy-MM-dd form.
     */
    private String currentSelectedValue, currentSelectedText, originalDate;
    private String selectedItemValue = "";
    public WarnStatus currentSelect = WarnStatus.on;

    public enum WarnStatus {
        on, off;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Tries the extra as a JSON string first and falls back to a Serializable extra under
            // the same key; any exception leaves the field as it was.
            visitWarnEntity = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), VisitWarnEntity.class);
            if (visitWarnEntity == null)
                visitWarnEntity = (VisitWarnEntity) getIntent().getSerializableExtra("TRANSFER_DATA_KEY");
        } catch (Exception ex) {

        }
        super.onCreate(savedInstanceState, R.string.title_set_visit_alert, R.layout.activity_dc03, true);
        // getPageControl must run before setPageControl, because it loads the options and
        // rangeValues arrays that setPageControl indexes.
        getPageControl();
        setPageControl();
    }

    private void getPageControl() {
        lineAlert = (LinearLayout) findViewById(R.id.line_alert);
        switch_status = (ToggleButton) findViewById(R.id.switch_status);
        lblTreatmentType = (TextView) findViewById(R.id.lblTreatmentType);
        lineFinish = (LinearLayout) findViewById(R.id.line_vweFinish);
        lineDeleteAdd = (LinearLayout) findViewById(R.id.line_vweDelete_Add);
        spinnerVisitItem = (Spinner) findViewById(R.id.spinner_fragment_ClinicSubItem);
        txtVistItem = (EditText) findViewById(R.id.txtClinicRemark) ;
        txtNextWarn  = (EditText) findViewById(R.id.txt_vweNextWarn);
        txtDiseaseContent  = (EditText)findViewById(R.id.txtvweDiseaseContent);
        spinnerFrequency = (Spinner)findViewById(R.id.spinnerFrequency);
        lblPatientName = (TextView)findViewById(R.id.lblPatientName);
        lblPatientPhone = (TextView)findViewById(R.id.lblPatientPhone);
        // options holds display labels and rangeValues the submitted codes; the code assumes both
        // arrays, and frequencyRealValue, share the same index order.
        this.options = getResources().getStringArray(R.array.alert_frequency_option);
        this.rangeValues = getResources().getStringArray(R.array.alert_frequency_value);
        final String doctorStatus = preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        switch_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips itself before its click listener runs, so unless the stored
                // doctor status is "2" this flips it back and shows a message, leaving the switch
                // unchanged.
                if (!doctorStatus.equals("2")) {
                    switch_status.setChecked(!switch_status.isChecked());
                    Utility.customerToast(R.string.msg123);
                }
            }
        });
    }

    private void setPageControl() {
        this.pageReference = getIntent().getStringExtra("PAGE_TARGET");
        ArrayAdapter adapter1 = new ArrayAdapter(this, R.layout.itemlist_spinner_black_font, getResources().getStringArray(R.array.alert_frequency_option));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerFrequency.setAdapter(adapter1);
        // The listener's first callback is dropped via firstIn, so the selections made below do
        // not overwrite the date written here.
        this.spinnerFrequency.setOnItemSelectedListener(onSpinnerItemSelected);
        lblPatientName.setText(visitWarnEntity.getvw_PatientNickname());
        lblPatientPhone.setText(visitWarnEntity.getvw_PatientPhone());
        int position = 0;
        if (this.pageReference.equals("ADD")) {
            // Index 3 is the entry whose frequencyRealValue is 6, matching the six months added to
            // the date below.
            spinnerFrequency.setSelection(3);
            switch_status.setChecked(false);
            lineFinish.setVisibility(View.VISIBLE);
            lineAlert.setVisibility(View.VISIBLE);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleFormator = new SimpleDateFormat("yyyy-MM-dd");
            // Today becomes the base date, so later frequency changes count from today.
            originalDate = simpleFormator.format(cal.getTime());
            cal.add(Calendar.MONTH, 6);
            txtNextWarn.setText(simpleFormator.format(cal.getTime()));
        } else {
            this.selectedItemValue = visitWarnEntity.getvw_VisitItemID();
            for (int i = 0; i < options.length; i++) {
                // Finds the stored frequency code in rangeValues; if nothing matches, position
                // stays 0 and the spinner keeps its default.
                if (visitWarnEntity != null && rangeValues[i].equals(visitWarnEntity.getvw_WarnFrequency())) {
                    position = i;
                    currentSelectedValue = getResources().getStringArray(R.array.alert_frequency_value)[i].toString();
                    currentSelectedText = options[i];
                    this.spinnerFrequency.setSelection(i);
                    break;
                }
            }
            // Status "1" means the reminder plan is on.
            switch_status.setChecked(visitWarnEntity.getvw_VisitPlanStatus().equals("1") ? true : false);
            lineDeleteAdd.setVisibility(View.VISIBLE);

            originalDate = visitWarnEntity.getvw_WarnDate();
            SimpleDateFormat simpleFormator = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(simpleFormator.parse(originalDate));
                // Recovers the base by subtracting the stored frequency's months; e.g. a stored
                // date with the 3-month option (index 2) is moved back three months, and picking
                // index 5 later adds 12 months to that base.
                cal.add(Calendar.MONTH, -frequencyRealValue[position]);
                originalDate = simpleFormator.format(cal.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtNextWarn.setText(visitWarnEntity.getvw_WarnDate());
            txtDiseaseContent.setText(visitWarnEntity.getvw_DiseaseContent());
            txtVistItem.setText(visitWarnEntity.getVisitItemOtherContent());
        }
        lblTreatmentType.setText(R.string.txt_visit_item);
        currentSelectedText = options[0];
        currentSelectedValue = rangeValues[0];
        initSpinner();
    }

    private void initSpinner() {
        // Fills the visit item spinner through the helper, preselecting selectedItemValue, which
        // is empty in ADD mode.
        ClinicItemSpinnerHelper.getCategorySpinnerAdapter(this, "2", this.spinnerVisitItem, this.selectedItemValue);
        // The item listener is only attached after the user touches the spinner, so the adapter's
        // initial selection does not replace the remark text loaded from the entity.
        this.spinnerVisitItem.setOnTouchListener(spinnerOnTouch);
    }

    // 提醒频率对应的月数
    int[] frequencyRealValue = new int[]{1, 2, 3, 6, 9, 12};
    private AdapterView.OnItemSelectedListener onSpinnerItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // After the first call, each user change recomputes the next reminder date.
            if (!firstIn) {
                int addMonthPosition = 0;
                // Walks the labels to find the index of the shown text; that index selects the
                // month count from frequencyRealValue.
                for (int i = 0; i < options.length; i++) {
                    addMonthPosition = i;
                    if (options[i].equals(((TextView) view).getText().toString())) {
                        currentSelectedValue = getResources().getStringArray(R.array.alert_frequency_value)[position].toString();
                        currentSelectedText = options[i];
                        break;
                    }
                }
                try {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();
                    // Parses the base date and adds the months; e.g. index 0 adds 1 month and
                    // index 4 adds 9.
                    cal.setTime(sDateFormat.parse(originalDate));
                    int addMonth = frequencyRealValue[addMonthPosition];
                    cal.add(Calendar.MONTH, addMonth);
                    txtNextWarn.setText(sDateFormat.format(cal.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                firstIn = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 诊所项目分类
     */
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Attaches the listener on finger-up; returning false lets the spinner still handle
            // the touch and open its dropdown.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                spinnerVisitItem.setOnItemSelectedListener(onSubItemSelectedListener);
            }
            return false;
        }
    };
    private AdapterView.OnItemSelectedListener onSubItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter items are SpinnerSourceEntity objects; the chosen item's other text
            // replaces the remark field.
            SpinnerSourceEntity selectItem = (SpinnerSourceEntity) parent.getSelectedItem();
            txtVistItem.setText(selectItem.getOtherText());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Mirrors the toggle's checked state into currentSelect.
     */
    public void btnChangeVisitWarn_onClick(View view) {
        if (((ToggleButton) view).isChecked())
            currentSelect = WarnStatus.on;
        else
            currentSelect = WarnStatus.off;
    }

    @Override
    public void pageBack_onClick(View view) {
        // Asks for confirmation before leaving; the cancel button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.msg013))
                .setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“确认”后的操作
                        String pageReference = getIntent().getStringExtra("PAGE_SOURCE");
                        // When opened from CONSULT_MAIN, returns by starting the tab host on the
                        // visit tab; every other source just finishes.
                        if (pageReference != null && pageReference.equals("CONSULT_MAIN")) {
                            Intent gotoVisitWarnMainActivity = new Intent(Activity_DC03.this, TabHostActivity.class);
                            gotoVisitWarnMainActivity.putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.visit);
                            startActivity(gotoVisitWarnMainActivity);
                        } else if (pageReference != null && getIntent().getStringExtra("PAGE_SOURCE").equals("PAGE_PATIENT_DETAIL")) {
                            finish();
                        } else {
                            finish();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
    }

    /**
     * 编辑过的复诊提醒
     */
    public void btnEditVisitInfo_onClick(View view) {
        HashMap<String, String> postData = getPostData();
        // The reminder's serial number tells the server which plan to update.
        postData.put("planSn", visitWarnEntity.getvw_SN());//复诊提醒序列号
        EditVisitWarnTask saveVisitWarnTask = new EditVisitWarnTask(this, HttpUrlTools.EDIT_VISIT_WARN, postData);
        saveVisitWarnTask.execute();
    }

    /*
     * 新加的复诊提醒
     */
    public void btnNewVisitWarnAdd_onClick(View view) {
        HashMap<String, String> postData = getPostData();
        SaveVisitWarnTask saveVisitWarnTask = new SaveVisitWarnTask(this, HttpUrlTools.ADD_NEW_VISIT_WARN, postData);
        saveVisitWarnTask.execute();
    }

    /**
     * 新增或修改复诊提醒时，所需提交的数据
     */
    public HashMap<String, String> getPostData() {
        // The visit item id comes from the spinner's selected SpinnerSourceEntity, and alertDate
        // is sent as shown in the text field, possibly edited by hand.
        SpinnerSourceEntity spinnerSource = (SpinnerSourceEntity) spinnerVisitItem.getSelectedItem();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("mobile", visitWarnEntity.getvw_PatientPhone());//患者手机号
        postData.put("visitItemId", spinnerSource.getValue());//复诊项目ID
        // The switch's checked state is sent as "1" for on and "0" for off.
        postData.put("planStatus", this.switch_status.isChecked() ? "1" : "0");//复诊计划状态
        postData.put("visitItemContent", this.txtVistItem.getText().toString());//复诊项目其它内容
        postData.put("illness", this.txtDiseaseContent.getText().toString());//疾病内容
        postData.put("alertDate", this.txtNextWarn.getText().toString());

        // Re-derives the frequency code by matching the selected label to options; if no label
        // matches, the previously held value is sent.
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(spinnerFrequency.getSelectedItem())) {
                currentSelectedValue = getResources().getStringArray(R.array.alert_frequency_value)[i].toString();
                currentSelectedText = options[i];
                break;
            }
        }
        postData.put("alertFreq", this.currentSelectedValue);//提醒频率
        // Patient id, nickname and remark are added only when the entity has them, so null fields
        // are left out of the request.
        if (visitWarnEntity.getvw_PatientID() != null)
            postData.put("patientId", visitWarnEntity.getvw_PatientID());//患者ID
        if (visitWarnEntity.getvw_PatientNickname() != null)
            postData.put("patientName", visitWarnEntity.getvw_PatientNickname());//患者昵称
        if (visitWarnEntity.getVw_PatientRemark() != null)
            postData.put("patientRemark", visitWarnEntity.getVw_PatientRemark());//患者注释

        return postData;
    }

    /**
     * 新增复诊提醒后台交互
     */
    class SaveVisitWarnTask extends BaseAsyncTask {
        SaveVisitWarnTask(Context context, String Url, HashMap<String, String> postData) {
            super(context, Url, postData);
        }

        protected void onPostExecute(Object result) {
            // A null result leaves the screen open with no message.
            if (result != null) {
                ResponseCommon returnValue = (ResponseCommon) result;
                if (returnValue.getResult().equals("OK")) {
                    // Result code 310 stays in effect only on the CONSULT_MAIN path; the other
                    // paths replace it with RESULT_OK before finishing.
                    setResult(310);
                    // 跳转到复诊提醒页面
                    String pageReference = getIntent().getStringExtra("PAGE_SOURCE");
                    // Routes the same way as the back dialog, but also sets RESULT_OK on the
                    // finishing paths.
                    if (pageReference != null && pageReference.equals("CONSULT_MAIN")) {
                        Intent gotoVisitWarnMainActivity = new Intent(Activity_DC03.this, TabHostActivity.class);
                        gotoVisitWarnMainActivity.putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.visit);
                        startActivity(gotoVisitWarnMainActivity);
                    } else if (pageReference != null && getIntent().getStringExtra("PAGE_SOURCE").equals("PAGE_PATIENT_DETAIL")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }
    }


    /**
     * 修改复诊提醒后台交互
     */
    class EditVisitWarnTask extends BaseAsyncTask {
        public EditVisitWarnTask(Context context, String Url, HashMap<String, String> postData) {
            super(context, Url, postData);
        }

        protected void onPostExecute(Object result) {
            ResponseCommon returnValue = (ResponseCommon) result;
            // Any result other than "OK", or no result, keeps the screen open so the user can
            // retry.
            if (returnValue != null && returnValue.getResult().equals("OK")) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
