/*
 * Shows the summary of a booking passed as a PatientEntity in the TRANSFER_DATA_KEY extra, and
 * lets the user close it or mark it handled. setPageValue runs after getPageControl because it
 * fills the labels looked up there, and it keeps bookDetail for the later post. Both exits
 * broadcast ACTION_REFRESH_ASSIST_BOOK_REFRESH and finish with RESULT_OK, but the mark-handled
 * path does so only inside the response callback.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.loopj.android.http.RequestParams;

public class Activity_AB04 extends BaseActivity {
    private TextView lblProcessType;
    private TextView lblPatientName;
    private TextView lblPatientPhone;
    private TextView lblDocName;
    private TextView lblBookTime;
    private TextView lblBookDate;
    private TextView lblDisc;
    private TextView lblClinicItem;
    private PatientEntity bookDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_ab04, R.layout.activity_ab04,false);
        getPageControl();
        setPageValue();
    }
    private void getPageControl(){
        lblProcessType=(TextView)findViewById(R.id.lblProcessType);
        lblDocName=(TextView)findViewById(R.id.lblDoctorName);
        lblPatientName=(TextView)findViewById(R.id.lblPatientName);
        lblPatientPhone=(TextView)findViewById(R.id.lblPatientPhone);
        lblBookDate=(TextView)findViewById(R.id.lblBookDate);
        lblBookTime=(TextView)findViewById(R.id.lblBookTime);
        lblDisc=(TextView)findViewById(R.id.lblDesc);
        lblClinicItem=(TextView)findViewById(R.id.lblClinicItem);
    }
    private void setPageValue(){
        bookDetail=(PatientEntity)getIntent().getSerializableExtra("TRANSFER_DATA_KEY");
        lblProcessType.setText(bookDetail.getDataTypeDisplay());
        lblBookTime.setText(bookDetail.getClinic_time_from()+"-"+bookDetail.getClinic_time_to());
        lblPatientName.setText(bookDetail.getPatientName());
        lblPatientPhone.setText(bookDetail.getPatientPhone());
        lblDocName.setText(bookDetail.getDoctorName());
        lblBookDate.setText(bookDetail.getClinic_date());
        // When the item title equals that literal option label, the free-text remark is shown
        // instead; any other title is shown as is.
        if(bookDetail.getClinic_item_title().equals("其它")){
            lblClinicItem.setText(bookDetail.getClinic_item());
        }else {
            lblClinicItem.setText(bookDetail.getClinic_item_title());
        }
        // A null or empty disease description hides both its row and its separator line rather
        // than leaving a blank row.
        if(bookDetail.getDiseaseContent()!=null&&!bookDetail.getDiseaseContent().isEmpty()){
            lblDisc.setText(bookDetail.getDiseaseContent());
        }else{
            findViewById(R.id.lineDiseaseContent).setVisibility(View.GONE);
            findViewById(R.id.line_diseaseContent).setVisibility(View.GONE);
        }
    }
    public void btnBack_onClick(View view){
        sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_REFRESH_ASSIST_BOOK_REFRESH"));
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Posts the booking number and the dataType set by the creating screen, for example "1" from
     * Activity_AB03, to the dispose URL; the screen closes only inside processData.
     */
    public void btnFinishLoad_onClick(View customer){
        RequestParams params=new RequestParams();
        params.add("bookSn",bookDetail.getBookSn());
        params.add("dataType",bookDetail.getDataType());
        BatonRestClient.post(this, HttpUrlTools.UPDATE_BOOK_DISPOSE, params, new TAsyncResponse<ResponseCommon>() {
            @Override
            public void processData(ResponseCommon response) {
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_REFRESH_ASSIST_BOOK_REFRESH"));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
