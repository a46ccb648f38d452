/*
 * Lets the user pick tags for one patient passed under MY_PATIENT_TRANSFER, add new tags, and save
 * the choice. Each ResponseEntity uses COLUMN1 as the code sent to the server, COLUMN2 as the text
 * returned to the caller and COLUMN3 as its selected flag, where "1" means selected.
 * responseEntities is the shared list: getPatientTag and btnSave_onClick replace it with server
 * data, the click listener flips its flags, and btnFinish_onClick reads it. btnFinish is hidden
 * whenever a response holds no tags.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DD11;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.PatientLabelResponseModel;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Activity_DD11 extends BaseActivity {

    private ListView lvPatientLabels;
    private TextView txtLabelName;
    private Adapter_DD11 adapter_dd11;
    private AlertDialog currentShowDialog;
    private ArrayList<ResponseEntity> responseEntities;
    private PatientEntity patientEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        patientEntity = (PatientEntity) getIntent().getSerializableExtra("MY_PATIENT_TRANSFER");
        // patientEntity is read before super.onCreate because the patient's name becomes the
        // title.
        super.onCreate(savedInstanceState, patientEntity.getPatientName(), R.layout.activity_dd11, true);
        lvPatientLabels = (ListView) findViewById(R.id.lvMyLabels);
        adapter_dd11 = new Adapter_DD11(this);
        lvPatientLabels.setAdapter(adapter_dd11);
        lvPatientLabels.setOnItemClickListener(onItemClickListener);
        getPatientTag();
    }

    private void getPatientTag() {
        RequestParams params = new RequestParams();
        params.add("patientId", patientEntity.getPatientId());
        BatonRestClient.get(this, HttpUrlTools.GET_PATIENT_TAG_INFO, params, new TAsyncResponse<ResponseCommon>(false,this) {
            @Override
            public void processData(ResponseCommon o) {
                // A missing or empty list hides btnFinish and leaves responseEntities null.
                if (o != null && o.getData() != null && o.getData().size() >= 1) {
                    responseEntities = o.getData();
                    adapter_dd11.setDataSource(o.getData());
                } else {
                    findViewById(R.id.btnFinish).setVisibility(View.GONE);
                }
            }
        }, false);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (responseEntities != null) {
                // A null or "0" flag becomes "1", and any other value, such as "1" or "2", becomes
                // "0". The list is then passed to the adapter again so the row redraws.
                if (responseEntities.get(position).getCOLUMN3() != null &&
                        !responseEntities.get(position).getCOLUMN3().equals("0")) {
                    responseEntities.get(position).setCOLUMN3("0");
                } else {
                    responseEntities.get(position).setCOLUMN3("1");
                }
                adapter_dd11.setDataSource(responseEntities);
            }
        }
    };

    /**
     * Must run before btnSave_onClick, which reads the txtLabelName and currentShowDialog set
     * here.
     */
    public void btnAddPatientLabel_onClick(View v) {
        currentShowDialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_dd08, null);
        txtLabelName = (EditText) view.findViewById(R.id.txtLabelName);
        currentShowDialog.setView(view);
        currentShowDialog.show();
    }

    public void btnSave_onClick(View v) {
        if (pageCheck(txtLabelName, R.string.msg080)) {
            // Names of up to 10 characters pass. An 11-character name shows msg116, and the dialog
            // stays open.
            if (txtLabelName.length() > 10) {
                Utility.customerToast(R.string.msg116);
                return;
            }
            currentShowDialog.dismiss();
            String url = HttpUrlTools.ADD_PATIENT_RETURN_TAG;
            RequestParams params = new RequestParams();
            params.add("tagName", txtLabelName.getText().toString());
            params.add("patientId", patientEntity.getPatientId());
            BatonRestClient.post(this, url, params, new TAsyncResponse<PatientLabelResponseModel>() {

                @Override
                public void processData(PatientLabelResponseModel o) {
                    // The response replaces the whole tag list. btnFinish is shown again because
                    // it may have been hidden when the patient had no tags.
                    if (o != null && o.getTagList() != null && o.getTagList().size() >= 1) {
                        findViewById(R.id.btnFinish).setVisibility(View.VISIBLE);
                        responseEntities = o.getTagList();
                        adapter_dd11.setDataSource(o.getTagList());
                        adapter_dd11.setDataSource(o.getTagList());
                    } else {
                        findViewById(R.id.btnFinish).setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    @Override
    public void pageBack_onClick(View v) {
        returnAlertDialog();
    }

    public void btnFinish_onClick(View v) {
        // Sends COLUMN1 of the selected tags as a comma list with trailing commas removed, so
        // "3,5," becomes "3,5". responseEntities must already be loaded.
        String strTagCd = "";
        for (ResponseEntity responseEntity : responseEntities) {
            if (responseEntity.getCOLUMN3() != null &&
                    responseEntity.getCOLUMN3().equals("1")) {
                strTagCd += responseEntity.getCOLUMN1() + ",";
            }
        }
        strTagCd = strTagCd.replaceAll(",+$", "");
        RequestParams params = new RequestParams();
        params.add("strTagCd", strTagCd);
        params.add("patientId", patientEntity.getPatientId());
        BatonRestClient.get(this, HttpUrlTools.EDIT_PATIENT_TAG_GROUP, params,
                new TAsyncResponse<ResponseCommon>(true,this) {
                    @Override
                    public void processData(ResponseCommon o) {
                        // Once the edit request answers, COLUMN2 of the same selected tags is
                        // joined with spaces, keeping the final one: "A" and "B" give "A B ". The
                        // result is returned under TRANSFER_DATA_KEY with RESULT_OK.
                        String tag = "";
                        for (ResponseEntity responseEntity : responseEntities) {
                            if (responseEntity.getCOLUMN3() != null &&
                                    responseEntity.getCOLUMN3().equals("1")) {
                                tag += responseEntity.getCOLUMN2() + " ";
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("TRANSFER_DATA_KEY",tag);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, true);
    }
}
