/*
 * Lists the visit warnings of one patient, whose PatientEntity arrives as JSON in
 * TRANSFER_DATA_KEY, and lets the doctor add, edit or delete them. Loading posts patientId to
 * GET_VISIT_LIST after setting requestType to get, and webServiceCallBack reads requestType to
 * decide whether to take the reply's rows into entities. The click handlers index entities by list
 * position. Add and edit both open Activity_DC03 with a VisitWarnEntity as JSON and a PAGE_TARGET
 * of ADD or EDIT, and any RESULT_OK return reloads the list.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_DD06;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Activity_DC02 extends BaseActivity implements WebServiceInterface {

    private SwipeMenuListView lvVisitWarn;
    private Adapter_DD06      adapter_dd06;
    private TextView          lblName;
    private TextView          lblPhone;
    private String            patient_json;
    private PatientEntity     patientEntity;
    /**
     * Set just before each task is built, so the callback knows which request the result belongs
     * to.
     */
    private RequestType       requestType;
    public final String        WARN_STATUS_ON    = "1";
    /**
     * Null until the first get reply; it is the same list handed to the adapter, so a position in
     * the view indexes it directly.
     */
    private ArrayList<ResponseEntity> entities;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Maps the row's columns onto the entity: COLUMN1 is the visit SN, COLUMN3 the patient
            // id, COLUMN4 the nickname, COLUMN5 the phone and COLUMN8 the warn date. Any exception
            // while building it is caught and the tap does nothing.
            try {
                VisitWarnEntity vwEntity = new VisitWarnEntity();
                vwEntity.setvw_VisitItemID(entities.get(i).getCOLUMN9());//回访项目ID
                vwEntity.setvw_SN(entities.get(i).getCOLUMN1());//回访SN
                vwEntity.setvw_PatientID(entities.get(i).getCOLUMN3());
                vwEntity.setvw_PatientPhone(entities.get(i).getCOLUMN5());
                vwEntity.setvw_PatientNickname(entities.get(i).getCOLUMN4());
                vwEntity.setvw_WarnDate(entities.get(i).getCOLUMN8());
                vwEntity.setvw_DiseaseContent(entities.get(i).getCOLUMN6());
                vwEntity.setvw_VisitItemContent(entities.get(i).getCOLUMN10());
                vwEntity.setvw_VisitPlanStatus(entities.get(i).getCOLUMN11());
                vwEntity.setvw_WarnFrequency(entities.get(i).getCOLUMN7());
                vwEntity.setVisitItemOtherContent(entities.get(i).getCOLUMN13());
                Intent intent = new Intent(Activity_DC02.this, Activity_DC03.class);
                intent.putExtra("PAGE_TARGET", "EDIT");
                intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(vwEntity, VisitWarnEntity.class));
                startActivityForResult(intent, 42000);
            } catch (Exception e) {
            }
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener =
            new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Only menu index 0, delete, is handled; other indices do nothing.
            switch (index) {
                case 0:
                    new AlertDialog.Builder(Activity_DC02.this)
                            .setMessage(R.string.msg_delete_alert)
                            .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestType = RequestType.delete;
                            CommonAsyncTask deleteVisitTask =
                                    new CommonAsyncTask(Activity_DC02.this, HttpUrlTools.DELETE_VISIT_WARN) {
                                // The override reloads whatever the delete result was, so the list
                                // is fetched again after each delete reply.
                                @Override
                                protected void onPostExecute(Object result) {
                                    GetVisitWarnDataFromService();
                                }
                            };
                            deleteVisitTask.addPostData("planSn", entities.get(position).getCOLUMN1());
                            deleteVisitTask.execute();

                            // The row is not removed here. Any delete reply fetches the list
                            // again, so it shows what the server actually kept.
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dc02);
        super.onCreate(savedInstanceState, R.string.title_set_visit_alert);
        lvVisitWarn = (SwipeMenuListView) findViewById(R.id.listViewAlert);
        lvVisitWarn.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this));
        lvVisitWarn.setOnMenuItemClickListener(onMenuItemClickListener);
        patient_json = getIntent().getStringExtra("TRANSFER_DATA_KEY");
        patientEntity = gson.fromJson(patient_json, PatientEntity.class);
        adapter_dd06 = new Adapter_DD06(this);
        lvVisitWarn.setAdapter(adapter_dd06);
        lvVisitWarn.setOnItemClickListener(onItemClickListener);
        // Must come after patientEntity is parsed, because the request reads its patient id.
        GetVisitWarnDataFromService();
    }

    private void GetVisitWarnDataFromService() {
        requestType = RequestType.get;
        CommonAsyncTask getVisitListTask = new CommonAsyncTask(this, HttpUrlTools.GET_VISIT_LIST);
        // Asks the task to load from local data as well, the same flag the list screen uses on
        // pull-to-refresh.
        getVisitListTask.setIsLoadDataFromLocal(true);
        getVisitListTask.addPostData("patientId", patientEntity.getPatientId());
        getVisitListTask.execute();
    }

    @Override
    public void pageBack_onClick(View view) {
        // 605: no visit warnings left, 606: at least one remains
        if (entities == null || entities.size() < 1) {
            setResult(605);
        } else {
            setResult(606);
        }
        finish();
    }

    /**
     * The new entity carries only the patient's name, phone and id; Activity_DC03 fills in the
     * rest in ADD mode.
     */
    public void btnAddNewVisitWarn_onClick(View v) {
        Intent intent = new Intent(Activity_DC02.this, Activity_DC03.class);
        VisitWarnEntity vwEntity = new VisitWarnEntity();
        vwEntity.setvw_PatientNickname(patientEntity.getPatientName());
        vwEntity.setvw_PatientPhone(patientEntity.getPatientPhone());
        vwEntity.setvw_PatientID(patientEntity.getPatientId());
        intent.putExtra("PAGE_TARGET", "ADD");
        intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(vwEntity, VisitWarnEntity.class));
        startActivityForResult(intent, 10010);
    }

    @Override
    public void webServiceCallBack(Object result) {
        // A null result leaves both the list and the no-result label untouched.
        if (result != null) {
            if (requestType == RequestType.get) {
                ResponseCommon r = (ResponseCommon) result;
                entities = r.getData();
                adapter_dd06.setDataSource(entities);
            } else {
                adapter_dd06.setDataSource(entities);
            }
            // The no-result label shows for both a null and an empty list.
            if (entities != null && entities.size() >= 1) {
                findViewById(R.id.lblNoResult).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 42000 and 10010 are not told apart; any RESULT_OK reloads.
        if (resultCode == RESULT_OK) {
            GetVisitWarnDataFromService();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private enum RequestType {
        get, delete
    }
}
