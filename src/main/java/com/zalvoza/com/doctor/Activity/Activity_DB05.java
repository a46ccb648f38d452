/*
 * Shows a saved clinic result read-only. A ClinicResultEntity decoded from JSON in the intent
 * fills the labels, and a background request fetches the visit's pictures into a grid. The update
 * button opens Activity_DB04 with the same visit copied into a PatientEntity, and whatever comes
 * back is reduced to RESULT_OK or RESULT_CANCELED before this page finishes. The button is hidden
 * when the work place is not usable or when the page was reached from PV2CR.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_CORE01;
import com.zalvoza.com.doctor.custom.CustomerGridview;
import com.zalvoza.com.doctor.models.ClinicResultEntity;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class Activity_DB05 extends BaseActivity {
    private CustomerGridview gvClinicPic;
    private TextView lblDate;
    private TextView lblName;
    private TextView lblPhone;
    private TextView lblItem;
    private TextView lblplace;
    /**
     * Visit decoded with gson from the TRANSFER_DATA_KEY string; every label and the update
     * request read it.
     */
    private ClinicResultEntity crEntity;
    private TextView lblClinicType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_clinicResult_detail, R.layout.activity_db05, true);
        initPage();
    }

    private void initPage() {
        getPageControl();
        setPageControl();
    }

    private void getPageControl() {
        lblName = findViewById(R.id.lblName);
        lblDate = findViewById(R.id.lblClinicDate);
        lblPhone = findViewById(R.id.lblPhone);
        lblplace = findViewById(R.id.lblClinicPlace);
        lblItem = findViewById(R.id.lblClinicItem);
        gvClinicPic = findViewById(R.id.gvClinicPic);
        lblClinicType = findViewById(R.id.lblClinicType);
        // crEntity is decoded here, before setPageControl reads it, and the picture request below
        // is built from it.
        crEntity = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), ClinicResultEntity.class);

        GetVisitPicTask getVisitPicTask = new GetVisitPicTask();
        HashMap<String, String> postData = new HashMap<>();
        // sqlNode names the server query, requestPage and queryMode are fixed at "1", visitSn
        // selects the visit, and the token from getTokenId goes as the third argument to
        // WebServiceHelper.doRequest.
        postData.put("sqlNode", "doc_queryVisitPicList");
        postData.put("requestPage", "1");
        postData.put("queryMode", "1");
        postData.put("visitSn", crEntity.getClinic_sn());
        getVisitPicTask.execute(HttpUrlTools.GET_VISIT_PIC, postData, getTokenId());


    }

    private void setPageControl() {
        lblName.setText(crEntity.getClinic_Name());
        lblPhone.setText(crEntity.getClinic_phone());
        lblplace.setText(crEntity.getClinic_place());
        // An item id of "0" or null shows only the content; otherwise the item name and the
        // content are joined by two tabs.
        if ("0".equals(crEntity.getClinic_item_Id()) || crEntity.getClinic_item_Id() == null) {
            lblItem.setText(crEntity.getClinic_content());
        } else {
            lblItem.setText(crEntity.getClinic_item() + "\t\t" + crEntity.getClinic_content());
        }
        lblDate.setText(crEntity.getClinic_date());
        lblClinicType.setText(crEntity.getClinic_type_content());

        if (!crEntity.WorkPlaceIsUseAble()) {
            findViewById(R.id.btnUpdateClinicResult).setVisibility(View.GONE);
        }
        // referPage is inherited from BaseActivity.
        if (referPage != null && referPage == PageIds.PV2CR) {
            findViewById(R.id.btnUpdateClinicResult).setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the picture list; the result is a Hashtable whose "data" entry holds ResponseEntity
     * rows.
     */
    class GetVisitPicTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            WebServiceHelper webServiceHelper = new WebServiceHelper();
            return webServiceHelper.doRequest(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                super.onPostExecute(result);
                ArrayList<ResponseEntity> responseEntities = (ArrayList<ResponseEntity>) ((Hashtable) result).get("data");
                ArrayList<String> uris = new ArrayList<>();
                for (ResponseEntity responseEntity : responseEntities) {
                    // Here BASE_DOMAIN and COLUMN3 are joined with no separator.
                    uris.add(HttpUrlTools.BASE_DOMAIN + responseEntity.getCOLUMN3());
                }
                // With no pictures, the update button gets a fixed layout: full width, 54 dp high,
                // 16 dp side margins, a 10 dp bottom margin, and a top margin equal to the grid's
                // current height plus 5 dp; with pictures its layout is left unchanged.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        SwipeCreater.dp2px(54, Activity_DB05.this));
                params.setMargins(SwipeCreater.dp2px(16, Activity_DB05.this),
                        gvClinicPic.getHeight() + SwipeCreater.dp2px(5, Activity_DB05.this),
                        SwipeCreater.dp2px(16, Activity_DB05.this),
                        SwipeCreater.dp2px(10, Activity_DB05.this));
                if (uris.size() < 1) {
                    findViewById(R.id.btnUpdateClinicResult).setLayoutParams(params);
                }
                Adapter_CORE01 iamge = new Adapter_CORE01(Activity_DB05.this, uris);
                gvClinicPic.setAdapter(iamge);
                gvClinicPic.setExpanded(true);
            }
        }
    }

    public void btnUpdateClinicInfo_onClick(View view) {
        // Copies the serial, item id, name, phone, place id, date and type into the PatientEntity
        // that Activity_DB04 reads under TRANSFER_DATA_KEY; PAGE_SOURCE is passed on only when
        // set.
        Intent gotoNextPage = new Intent(this, Activity_DB04.class);
        PatientEntity patientEntity = new PatientEntity();
        patientEntity.setClinicSn(crEntity.getClinic_sn());
        patientEntity.setClinic_item_id(crEntity.getClinic_item_Id());
        patientEntity.setPatientName(crEntity.getClinic_Name());
        patientEntity.setPatientPhone(crEntity.getClinic_phone());
        patientEntity.setClinic_place_id(crEntity.getClinic_place_id());
        patientEntity.setClinic_date(crEntity.getClinic_date());
        patientEntity.setVisitType(crEntity.getClinic_type());
        gotoNextPage.putExtra("TRANSFER_DATA_KEY", patientEntity);
        gotoNextPage.putExtra("PAGE_TARGET", "INPUT_CLINIC_RESULT");
        if (referPage != null) {
            gotoNextPage.putExtra("PAGE_SOURCE", referPage);
        }
        startActivityForResult(gotoNextPage, 30000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity_DB04 may return RESULT_OK, 600, 601 or no result; only RESULT_OK is passed on
        // as RESULT_OK, so 600, for example, becomes RESULT_CANCELED, and this page finishes for
        // every result with code 30000.
        if (requestCode == 30000) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

}
