/*
 * Shows one patient's details and lets the doctor follow, share, message, call, edit or black-list
 * that patient. The patient arrives either as an id, which makes PatientInfoTask fetch the record,
 * or as a JSON string that is cached in shared preferences and reread when the intent carries
 * none. Both paths fill the same fields and then call getPageControl before initPageControl,
 * because the second uses the views the first looks up. Requests started through CommonAsyncTask
 * set opType first so webServiceCallBack can pick its branch. Child screens use request codes
 * 43000, 47000 and 48000, which onActivityResult maps to refresh broadcasts or to copying edited
 * values back.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_DD06;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.PatientLabelResponse;
import com.zalvoza.com.doctor.models.PatientMainResponseEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.EditTools;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

/**
 * @category 病人详情页面
 */
@SuppressWarnings("all")
public class Activity_DD03 extends BaseActivity implements WebServiceInterface {
    private Adapter_DD06 flupAlertListAdapter;
    /**
     * Filled from the patient record by getPageTransferData or PatientInfoTask; currentStatus
     * starts equal to coupleTag and afterwards follows the status returned by the server, and the
     * focus toggle always requests the opposite of it.
     */
    private String COLUMN2, COLUMN11, patientName, patientCode, currentStatus;
    private ArrayList<ResponseEntity> returnVisitList;
    private ArrayList<ResponseEntity> returnFlupAlertList;
    private LinearLayout line_patient_base;
    private Intent intent;
    private String patientId, patientPhone, coupleTag;
    private TextView lblPatientName, RemarkContent, lblPatientPhone, lblLabelText,
            lblSharedStatusText, lblFocusStatusText;
    private ImageView image_patient;
    private ResponseEntity items;
    private ToggleButton switch_case_share, switch_focus;
    private Button btnChangeShareStatus;
    /**
     * The follow toggle switches between this value and "3"; every other coupleTag value is
     * displayed as not followed.
     */
    private final String COUPLE_ALREADY = "9"; //已关注
    /**
     * True only when the stored doctor status is "2"; both following and opening the chat check
     * it.
     */
    private boolean canChangeStatus;
    private VisitWarnEntity vwEntity;
    /**
     * Holds the kind of the request started most recently, and webServiceCallBack switches on it
     * when a response arrives.
     */
    private webserviceType opType;
    private WebServiceHelper wsh;
    private EditText dialogTxtPhone;
    private Map<String, Object> map;
    private ProgressDialog dialog;
    private Dialog inputUserPhoneDialog;
    private ListView lvFlupRemind, lvVisitRecord;
    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getPageTransferData runs after the base setup because, on the local-data path, it looks
        // up views straight away.
        super.onCreate(savedInstanceState, R.string.title_patient_details, R.layout.activity_dd03, true);
        getPageTransferData();
        // 添加Activity到堆栈
        EditTools.getInstance().addActivity(this);
    }

    /**
     * Builds the page immediately from JSON when no patient id was passed, otherwise defers
     * building until the server answers.
     */
    private void getPageTransferData() {
        //接收从其他页面传递来的对象
        patientId = getIntent().getStringExtra("TRANSFER_PATIENT_ID");
        if (TextUtils.isEmpty(patientId)) {
            String transferData = getIntent().getStringExtra("TRANSFER_DATA_KEY");
            // A fresh JSON string is cached so a later launch without extras can restore the same
            // patient; null or "FAILED" is treated as no data and the cached copy is read instead.
            if (transferData != null && !transferData.equals("FAILED")) {
                preferenceManage.updateShared("SHARED_PATIENT_DETAIL", transferData);
            } else {
                transferData = preferenceManage.getSharedContent("SHARED_PATIENT_DETAIL");
            }
            items = gson.fromJson(transferData, ResponseEntity.class);  //用gson解析json
            patientId = items.getCOLUMN1();   //标识符
            COLUMN2 = items.getCOLUMN2();
            patientPhone = items.getCOLUMN4();  //电话
            COLUMN11 = items.getCOLUMN11(); //备注
            patientName = items.getCOLUMN12();  //名字
            coupleTag = items.getCOLUMN13();    //状态
            patientCode = items.getCOLUMN5();
            getPageControl();
            initPageControl();
        } else {
            // Views are looked up and filled only in PatientInfoTask.onPostExecute, so nothing on
            // the page is bound until this request returns.
            PatientInfoTask t = new PatientInfoTask(this, HttpUrlTools.GET_PATIENT_INFO_BY_ID + "?patientId=" + patientId,
                    ResponseCommon.class);
            t.setIsShowProgressBar(true);
            t.setIsLoadDataFromLocal(false);
            t.execute();
        }

    }

    /**
     * @category 获取页面所有的控件
     */
    private void getPageControl() {
        // Only looks up views and sets no text or listeners, so initPageControl must be called
        // afterwards.
        lblPatientName = (TextView) findViewById(R.id.apply_item_name);  //获取名字
        lblPatientPhone = (TextView) findViewById(R.id.apply_item_phone); //获取电话
        lblLabelText = (TextView) findViewById(R.id.lblLabelText);        //获取文本
        image_patient = (ImageView) findViewById(R.id.image_patient);    //获取头像
        RemarkContent = (TextView) findViewById(R.id.apply_item_remark_content);           //获取备注
        line_patient_base = (LinearLayout) findViewById(R.id.line_patient_base);
        switch_focus = (ToggleButton) findViewById(R.id.switch_focus);
        switch_case_share = (ToggleButton) findViewById(R.id.switch_case_share);
        lblSharedStatusText = (TextView) findViewById(R.id.lblSharedStatusText);
        lblFocusStatusText = (TextView) findViewById(R.id.lblFocusStatusText);
    }

    /**
     * @category 初始化页面控件，并处理控件事件
     */
    private void initPageControl() {
        if (patientCode != null && patientCode.equals("")) {
        }
        lblPatientName.setText(patientName);
        lblPatientPhone.setText(patientPhone);
        // currentStatus starts from the loaded follow state and is later replaced by the value the
        // server returns.
        currentStatus = coupleTag;
        // The send-message button is made visible only when there is no patient code, and in that
        // case btnSendMessage_onClick shows a toast instead of opening the chat.
        if (patientCode == null || patientCode.equals("")) {
            ((TextView) findViewById(R.id.btnSendMsg)).setVisibility(View.VISIBLE);
        }
        // For a followed patient the share switch is enabled and reflects COLUMN6, where "1" means
        // shared and "0" not shared; any other COLUMN6 value leaves the switch and its label as
        // they were.
        if (coupleTag.equals(COUPLE_ALREADY)) {
            switch_focus.setChecked(true);
            lblFocusStatusText.setText(R.string.msg070);
            switch_case_share.setEnabled(true);
            if (items.getCOLUMN6().equals("0")) {
                lblSharedStatusText.setText(R.string.msg085);
                switch_case_share.setChecked(false);
            } else if (items.getCOLUMN6().equals("1")) {
                lblSharedStatusText.setText(R.string.msg086);
                switch_case_share.setChecked(true);
            }
        } else {
            lblFocusStatusText.setText(R.string.msg071);
            switch_focus.setChecked(false);
            lblSharedStatusText.setText(R.string.msg085);
            switch_case_share.setEnabled(false);
        }

        // The avatar URL is the base domain joined with COLUMN14 by a slash;
        // btnGoToImageZoom_onClick builds the same URL for the zoomed view.
        ImageLoaderHelper.displayImage(Activity_DD03.this, HttpUrlTools.BASE_DOMAIN + "/" + items.getCOLUMN14(), image_patient);
        RemarkContent.setText(COLUMN11);
        // Opens the edit screen with request code 48000, and onActivityResult copies the returned
        // name, remark and phone back into the fields and labels.
        line_patient_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Activity_DD03.this, Activity_DD04.class);
                intent.putExtra("COLUMN12", patientName);
                intent.putExtra("COLUMN4", patientPhone);
                intent.putExtra("COLUMN2", COLUMN2);
                intent.putExtra("COLUMN11", COLUMN11);
                intent.putExtra("COLUMN13", coupleTag);
                intent.putExtra("COLUMN1", patientId);
                startActivityForResult(intent, 48000);
            }
        });
        String status = preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        // Any status other than "2", including "FAILED", leaves the doctor unable to follow or
        // message.
        canChangeStatus = status.equals("FAILED") ? false : (status.equals("2") ? true : false);
        if (!canChangeStatus) {
        }
        switch_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canChangeStatus) {
                    //如果当前医生的审核状态未通过,则不能关注用户
                    switch_focus.setChecked(!switch_focus.isChecked() ? true : false);
                    Utility.customerToast(R.string.msg123);
                } else {
                    UpdateCoupleStatusTask updateCoupleStatus = new UpdateCoupleStatusTask(Activity_DD03.this,
                            HttpUrlTools.UPDATE_DOC_PAT_COUPLE_STATUS);
                    updateCoupleStatus.addPostData("patientId", patientId);
                    updateCoupleStatus.addPostData("mobile", patientPhone);
                    // Requests the opposite of the current state; for example "9" sends "3", and
                    // "3" or any other value sends "9". The toggle is set again from the returned
                    // status in UpdateCoupleStatusTask.onPostExecute.
                    updateCoupleStatus.addPostData("status", currentStatus.equals("9") ? "3" : "9");
                    updateCoupleStatus.execute();
                }
            }
        });
        // The listener is attached only after the initial setChecked calls above, so restoring the
        // saved state sends no request; any later change of the checked state, including a
        // programmatic one, does send a request.
        switch_case_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label changes at once, before the server answers; webServiceCallBack only
                // adds a toast when the result is OK.
                if (isChecked) {
                    lblSharedStatusText.setText(R.string.msg086);
                } else {
                    lblSharedStatusText.setText(R.string.msg085);
                }
                opType = webserviceType.changecaseshare;
                CommonAsyncTask changeShareStatusTask = new CommonAsyncTask(Activity_DD03.this,
                        HttpUrlTools.UPDATE_CASE_SHARE);
                changeShareStatusTask.addPostData("patientId", items.getCOLUMN1());
                changeShareStatusTask.addPostData("status", isChecked ? "1" : "0");
                changeShareStatusTask.execute();
            }
        });


    }

    public void btnGoToImageZoom_onClick(View v) {
        Intent i = new Intent(this, Activity_CORE01.class);
        i.putExtra("IMAGEURL", HttpUrlTools.BASE_DOMAIN + "/" + items.getCOLUMN14());
        startActivity(i);
    }

    /**
     * The chat opens only when the patient has a code and the doctor is approved; its result code
     * 43000 makes onActivityResult broadcast a list refresh whatever the result.
     */
    public void btnSendMessage_onClick(View v) {
        if (patientCode != null && !patientCode.equals("")) {
            if (!canChangeStatus) {
                Utility.customerToast(R.string.msg123);
            } else {
                Intent gotoChatDetailPageIntent = new Intent(Activity_DD03.this, Activity_DE02.class);
                gotoChatDetailPageIntent.putExtra("PATIENT_CODE", patientCode);
                gotoChatDetailPageIntent.putExtra("PATIENT_NAME", patientName);
                gotoChatDetailPageIntent.putExtra("TRANSFER_PATIENT_ID", patientId);
                startActivityForResult(gotoChatDetailPageIntent, 43000);
            }
        } else {
            Utility.customerToast(R.string.msg088);
        }

    }

    public void btnSendCall_onClick(View v) {
        // Dials the number currently shown, so a phone edited through request 48000 or
        // changePatientPhone is the one used; ACTION_DIAL opens the dialer without placing the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + lblPatientPhone.getText()));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * The visit-alert screen and the booking-record screen share request code 47000, so a
     * RESULT_OK from either one broadcasts the visit-warning refresh.
     */
    public void btnGoToVisitAlert_onClick(View v) {


        PatientEntity patient = new PatientEntity();
        patient.setPatientId(patientId);
        patient.setPatientName(patientName);
        patient.setPatientPhone(patientPhone);
        patient.setPatientRemark(COLUMN11);
        Intent i = new Intent(Activity_DD03.this,
                Activity_DD06.class);
        i.putExtra("TRANSFER_DATA_KEY", returnFlupAlertList);
        i.putExtra("MY_PATIENT_TRANSFER", patient);
        startActivityForResult(i, 47000);
    }

    public void btnBookRecord(View v) {


        PatientEntity patient = new PatientEntity();
        patient.setPatientId(patientId);
        patient.setPatientName(patientName);
        patient.setPatientPhone(patientPhone);
        patient.setPatientRemark(COLUMN11);
        Intent i = new Intent(Activity_DD03.this,
                Activity_DD12.class);
        i.putExtra("TRANSFER_DATA_KEY", returnFlupAlertList);
        i.putExtra("MY_PATIENT_TRANSFER", patient);
        startActivityForResult(i, 47000);

    }

    /**
     * Started without a result; the label text it edits is reloaded by onResume when this screen
     * comes back.
     */
    public void btnGoToLabel_onClick(View v) {
        PatientEntity patient = new PatientEntity();
        patient.setPatientId(patientId);
        patient.setPatientName(patientName);
        patient.setPatientPhone(patientPhone);
        patient.setPatientRemark(COLUMN11);
        Intent i = new Intent(Activity_DD03.this,
                Activity_DD11.class);

        i.putExtra("MY_PATIENT_TRANSFER", patient);
        this.startActivity(i);
    }

    /**
     * Unlike the other child screens, this one receives the patient as a JSON string, and no
     * remark is set on it.
     */
    public void btnGoToClinicResult_onClick(View v) {

        PatientEntity patient = new PatientEntity();
        Gson gson = new Gson();
        patient.setPatientId(patientId);
        patient.setPatientName(patientName);
        patient.setPatientPhone(patientPhone);
        String str = gson.toJson(patient);
        Intent i = new Intent(Activity_DD03.this,
                Activity_DD07.class);
        i.putExtra("TRANSFER_DATA_KEY", returnVisitList);
        i.putExtra("MY_PATIENT_TRANSFER", str);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so label changes made elsewhere show up without
        // restarting.
        super.onResume();
        RequestParams rp = new RequestParams();
        rp.add("patientId", patientId);
        BatonRestClient.get(this, HttpUrlTools.GET_PATIENT_TAG_INFO, rp,
                new TAsyncResponse<PatientLabelResponse>() {
                    @Override
                    public void processData(PatientLabelResponse result) {
                        // An empty or missing data list leaves the previous label text in place.
                        if (result != null && result.getData() != null && result.getData().size() >= 1) {
                            // The view is looked up again because on the id path onResume can run
                            // before PatientInfoTask has called getPageControl, while lblLabelText
                            // is still null.
                            lblLabelText = (TextView) findViewById(R.id.lblLabelText);
                            // Text longer than 15 characters is cut to its first 15 plus "...", so
                            // a 20-character tag shows 15 characters followed by the ellipsis.
                            lblLabelText.setText(result.getPatTagInfo().length() > 15 ? (result.getPatTagInfo().substring(0, 15) + "...") : result.getPatTagInfo());
                        }
                    }
                }, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 43000 is handled before the RESULT_OK check, so returning from the chat always
        // broadcasts the list refresh.
        if (requestCode == 43000) {
            sendBroadcast(new Intent("com.zalvoza.doctor.CHANGE_LIST"));
        } else {
            if (resultCode != RESULT_OK) {
                return;
            } else if (requestCode == 48000) {
                // The new name is read from the "COLUMN2" extra, while the phone and remark come
                // from the keys they were sent under.
                Bundle returnValue = data.getExtras();
                patientName = returnValue.get("COLUMN2").toString();
                COLUMN11 = returnValue.get("COLUMN11").toString();
                patientPhone = returnValue.get("COLUMN4").toString();
                lblPatientName.setText(patientName);
                RemarkContent.setText(COLUMN11);
                lblPatientPhone.setText(patientPhone);
            } else if (requestCode == 47000) {
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN"));
            }
        }

    }

    @Override
    public void webServiceCallBack(Object obj) {
        // A null response is ignored; for any other response the patient-page refresh broadcast
        // goes out before the switch, whatever the request type.
        if (obj != null) {
            //发送广播刷新病人页面
            sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER"));
            switch (opType) {
                case changecaseshare:
                    ResponseCommon r = (ResponseCommon) obj;
                    if (r.getResult().equals("OK")) {
                        // The toast follows the switch's state when the answer arrives, not the
                        // value that was sent.
                        if (switch_case_share.isChecked()) {
                            Utility.customerToast(R.string.msg023);
                        } else {
                            Utility.customerToast(R.string.msg024);
                        }
                    }
                    break;
                case sendInteraction:
                    if (inputUserPhoneDialog != null) {
                        inputUserPhoneDialog.dismiss();
                    }
                    break;
                case sendInteractionUphone:
                    if (inputUserPhoneDialog != null) {
                        inputUserPhoneDialog.dismiss();
                    }
                    // RunnableModifyPatientInfo sets opType to changePatientPhone, so its own
                    // response lands in the next case.
                    Thread t = new Thread(new RunnableModifyPatientInfo());
                    t.start();
                    break;
                case changePatientPhone:
                    // Copies the dialog's phone into the label, the cached record and patientPhone
                    // so that later calls and requests use it.
                    lblPatientPhone.setText(dialogTxtPhone.getText());
                    items.setCOLUMN4(dialogTxtPhone.getText().toString());
                    patientPhone = dialogTxtPhone.getText().toString();
                    break;
                case addToBlackList:
                    // Marks the result OK for the caller and broadcasts list and visit-warning
                    // refreshes before closing, since the patient leaves this doctor's list.
                    setResult(RESULT_OK);
                    sendBroadcast(new Intent("com.zalvoza.doctor.CHANGE_LIST"));
                    sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN"));
                    finish();
                    break;
                default:
                    break;
            }
        }
    }


    public void movePatientToBlackList_onClick(View v) {
        // A request is sent only after confirmation; the cancel button only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg040)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        opType = webserviceType.addToBlackList;
                        CommonAsyncTask addToBlackListTask = new CommonAsyncTask(Activity_DD03.this,
                                HttpUrlTools.UPDATE_BLACK_LIST_STATUS);
                        addToBlackListTask.addPostData("patientId", patientId);
                        addToBlackListTask.addPostData("blackListFlg", "4");
                        addToBlackListTask.execute();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null).show();
    }

    public class RunnableModifyPatientInfo implements Runnable {
        /**
         * The task is created together with the runnable, so each RunnableModifyPatientInfo can
         * execute it only once.
         */
        CommonAsyncTask updatePatientInfoTask = new CommonAsyncTask(Activity_DD03.this,
                HttpUrlTools.PATIENT_MODIFY, PatientMainResponseEntity.class);

        @Override
        public void run() {
            // opType is set before execute so the response is routed to the changePatientPhone
            // branch of webServiceCallBack.
            opType = webserviceType.changePatientPhone;
            updatePatientInfoTask.setIsShowProgressBar(false);
            updatePatientInfoTask.addPostData("patientId", items.getCOLUMN1());
            updatePatientInfoTask.addPostData("mobile", dialogTxtPhone.getText().toString());
            updatePatientInfoTask.execute();
        }
    }

    /**
     * Handles its own result in onPostExecute instead of going through webServiceCallBack, so
     * opType is neither read nor changed by follow requests.
     */
    class UpdateCoupleStatusTask extends BaseAsyncTask {

        public UpdateCoupleStatusTask(Context context, String requestUrl) {
            super(context, requestUrl);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                ResponseCommon r = (ResponseCommon) result;
                if (r.getResult().equals("OK")) {
                    //发送广播刷新病人页面
                    sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER"));
                    // Both status fields take the server's value, so the next tap on the toggle
                    // requests the opposite of what the server now holds.
                    currentStatus = r.getStatus();
                    coupleTag = r.getStatus();
                    if (currentStatus.equals("9")) {
                        switch_focus.setChecked(true);
                        switch_case_share.setEnabled(true);
                        Utility.customerToast(R.string.msg021);
                        lblFocusStatusText.setText(R.string.msg070);
                    } else {
                        switch_focus.setChecked(false);
                        lblFocusStatusText.setText(R.string.msg071);
                        Utility.customerToast(R.string.msg022);
                        // Unfollowing also unchecks and disables the share switch; if it was
                        // checked, this setChecked(false) triggers its listener, which sends a
                        // share status of "0".
                        switch_case_share.setChecked(false);
                        switch_case_share.setEnabled(false);
                    }
                }
            }
        }

    }

    /**
     * Loads a patient by id; a null response, or a null or empty data list, returns without
     * binding any views, and otherwise only the first entry is used.
     */
    class PatientInfoTask extends BaseAsyncTask {
        public PatientInfoTask(Context context, String requestUrl, Class t) {
            super(context, requestUrl, t);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            if (response != null) {
                ResponseCommon result = (ResponseCommon) response;
                if (result.getData() == null || result.getData().isEmpty()) {
                    return;
                }
                items = (ResponseEntity) result.getData().get(0);
                patientId = items.getCOLUMN1();   //标识符
                COLUMN2 = items.getCOLUMN2();
                patientPhone = items.getCOLUMN4();  //电话
                COLUMN11 = items.getCOLUMN11(); //备注
                patientName = items.getCOLUMN12();  //名字
                coupleTag = items.getCOLUMN13();    //状态
                patientCode = items.getCOLUMN5();
                getPageControl();
                initPageControl();
            }
        }
    }

    /**
     * The values opType can hold to tell webServiceCallBack which request a response belongs to.
     */
    enum webserviceType {
        changecaseshare, sendInteraction, changePatientPhone,
        sendInteractionUphone, getDataFromServer, addToBlackList
    }
}
