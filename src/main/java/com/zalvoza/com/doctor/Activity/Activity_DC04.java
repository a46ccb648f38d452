/*
 * Shows one patient's follow-up reminder and offers actions on it: dialing, booking, system
 * contact, editing, clinic records, chat, and ignoring the reminder. The reminder arrives as JSON
 * in the launching intent; without it, the copy cached in preferences is used, and each fresh copy
 * overwrites that cache. Ignoring, or a received send-alert broadcast, builds the shared map and
 * posts it through todayButtonTask, which returns RESULT_OK and closes the page when the server
 * answers "OK". When any child screen returns RESULT_OK, the page finishes and refetches the first
 * reminder page to re-render the matching entry and broadcast a refresh.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_DD07;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.EditTools;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Activity_DC04 extends BaseActivity implements WebServiceInterface {

    private String tokenId;
    private ResponseEntity responseEntity;
    private LinearLayout btIgnore;
    private LinearLayout btHaveContact;
    private TextView textName;
    private TextView textPhone;
    private TextView textdate;
    private TextView textItem;
    private TextView lblFrequency;
    private TextView textContent;
    /**
     * Reused for several purposes: it starts as the launching intent, the phone click replaces it
     * with a dial intent, and a successful post replaces it again.
     */
    private Intent intent;
    private String position;
    private WebServiceHelper wsh;
    /**
     * Loading dialog created in onPreExecute and dismissed in onPostExecute of todayButtonTask.
     */
    private Dialog dialog;
    private int i = 0;
    /**
     * Request body for todayButtonTask, filled either by mapList or by the broadcast receiver just
     * before each execute.
     */
    private Map<String, Object> map;
    private Adapter_DD07 adapter;
    private String patientCode;
    private ArrayList<ResponseEntity> returnList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_visit_contact, R.layout.activity_dc04, true);
        EditTools.getInstance().addActivity(this);
        tokenId = preferenceManage.getTokenId();

        // Records this page as the return page in preferences.
        preferenceManage.saveReturnPage("VISIT_DETAIL_INFO_PAGE");
        String transferData = getIntent().getStringExtra("TRANSFER_DATA_KEY");
        // An empty extra counts as missing, so the entity cached under VISIT_DETAIL_INFO is used
        // instead.
        if (transferData != null && !transferData.equals("")) {
            responseEntity = gson.fromJson(transferData, ResponseEntity.class);
            preferenceManage.updateShared("VISIT_DETAIL_INFO", transferData);
        } else {
            responseEntity = gson.fromJson(preferenceManage.getSharedContent("VISIT_DETAIL_INFO"), ResponseEntity.class);
        }

        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver();

        // A null or empty patient code shows the no-register labels below, and makes the
        // system-contact and message buttons stop with a toast.
        patientCode = responseEntity.getCOLUMN14();
        intent = getIntent();

        textName = (TextView) findViewById(R.id.todayitem_name);
        textPhone = (TextView) findViewById(R.id.todayitem_phones);
        textdate = (TextView) findViewById(R.id.todayitem_reminddata);
        textItem = (TextView) findViewById(R.id.todayitem_Followup_project);
        textContent = (TextView) findViewById(R.id.todayitem_contentdisease);

        btHaveContact = (LinearLayout) findViewById(R.id.todayItem_HaveContact);
        btIgnore = (LinearLayout) findViewById(R.id.todayItem_Ignore);

        lblFrequency = (TextView) findViewById(R.id.lblFrequency);

        setPageValue();

        textPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dials whatever the phone view shows, which setPageValue filled from COLUMN5.
                Uri uri = Uri.parse("tel:" + textPhone.getText().toString());
                intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

        if (patientCode == null || patientCode.equals("")) {
            findViewById(R.id.lblNoRegister1).setVisibility(View.VISIBLE);
            findViewById(R.id.lblNoRegister2).setVisibility(View.VISIBLE);
            findViewById(R.id.lblNoRegister3).setVisibility(View.INVISIBLE);
        }

        btIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // COLUMN7 is a 1-based index into alert_frequency_option: "2" picks element 1. A
                // non-numeric value throws NumberFormatException.
                String visit_frequency = getResources().getStringArray(R.array.alert_frequency_option)[Integer.parseInt(responseEntity.getCOLUMN7()) - 1];
                new AlertDialog.Builder(Activity_DC04.this).setMessage(String.format(getResources().getString(R.string.msg_confirm_ignore_flup), visit_frequency)).setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // mapList must run first so the posted map carries this reminder's plan
                        // serial and current status.
                        mapList();
                        new todayButtonTask().execute(HttpUrlTools.FLUP_DISPOSE_ALERT, map, tokenId);

                    }
                }).setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
            }
        });
    }

    /**
     * Copies the reminder fields into the views. onActivityResult calls it again after replacing
     * responseEntity with fresh server data.
     */
    private void setPageValue() {
        textName.setText(responseEntity.getCOLUMN4());
        textPhone.setText(responseEntity.getCOLUMN5());
        textdate.setText(responseEntity.getCOLUMN8());
        // Item id "0" means a free-text follow-up item
        if (responseEntity.getCOLUMN9().equals("0")) {
            textItem.setText(responseEntity.getCOLUMN15());
        } else {
            textItem.setText(responseEntity.getCOLUMN10());
        }

        String visit_frequency = getResources().getStringArray(R.array.alert_frequency_option)[Integer.parseInt(responseEntity.getCOLUMN7()) - 1];
        lblFrequency.setText(visit_frequency);

        textContent.setText(responseEntity.getCOLUMN6());

        // Any COLUMN11 other than "0" switches the status icon to the open form.
        if (!responseEntity.getCOLUMN11().equals("0")) {
            findViewById(R.id.lblStatus).setBackgroundResource(R.drawable.icon_alert_open);
        }
    }

    @Override
    public void pageBack_onClick(View view) {
        finish();
    }

    /**
     * Opens DA04 in ADD mode. The date is today, formatted as yyyy-MM-dd, and the patient is built
     * from COLUMN3, COLUMN4 and COLUMN5.
     */
    public void btnGoToBookPage_onClick(View view) {
        Intent intent = new Intent(this, Activity_DA04.class);
        intent.putExtra("PAGE_TARGET", "ADD");
        Calendar callendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = callendar.getTime();
        intent.putExtra("ORG_BOOK_DATA", sdf.format(date));

        PatientEntity patientEntity = new PatientEntity();
        patientEntity.setPatientId(responseEntity.getCOLUMN3());
        patientEntity.setPatientName(responseEntity.getCOLUMN4());
        patientEntity.setPatientPhone(responseEntity.getCOLUMN5());
        intent.putExtra("MY_PATIENT_TRANSFER", gson.toJson(patientEntity));
        startActivityForResult(intent, 12000);
    }

    /**
     * Proceeds only when the patient has a code and the cached doctor status is "FAILED" or "2".
     * Any other status shows msg123.
     */
    public void btnSystemContact_onClick(View view) {
        if (patientCode == null || patientCode.equals("")) {
            Utility.customerToast(R.string.msg088);
            return;
        }
        String doctor_status = preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        if (!doctor_status.equals("FAILED") && !doctor_status.equals("2")) {
            Utility.customerToast(R.string.msg123);
            return;
        }

        Intent intent = new Intent(this, Activity_DC08.class);
        intent.putExtra("TRANSFER_DATA_KEY", responseEntity);
        startActivityForResult(intent, 24000);
    }

    /**
     * Repacks the reminder columns into a VisitWarnEntity and opens DC03 in EDIT mode. An OK
     * result triggers onActivityResult's refresh.
     */
    public void btnVisitEdit_onClick(View view) {
        VisitWarnEntity vwEntity = new VisitWarnEntity();
        vwEntity.setvw_VisitItemID(responseEntity.getCOLUMN9());
        vwEntity.setvw_SN(responseEntity.getCOLUMN1());
        vwEntity.setvw_PatientID(responseEntity.getCOLUMN3());
        vwEntity.setvw_PatientPhone(responseEntity.getCOLUMN5());
        vwEntity.setvw_PatientNickname(responseEntity.getCOLUMN4());
        vwEntity.setvw_WarnDate(responseEntity.getCOLUMN8());
        vwEntity.setvw_DiseaseContent(responseEntity.getCOLUMN6());
        vwEntity.setvw_VisitItemContent(responseEntity.getCOLUMN10());
        vwEntity.setVisitItemOtherContent(responseEntity.getCOLUMN15());
        vwEntity.setvw_VisitPlanStatus(responseEntity.getCOLUMN11());
        vwEntity.setvw_WarnFrequency(responseEntity.getCOLUMN7());

        Intent intent = new Intent(this, Activity_DC03.class);
        intent.putExtra("PAGE_TARGET", "EDIT");
        intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(vwEntity, VisitWarnEntity.class));
        intent.putExtra("PAGE_SOURCE", PageIds.PV2S);
        startActivityForResult(intent, 42000);
    }

    public void btnSendCall_onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + responseEntity.getCOLUMN5()));
        // FLAG_ACTIVITY_NEW_TASK starts the dialer as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens DC05. It passes the patient's id, name and phone as JSON under MY_PATIENT_TRANSFER,
     * which DC05 parses in onCreate.
     */
    public void btnGoToClinicResult_onClick(View view) {
        Intent gotoVisitMainIntent = new Intent(this, Activity_DC05.class);

        gotoVisitMainIntent.putExtra("TRANSFER_DATA_KEY", returnList);

        PatientEntity patientEntity = new PatientEntity();
        patientEntity.setPatientId(responseEntity.getCOLUMN3());
        patientEntity.setPatientName(responseEntity.getCOLUMN4());
        patientEntity.setPatientPhone(responseEntity.getCOLUMN5());
        gotoVisitMainIntent.putExtra("MY_PATIENT_TRANSFER", gson.toJson(patientEntity));
        gotoVisitMainIntent.putExtra("PAGE_SOURCE", PageIds.PV2CR);
        startActivityForResult(gotoVisitMainIntent, 25000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK from any child screen closes this page. The
        // refetch is still started after finish().
        if (resultCode == RESULT_OK) {
            finish();
            RequestParams params = new RequestParams();
            params.add("sqlNode", "doc_queryFlupAlertList");
            params.add("requestPage", "1");
            BatonRestClient.get(this, HttpUrlTools.FLUP_CALLBACK_LIST, params, new TAsyncResponse<ResponseCommon>(true, this) {
                @Override
                public void processData(ResponseCommon o) {

                    if (o != null) {
                        ResponseCommon r = ((ResponseCommon) o);

                        // Rows are matched on COLUMN1, the plan serial. Each match replaces the
                        // entity, re-renders the page and broadcasts the visit-warn refresh.
                        for (int i = 0; i < r.getData().size(); i++) {
                            if (r.getData().get(i).getCOLUMN1().equals(responseEntity.getCOLUMN1())) {
                                responseEntity = r.getData().get(i);
                                setPageValue();
                                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN"));
                            }
                        }
                    }
                }
            }, true);
        }
    }


    /**
     * Uses the same patient-code and doctor-status checks as btnSystemContact_onClick, then opens
     * the chat page with the patient code, name and id.
     */
    public void btnSendMessage_onClick(View view) {
        if (patientCode == null || patientCode.equals("")) {
            Utility.customerToast(R.string.msg088);
            return;
        }
        String doctor_status = preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
        if (!doctor_status.equals("FAILED") && !doctor_status.equals("2")) {
            Utility.customerToast(R.string.msg123);
            return;
        }

        Intent gotoChatDetailPageIntent = new Intent(this, Activity_DE02.class);
        gotoChatDetailPageIntent.putExtra("PATIENT_CODE", patientCode);
        gotoChatDetailPageIntent.putExtra("PATIENT_NAME", responseEntity.getCOLUMN4());
        gotoChatDetailPageIntent.putExtra("PAGE_SOURCE", PageIds.PV2C);
        gotoChatDetailPageIntent.putExtra("TRANSFER_PATIENT_ID", responseEntity.getCOLUMN3());
        this.startActivity(gotoChatDetailPageIntent);
    }

    /**
     * Runs with three arguments, the URL, the map and the token, which are handed together to
     * WebServiceHelper.doRequest off the UI thread.
     */
    public class todayButtonTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromptWindow();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            wsh = new WebServiceHelper();
            Object result = wsh.doRequest(arg0);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog is dismissed whether or not a result arrived. The isFinishing check skips
            // dismissal once the activity is closing.
            Hashtable<String, Object> returnValue = (Hashtable<String, Object>) result;
            if (returnValue == null) {
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            } else {
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
                // The server's status sits in a "result" map nested under the "result" key. Only
                // "OK" sets RESULT_OK and finishes; other values leave the page open.
                HashMap<String, Object> resultMap = (HashMap<String, Object>) returnValue.get("result");
                Object resultStr = resultMap.get("result");
                if (resultStr.equals("OK")) {
                    intent = new Intent(Activity_DC04.this, TabHostActivity.class);
                    intent.putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.visit);
                    intent.putExtra("CURRENT_DISPLAY_TABHOST_ID", position);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * Left empty; replies here come through todayButtonTask instead.
     */
    @Override
    public void webServiceCallBack(Object o) {
    }

    public void PromptWindow() {
        dialog = Utility.loadingDialog(this);
        dialog.show();

    }

    /**
     * Sends the reminder's current status as contackStatus. The broadcast receiver sends "1"
     * instead.
     */
    public void mapList() {
        map = new HashMap<String, Object>();
        map.put("planSn", responseEntity.getCOLUMN1());
        map.put("contackStatus", responseEntity.getCOLUMN11());
    }

    /**
     * Listens for ACTION_SEND_ALERT. The receiver then posts contackStatus "1" for the shown plan.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalvoza.doctor.ACTION.ACTION_SEND_ALERT");
        registerReceiver(sendDoctorContactReceiver, intentFilter);
    }

    // Marks the follow-up plan as contacted once an alert has been sent
    private BroadcastReceiver sendDoctorContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            map = new HashMap<String, Object>();
            map.put("planSn", responseEntity.getCOLUMN1());
            map.put("contackStatus", "1");
            todayButtonTask task = new todayButtonTask();
            task.execute(HttpUrlTools.FLUP_DISPOSE_ALERT, map, tokenId);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so the receiver registered in onCreate does
        // not outlive the activity.
        unregisterReceiver(sendDoctorContactReceiver);
        super.onDestroy();
    }

}
