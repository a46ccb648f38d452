/*
 * Lists a patient's clinic records in a swipe list loaded by patient id, and lets the user delete
 * a row from the swipe menu, open a row's detail, or add a new record. Loading and deleting both
 * run through CommonAsyncTask with this activity, and webServiceCallBack reads opType to decide
 * whether to replace the list or remove the deleted row. Returning with RESULT_OK from the add
 * screen (42000) or the detail screen (42100) reloads the list.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_DD07;
import com.zalvoza.com.doctor.models.ClinicResultEntity;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Activity_DC05 extends BaseActivity implements WebServiceInterface {


    /**
     * Set just before each request so that webServiceCallBack knows whether a load or a delete
     * just finished.
     */
    private WebOpType opType;
    private String patientID;
    private SwipeMenuListView lvClinicResult;
    private String patientPhone;
    private Adapter_DD07 visitListAdapter;
    private ArrayList<ResponseEntity> entities;
    /**
     * Index of the row confirmed for deletion. It is removed from entities once the delete
     * callback arrives.
     */
    private int deletePostion;
    private String patientName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.txt_clinic_record, R.layout.activity_dc05, true);
        lvClinicResult = (SwipeMenuListView) findViewById(R.id.lvClinicResult);
        // Requires the MY_PATIENT_TRANSFER JSON extra. Its id drives the list query, and its phone
        // is copied into every opened detail.
        PatientEntity patientInfo = gson.fromJson(getIntent().getStringExtra("MY_PATIENT_TRANSFER"), PatientEntity.class);
        patientPhone = patientInfo.getPatientPhone();
        patientID = patientInfo.getPatientId();


        visitListAdapter = new Adapter_DD07(this);
        lvClinicResult.setAdapter(visitListAdapter);

        getClinicResultList();

        lvClinicResult.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this));

        lvClinicResult.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Only menu index 0, the delete action, is handled. Other indexes do nothing.
                switch (index) {
                    case 0:
                        new AlertDialog.Builder(Activity_DC05.this).setMessage(R.string.msg_delete_alert).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                opType = WebOpType.delete;
                                deletePostion = position;
                                CommonAsyncTask deleteClinicSn = new CommonAsyncTask(Activity_DC05.this, HttpUrlTools.DELETE_CLINIC_RESULT);
                                // The row's COLUMN1 is sent as visitSn to identify the record to
                                // delete.
                                deleteClinicSn.addPostData("visitSn", entities.get(position).getCOLUMN1());
                                deleteClinicSn.execute();
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).show();
                        break;
                }
            }
        });

        lvClinicResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ArrayList<ClinicResultEntity> clinicResultEntities = new ArrayList<>();
                // Maps the row's columns into the detail entity. Content comes from COLUMN15 and
                // the item from COLUMN6, while the phone is the patient's rather than the row's.
                ClinicResultEntity crEntity = new ClinicResultEntity();
                crEntity.setClinic_sn(entities.get(arg2).getCOLUMN1());
                crEntity.setClinic_date(entities.get(arg2).getCOLUMN2());
                crEntity.setClinic_type(entities.get(arg2).getCOLUMN3());
                crEntity.setClinic_type_content(entities.get(arg2).getCOLUMN4());
                crEntity.setClinic_item_Id(entities.get(arg2).getCOLUMN5());
                crEntity.setClinic_content(entities.get(arg2).getCOLUMN15());
                crEntity.setDisease_content(entities.get(arg2).getCOLUMN7());
                crEntity.setClinic_result_remark(entities.get(arg2).getCOLUMN8());
                crEntity.setClinic_feedback(entities.get(arg2).getCOLUMN9());
                crEntity.setShare_pic(entities.get(arg2).getCOLUMN10());
                crEntity.setClinic_place_id(entities.get(arg2).getCOLUMN11());
                crEntity.setClinic_place(entities.get(arg2).getCOLUMN12());
                crEntity.setClinic_item(entities.get(arg2).getCOLUMN6());
                crEntity.setClinic_Name(entities.get(arg2).getCOLUMN13());
                crEntity.setClinic_phone(patientPhone);
                crEntity.setWorkPlaceIsUseAble(entities.get(arg2).getCOLUMN14());
                clinicResultEntities.add(crEntity);
                Intent gotoDetailActivity = new Intent(Activity_DC05.this, Activity_DB05.class);
                gotoDetailActivity.putExtra("TRANSFER_DATA_KEY", gson.toJson(crEntity, ClinicResultEntity.class));
                // Forwards this page's own source when it has one, and otherwise marks the source
                // as PPCL.
                if (referPage != null)
                    gotoDetailActivity.putExtra("PAGE_SOURCE", referPage);
                else
                    gotoDetailActivity.putExtra("PAGE_SOURCE", PageIds.PPCL);
                startActivityForResult(gotoDetailActivity, 42100);
            }
        });
    }


    /**
     * Unlike the detail screen, which gets a JSON string, the add screen is passed the parsed
     * PatientEntity object itself.
     */
    public void btnGoToClinicResult_onClick(View view) {
        Intent gotoNextPage = new Intent(this, Activity_DB01.class);
        gotoNextPage.putExtra("TRANSFER_DATA_KEY", gson.fromJson(getIntent().getStringExtra("MY_PATIENT_TRANSFER"), PatientEntity.class));
        gotoNextPage.putExtra("PAGE_SOURCE", PageIds.PPCL);
        gotoNextPage.putExtra("PAGE_TARGET", "INPUT_CLINIC_RESULT");
        startActivityForResult(gotoNextPage, 42000);
    }

    private void getClinicResultList() {
        opType = WebOpType.get;
        CommonAsyncTask getClinicResultTask = new CommonAsyncTask(this, HttpUrlTools.GET_CLINIC_LIST);
        getClinicResultTask.addPostData("patientId", patientID);
        getClinicResultTask.setIsLoadDataFromLocal(true);
        getClinicResultTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or any non-OK result, leave the list unchanged.
        if ((requestCode == 42000 || requestCode==42100) && RESULT_OK == resultCode) {
            getClinicResultList();
        }
    }

    @Override
    public void webServiceCallBack(Object o) {


        // A null response is ignored and the displayed list stays as it was.
        if (o != null) {
            if (opType == WebOpType.delete) {
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE"));
                // After a delete, the row is dropped locally instead of reloading the list, and
                // the booking list is told to refresh.
                entities.remove(deletePostion);

            } else {
                ResponseCommon r = ((ResponseCommon) o);
                entities = r.getData();
            }

            visitListAdapter.setDataSource(entities);
            // The empty-state label follows the list size: deleting the last row leaves size 0 and
            // shows it.
            if (entities.size() == 0) {
                findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
            } else
                findViewById(R.id.lblNoResult).setVisibility(View.GONE);

        }

    }

    private enum WebOpType {
        get,
        delete
    }

}
