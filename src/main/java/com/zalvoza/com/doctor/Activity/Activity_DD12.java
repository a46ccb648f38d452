/*
 * Lists the booking records for the patient passed under MY_PATIENT_TRANSFER, and opens either one
 * record or a new booking in other activities. getPatientTag loads the records and shows either
 * the list or lblNoResult. The item listener turns a row into a PatientEntity and starts
 * Activity_DA06. Activity_DA06 and Activity_DA04 are both started with request code 100, so
 * onActivityResult treats RESULT_OK from either one the same way. It closes when FROM_TYPE is
 * bookList and reloads otherwise, and it broadcasts ACTION_WORK_PLACE_CHANGE in both cases.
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
import com.zalvoza.com.doctor.adapter.Adapter_DD12;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Activity_DD12 extends BaseActivity {

    private ListView lvMyBookRecords;
    private TextView txtLabelName;
    private Adapter_DD12 adapter_dd12;
    private AlertDialog currentShowDialog;
    private ArrayList<ResponseEntity> responseEntities;
    private PatientEntity patientEntity;
    /**
     * Request code shared by both child pages; addNewBook passes the literal 100, which equals it.
     */
    private static final int REQUEST_CODE_DELETE = 100;
    private Activity_DD02.DetailType detailType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        patientEntity = (PatientEntity) getIntent().getSerializableExtra("MY_PATIENT_TRANSFER");
        super.onCreate(savedInstanceState, R.string.title_book_record, R.layout.activity_dd12, true);
        lvMyBookRecords = (ListView) findViewById(R.id.lvMyBookRecords);
        // May be null when the caller sets no FROM_TYPE, in which case onActivityResult reloads
        // instead of closing.
        detailType= (Activity_DD02.DetailType) getIntent().getSerializableExtra("FROM_TYPE");
        getPatientTag();
    }

    private void getPatientTag() {
        RequestParams params = new RequestParams();
        params.add("patientId", patientEntity.getPatientId());
        BatonRestClient.get(this, HttpUrlTools.GET_BOOKlIST_BY_PATID, params, new TAsyncResponse<ResponseCommon>(false,this) {
            @Override
            public void processData(ResponseCommon o) {
                // A new adapter is built for each response, and the click listener is attached
                // only once there is data.
                if (o != null && o.getData() != null && o.getData().size() >= 1) {
                    lvMyBookRecords.setVisibility(View.VISIBLE);
                    findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                    responseEntities = o.getData();
                    adapter_dd12 = new Adapter_DD12(Activity_DD12.this,responseEntities);
                    lvMyBookRecords.setAdapter(adapter_dd12);
                    lvMyBookRecords.setOnItemClickListener(onItemClickListener);
                } else {
                    findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                    lvMyBookRecords.setVisibility(View.GONE);

                }
            }
        }, false);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (responseEntities != null) {
                ResponseEntity responseEntity = responseEntities.get(position);
                // Copies the row's numbered columns into a new PatientEntity, for example COLUMN1
                // into BookSn and COLUMN22 into PatientId. This local hides the patientEntity
                // field, which stays unchanged.
                PatientEntity patientEntity = new PatientEntity();
                patientEntity.setBookSn(responseEntity.getCOLUMN1());
                patientEntity.setPatientPhone(responseEntity.getCOLUMN16());
                patientEntity.setPatientId(responseEntity.getCOLUMN22());
                patientEntity.setPatientName(responseEntity.getCOLUMN9());
                patientEntity.setClinic_date(responseEntity.getCOLUMN2());
                patientEntity.setClinic_time_from(responseEntity.getCOLUMN7());
                patientEntity.setClinic_time_to(responseEntity.getCOLUMN8());
                patientEntity.setClinicPlace(responseEntity.getCOLUMN21());
                patientEntity.setClinic_item(responseEntity.getCOLUMN28());
                patientEntity.setClinic_item_title(responseEntity.getCOLUMN11());
                patientEntity.setIsMyPatient(responseEntity.getCOLUMN24());
                patientEntity.setVisitType(responseEntity.getCOLUMN12());
                patientEntity.setClinic_place_id(responseEntity.getCOLUMN20());
                patientEntity.setBookSn(responseEntity.getCOLUMN1());
                patientEntity.setClinicSn(responseEntity.getCOLUMN23());
                patientEntity.setDataType(responseEntity.getCOLUMN13());
                patientEntity.setClinic_item_id(responseEntity.getCOLUMN10());
                patientEntity.setPatientRemark(responseEntity.getCOLUMN19());
                patientEntity.setOrderSn(responseEntity.getCOLUMN26());

                Intent gotoNewPatient = new Intent(Activity_DD12.this, Activity_DA06.class);
                Gson gson = new Gson();
                // The entity travels as a JSON string, not as a Serializable, together with the
                // FROM_TYPE this page received.
                gotoNewPatient.putExtra("TRANSFER_DATA_KEY", gson.toJson(patientEntity, PatientEntity.class));
                gotoNewPatient.putExtra("FROM_TYPE", detailType);
                startActivityForResult(gotoNewPatient, REQUEST_CODE_DELETE);
            }
        }
    };

    public void btnAddPatientLabel_onClick(View v) {
        currentShowDialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_dd08, null);
        txtLabelName = (EditText) view.findViewById(R.id.txtLabelName);
        currentShowDialog.setView(view);
        currentShowDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_DELETE) {
                // With the bookList type, closing with RESULT_OK passes the change up to the
                // caller. Otherwise the list is fetched again.
                if (detailType != null && detailType== Activity_DD02.DetailType.bookList){
                    setResult(Activity.RESULT_OK);
                    finish();
                }else {
                    getPatientTag();
                }
                // finish() does not return early, so the broadcast is sent in both branches.
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_WORK_PLACE_CHANGE"));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addNewBook(View view) {
        Intent gotoNextPageIntent = new Intent(Activity_DD12.this, Activity_DA04.class);
        // The page's own patient goes to Activity_DA04 as JSON, marked as an ADD with the AM flag.
        gotoNextPageIntent.putExtra("MY_PATIENT_TRANSFER", gson.toJson(patientEntity));
        gotoNextPageIntent.putExtra("ORG_BOOK_DATA", patientEntity.getOrg_bookData());
        gotoNextPageIntent.putExtra("PAGE_TRANSFER_ISMYPATIENT", "TRUE");
        gotoNextPageIntent.putExtra("PAGE_TARGET", "ADD");
        gotoNextPageIntent.putExtra("PAGE_AM_PM_FLAG", "PAGE_AM_FLAG");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = calendar.getTime();
        // Intent extras keep one value per key, so this replaces the ORG_BOOK_DATA put above with
        // today's date in yyyy-MM-dd form.
        gotoNextPageIntent.putExtra("ORG_BOOK_DATA", sdf.format(date));
        startActivityForResult(gotoNextPageIntent, 100);
    }
}
