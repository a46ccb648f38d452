/*
 * Lists the visit-warning plans of one patient, who is passed in as a PatientEntity under
 * MY_PATIENT_TRANSFER, and lets the user open, add or delete them. getDataFromServer asks
 * GET_VISIT_LIST for that patient's plans, and webServiceCallBack pushes the reply into
 * Adapter_DD06. requestType tells the callback whether to take the reply's data or keep the local
 * list. Tapping a row opens Activity_DC03 in edit mode, and the add button opens Activity_DC03 or
 * Activity_DC06 depending on whether the patient has a phone. Results from those pages reload the
 * list and broadcast a visit-warning refresh.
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
import com.zalvoza.com.doctor.adapter.Adapter_DD06;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_DD06 extends BaseActivity implements WebServiceInterface {

    private Adapter_DD06 flupAlertListAdapter;
    private SwipeMenuListView lvVisitAlert;
    private PatientEntity transfer_patientInfo;
    /**
     * Rows currently shown. Row indexes from taps and swipes refer to this list, so it has to stay
     * in step with the adapter's data source. It is null until the first reply with data.
     */
    private ArrayList<ResponseEntity> entities;
    /**
     * This is set before each request. A reply that arrives in delete mode keeps the locally
     * trimmed list instead of replacing it.
     */
    private RequestType requestType;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Copies the tapped row's columns into a VisitWarnEntity. Any exception, for example
            // when entities is null, is swallowed and no page opens.
            try {
                VisitWarnEntity vwEntity = new VisitWarnEntity();
                vwEntity.setvw_VisitItemID(entities.get(i).getCOLUMN9());
                vwEntity.setvw_SN(entities.get(i).getCOLUMN1());
                vwEntity.setvw_PatientID(entities.get(i).getCOLUMN3());
                vwEntity.setvw_PatientPhone(entities.get(i).getCOLUMN5());
                vwEntity.setvw_PatientNickname(entities.get(i).getCOLUMN4());
                vwEntity.setvw_WarnDate(entities.get(i).getCOLUMN8());
                vwEntity.setvw_DiseaseContent(entities.get(i).getCOLUMN6());
                vwEntity.setvw_VisitItemContent(entities.get(i).getCOLUMN10());
                vwEntity.setVisitItemOtherContent(entities.get(i).getCOLUMN13());
                vwEntity.setvw_VisitPlanStatus(entities.get(i).getCOLUMN11());
                vwEntity.setvw_WarnFrequency(entities.get(i).getCOLUMN7());
                Intent intent = new Intent(Activity_DD06.this, Activity_DC03.class);
                intent.putExtra("PAGE_TARGET", "EDIT");
                // Edit mode sends the entity as a JSON string. The add path sends a
                // VisitWarnEntity object under the same key instead.
                intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(vwEntity, VisitWarnEntity.class));
                startActivityForResult(intent, 42000);
            } catch (Exception e) {
            }
        }
    };
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

            // Only the first swipe item (index 0), which deletes a row, is handled. Any other
            // index does nothing.
            switch (index) {
                case 0: {

                    new AlertDialog.Builder(Activity_DD06.this)
                            .setMessage(R.string.msg_delete_alert)
                            .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestType = RequestType.delete;
                                    // The overridden onPostExecute reloads the list.
                                    // getDataFromServer sets requestType back to get before that
                                    // reload is sent.
                                    CommonAsyncTask deleteVisitTask = new CommonAsyncTask(Activity_DD06.this, HttpUrlTools.DELETE_VISIT_WARN) {
                                        @Override
                                        protected void onPostExecute(Object o) {
                                            getDataFromServer();
                                        }
                                    };
                                    // planSn is read before entities.remove, because the removal
                                    // shifts later rows down by one.
                                    deleteVisitTask.addPostData("planSn", entities.get(position).getCOLUMN1());
                                    deleteVisitTask.execute();
                                    // The row leaves the list and the view at once. The delete
                                    // reply then reloads the list from the server.
                                    entities.remove(position);
                                    flupAlertListAdapter.setDataSource(entities);
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .show();

                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_visit_Alert, R.layout.activity_dd06, true);
        lvVisitAlert = (SwipeMenuListView) findViewById(R.id.listViewAlert);
        transfer_patientInfo = (PatientEntity) getIntent().getSerializableExtra("MY_PATIENT_TRANSFER");
        flupAlertListAdapter = new Adapter_DD06(this);
        lvVisitAlert.setAdapter(flupAlertListAdapter);
        lvVisitAlert.setOnItemClickListener(onItemClickListener);

        // Runs after transfer_patientInfo is set at the top of onCreate, because the request reads
        // its patientId.
        getDataFromServer();
        lvVisitAlert.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this));
        lvVisitAlert.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 603 and 602 may carry an updated PatientEntity, which replaces the stored
        // one for later reloads and adds. RESULT_OK reloads without replacing the patient, and any
        // other code, cancel included, does nothing.
        if (resultCode == 603 || resultCode == 602) {
            Serializable backValue = data.getSerializableExtra("TRANSFER_DATA_KEY");
            if (backValue != null) {
                transfer_patientInfo = (PatientEntity) backValue;
            }
        }

        if (resultCode == RESULT_OK || resultCode == 603 || resultCode == 602) {
            getDataFromServer();
            sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN"));
        }
    }


    private void getDataFromServer() {
        requestType = RequestType.get;
        CommonAsyncTask getVisitListTask = new CommonAsyncTask(this, HttpUrlTools.GET_VISIT_LIST);
        getVisitListTask.setIsLoadDataFromLocal(true);
        getVisitListTask.addPostData("patientId", transfer_patientInfo.getPatientId());
        getVisitListTask.execute();
    }

    public void btnAddNewVisitWarn_onClick(View view) {

        Intent intent;

        // A patient with a non-empty phone goes to Activity_DC03 in add mode. Otherwise
        // Activity_DC06 gets the patient as JSON. Both use request code 41000, and
        // onActivityResult ignores request codes and acts on resultCode alone.
        if (transfer_patientInfo.getPatientPhone() != null && !transfer_patientInfo.getPatientPhone().equals("")) {

            intent = new Intent(this, Activity_DC03.class);
            VisitWarnEntity visitWarnEntity = new VisitWarnEntity();
            visitWarnEntity.setvw_PatientPhone(transfer_patientInfo.getPatientPhone());
            visitWarnEntity.setvw_PatientID(transfer_patientInfo.getPatientId());
            visitWarnEntity.setvw_PatientNickname(transfer_patientInfo.getPatientName());
            visitWarnEntity.setVw_PatientRemark(transfer_patientInfo.getPatientRemark());
            intent.putExtra("PAGE_TARGET", "ADD");
            intent.putExtra("TRANSFER_DATA_KEY", visitWarnEntity);
        } else {

            intent = new Intent(this, Activity_DC06.class);
            //  patient is not bind mobile number
            intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(transfer_patientInfo));
        }
        startActivityForResult(intent, 41000);
    }

    @Override
    public void webServiceCallBack(Object o) {
        // Null replies are ignored, leaving the list and label as they were. In get mode the
        // reply's data replaces entities. In delete mode the trimmed local list is pushed again.
        // The broadcast goes out on every non-null reply, including the first load.
        if (o != null) {
            if (requestType == RequestType.get) {
                ResponseCommon r = (ResponseCommon) o;
                entities = r.getData();
            }

            flupAlertListAdapter.setDataSource(entities);

            // refresh visit warnings
            sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN"));

            // A null or empty list, such as after deleting the last plan, shows lblNoResult.
            if (entities != null && entities.size() >= 1) {
                findViewById(R.id.lblNoResult).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The mode written to requestType before a request is sent.
     */
    private enum RequestType {
        get,
        delete
    }
}
