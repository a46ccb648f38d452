/*
 * Shows each patient's name and phone in a list and, on a row tap, opens a follow-up screen that
 * depends on the "PAGE_SOURCE" extra of the hosting activity's own intent. For PVAV it opens
 * Activity_DC03 or Activity_DC06 with request code 22000. For PC2O it requires a patient code and
 * opens Activity_DE02 with 50000. Any other source, including none, opens Activity_DA04 with
 * 12000. The context must be an Activity, since the click handler casts it to start activities for
 * a result.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DA04;
import com.zalvoza.com.doctor.Activity.Activity_DC03;
import com.zalvoza.com.doctor.Activity.Activity_DC06;
import com.zalvoza.com.doctor.Activity.Activity_DE02;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;

import java.util.List;

public class Adapter_DA0301 extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds the same string that the default branch of the click handler uses as the extra key for
     * the patient JSON.
     */
    public static final String PATIENT_INFO="MY_PATIENT_TRANSFER";
    private Boolean m_IsFromVisitWarnPage=false;
    private List<PatientEntity> responseEntities;
    private Context context;
    private Gson gson;
    /**
     * Keeps the caller's list itself rather than a copy, so updateReceiptList changes the caller's
     * list too.
     */
    public Adapter_DA0301(Context context,List<PatientEntity> responseEnitities,Boolean isFromVisitWarnPage) {
        inflater = LayoutInflater.from(context);
        this.responseEntities=responseEnitities;
        this.context = context;
        m_IsFromVisitWarnPage=isFromVisitWarnPage;
        gson=new Gson();
    }

    @Override
    public int getCount() {
        return responseEntities.size();
    }

    @Override
    public ResponseEntity getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return responseEntities.size();
    }


    /**
     * Clears the held list and refills it in place, then notifies so the list view rebinds its
     * rows.
     */
    public void updateReceiptList(List<PatientEntity> newlist) {
        responseEntities.clear();
        responseEntities.addAll(newlist);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated with no parent, so the list view sets its layout params when the
            // row is attached.
            convertView = inflater.inflate(R.layout.itemlist_da0301, null);
        }

        PatientEntity responseEntity = responseEntities.get(position);
        String patientNickName= responseEntity.getPatientName();
        String patientPhone= responseEntity.getPatientPhone();

        TextView lblName = (TextView) convertView.findViewById(R.id.lblPatientName);
        TextView lblPhone = (TextView) convertView.findViewById(R.id.lblPatientPhone);
        lblName.setText(patientNickName);
        lblPhone.setText(patientPhone);
        // 设置监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //在这里实现跳转的逻辑
                // Reads the entry again at tap time, so a refresh through updateReceiptList after
                // binding still yields the current patient at this position.
                final PatientEntity responseEntity=responseEntities.get(position);
                int resultCode=0;
                Intent gotoNextPageIntent =null;
                // Read on every tap from the host activity's intent. A missing extra gives null,
                // which falls through to the default branch.
                PageIds referPage = (PageIds)((Activity) context).getIntent().getSerializableExtra("PAGE_SOURCE");
                if(referPage==PageIds.PVAV){
                    resultCode=22000;
                    // A phone that is null or empty sends the patient to Activity_DC06 with the
                    // raw PatientEntity JSON. A non-empty phone builds a VisitWarnEntity for
                    // Activity_DC03. Either way the request code stays 22000.
                    if(responseEntity.getPatientPhone()!=null && !responseEntity.getPatientPhone().equals("")){
                        VisitWarnEntity visitWarnEntity = new VisitWarnEntity();
                        visitWarnEntity.setvw_PatientID(responseEntity.getPatientId());
                        visitWarnEntity.setvw_PatientNickname(responseEntity.getPatientName());
                        visitWarnEntity.setVw_PatientRemark(responseEntity.getPatientRemark());
                        gotoNextPageIntent = new Intent(context, Activity_DC03.class);
                        visitWarnEntity.setvw_PatientPhone(responseEntity.getPatientPhone());
                        gotoNextPageIntent.putExtra("TRANSFER_DATA_KEY", gson.toJson(visitWarnEntity));
                    }else{
                        gotoNextPageIntent = new Intent(context, Activity_DC06.class);
                        gotoNextPageIntent.putExtra("TRANSFER_DATA_KEY", gson.toJson(responseEntity));
                    }
                    gotoNextPageIntent.putExtra("PAGE_TARGET","ADD");
                }else if(referPage==PageIds.PC2O){
                    // Without a patient code nothing is started; only the msg117 toast shows.
                    if(responseEntity.getPatientCode()==null || responseEntity.getPatientCode().equals(""))
                    {
                        Utility.customerToast(R.string.msg117);
                        return;
                    }
                    gotoNextPageIntent = new Intent(context, Activity_DE02.class);
                    gotoNextPageIntent.putExtra("PATIENT_CODE",responseEntity.getPatientCode() );
                    gotoNextPageIntent.putExtra("TRANSFER_PATIENT_ID", responseEntity.getPatientId());
                    gotoNextPageIntent.putExtra("PATIENT_NAME", responseEntity.getPatientName());
                    ((Activity) context).startActivityForResult(gotoNextPageIntent, 50000);
                    return;
                }
                else{
                    resultCode=12000;
                    //跳转到DA04录入页面
                    gotoNextPageIntent = new Intent(context, Activity_DA04.class);
                    gotoNextPageIntent.putExtra("MY_PATIENT_TRANSFER", gson.toJson(responseEntity));
                    gotoNextPageIntent.putExtra("ORG_BOOK_DATA", responseEntity.getOrg_bookData());
                    gotoNextPageIntent.putExtra("PAGE_TRANSFER_ISMYPATIENT","TRUE");
                    gotoNextPageIntent.putExtra("PAGE_TARGET","ADD");
                    // Passes the host's AM/PM flag through unchanged. It may be null if the host
                    // intent lacks it.
                    String amPmFlag = ((Activity) context).getIntent().getStringExtra("PAGE_AM_PM_FLAG");
                    gotoNextPageIntent.putExtra("PAGE_AM_PM_FLAG",amPmFlag);
                }

                // PAGE_SOURCE is forwarded only when the host had one. For example, a PVAV tap
                // with an empty phone opens Activity_DC06 with PAGE_TARGET "ADD", PAGE_SOURCE PVAV
                // and request code 22000.
                if(referPage!=null){
                    gotoNextPageIntent.putExtra("PAGE_SOURCE",referPage);
                }
                ((Activity) context).startActivityForResult(gotoNextPageIntent, resultCode);
            }
        });
        return convertView;
    }
}
