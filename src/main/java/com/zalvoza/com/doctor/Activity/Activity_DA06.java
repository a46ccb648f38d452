/*
 * Shows one booking, passed in as JSON, loads its recorded clinic result and follow-up flag from
 * the server, and routes the user to the edit, rebook, delete, clinic-result and visit-alert
 * screens. onCreate parses the intent extras into patientEntity, then getPageWidget binds the
 * views and setPageValue fills them and starts GetClinicResultDetailTask. The flags
 * sendFeedBackAlready, InputClinicResult and hasVisitAlert are set by that task and by
 * onActivityResult, and they decide what the notice shows and which screen the buttons open.
 * Screens are launched with request codes 12000, 13000, 13100 and 30000, and their results either
 * update patientEntity and the notice or close this screen with RESULT_OK.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.Core.BaseAsyncTaskT;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class Activity_DA06 extends BaseActivity {

    /**
     * Parsed booking that every button handler reads; its clinic SN and phone are updated in place
     * by onActivityResult.
     */
    private PatientEntity patientEntity;
    /**
     * Raw booking JSON forwarded to DA04 and to shared preferences; it is rebuilt from
     * patientEntity only when a clinic SN comes back from request 30000.
     */
    private String patientInfo_json;
    private TextView lblName, lblPhone, lblclinicPlace, lblclinicDate, lblClinicItem, lblNotice;
    /**
     * Read from the FROM_TYPE extra; when it is null or bookList, a successful delete also
     * broadcasts a booking-list refresh.
     */
    private Activity_DD02.DetailType detailType;

    private TextView btnInputClinicInfo;

    private Boolean isMyPatient = false;
    /**
     * Chooses between DC03 (add an alert) and DC02 in btnSetVisit_onClick; it is set from the
     * server's flup flag and from the visit screens' result codes.
     */
    private Boolean hasVisitAlert = false;

    /**
     * Once true, later RESULT_OK or 601 results for request 30000 leave the notice showing the
     * already-fed-back text.
     */
    private boolean sendFeedBackAlready=false;

    /**
     * Set after any accepted clinic-result return, so the clinic button opens DB04 even when no
     * CLINIC_SN extra came back.
     */
    private boolean InputClinicResult = false;

    private int i=0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The extras are parsed before super.onCreate, and any exception from parsing or building
        // the page is only printed to standard output, so the activity is not closed.
        try{
            patientInfo_json = getIntent().getStringExtra("TRANSFER_DATA_KEY");
            patientEntity = gson.fromJson(patientInfo_json, PatientEntity.class);
            detailType = (Activity_DD02.DetailType) getIntent().getSerializableExtra("FROM_TYPE");
            super.onCreate(savedInstanceState, R.string.title_book_info, R.layout.activity_da06, true);
            getPageWidget();
            setPageValue();
        }
        catch(Exception ex){
            System.out.print(ex);
        }
    }

    private void getPageWidget(){

        lblName = (TextView)findViewById(R.id.lblPatientName);
        lblPhone = (TextView)findViewById(R.id.lblPatientPhone);
        lblclinicPlace  = (TextView)findViewById(R.id.lblclinicplace);
        lblClinicItem = (TextView)findViewById(R.id.lblbClinicItem);
        lblNotice = (TextView)findViewById(R.id.lblNotice);
        lblclinicDate = (TextView)findViewById(R.id.txt_book_time);
        btnInputClinicInfo = (TextView)findViewById(R.id.btnInputClinicInfo);


    }

    @Override
    protected  void onRestart(){
        super.onRestart();
            getClinicRecordFromServer();
    }

    private  void getClinicRecordFromServer(){

    }

    private void setPageValue(){

        //获取预约的订单详细信息以及预约后已记录的临床信息
        HashMap<String, String> postData = new HashMap<>();
        // The request is keyed by booking SN and patient id and runs asynchronously, so the labels
        // below are filled before its response arrives; the response only changes the notice, the
        // edit bar and the flags.
        postData.put("bookSn", patientEntity.getBookSn());
        postData.put("patientId",patientEntity.getPatientId());
        GetClinicResultDetailTask getClinicResultDetailTask = new GetClinicResultDetailTask(this, HttpUrlTools.GET_BOOK_DETAIL,postData);
        getClinicResultDetailTask.execute();

        lblName.setText(patientEntity.getPatientName());
        lblclinicPlace.setText(patientEntity.getClinicPlace());
        lblPhone.setText(patientEntity.getPatientPhone());
        // Produces the date, two spaces, then the time range, e.g. a clinic from 09:00 to 09:30
        // ends as "  09:00-09:30".
        lblclinicDate.setText(patientEntity.getClinic_date()+"  "+patientEntity.getClinic_time_from()
                +"-"+ patientEntity.getClinic_time_to());

        // Item id "0" shows only the item text; any other id shows the item title, two tabs, then
        // the item text.
        if(patientEntity.getClinic_item_id().equals("0")){

            lblClinicItem.setText( patientEntity.getClinic_item());
        }
        else{
            lblClinicItem.setText(patientEntity.getClinic_item_title() +"\t\t"+patientEntity.getClinic_item());
        }


       isMyPatient = getIsMyPatient();

            // Stores the raw booking JSON in shared preferences under SHARED_BOOK_DETAIL.
            SharedPreferenceManage shared = new SharedPreferenceManage(this);
            shared.updateShared("SHARED_BOOK_DETAIL", patientInfo_json);

    }

    /**
     * Opens DA04 in UPDATE mode with request 12000; if DA04 returns RESULT_OK, this screen
     * refreshes the list, passes RESULT_OK up and closes.
     */
    public void btnEditBookingInfo_onClick(View view){
        Intent intent = new Intent(this, Activity_DA04.class);
        intent.putExtra("PAGE_TARGET","UPDATE");
        if(getIsMyPatient()){
            intent.putExtra("PAGE_TRANSFER_ISMYPATIENT", "TRUE");
        }
        intent.putExtra("MY_PATIENT_TRANSFER", patientInfo_json);
        startActivityForResult(intent, 12000);
    }

    public void btnAddBookingInfo_onClick(View view){
        Intent intent = new Intent(this, Activity_DA04.class);
        intent.putExtra("PAGE_TARGET","BOOK_AGAIN");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = calendar.getTime();
        // ORG_BOOK_DATA carries today's device date in yyyy-MM-dd form, not the date of this
        // booking.
        intent.putExtra("ORG_BOOK_DATA", sdf.format(date));
        if(getIsMyPatient()){
            intent.putExtra("PAGE_TRANSFER_ISMYPATIENT", "TRUE");
        }
        intent.putExtra("MY_PATIENT_TRANSFER", patientInfo_json);
        startActivityForResult(intent, 12000);
    }

    public void btnDeleteBookInfo_onClick(View view){

            // Deleting is refused once a clinic result is recorded, meaning a clinic SN that is
            // non-empty and not "0".
            if(getHasClinicSn())
            {
                Utility.customerToast(R.string.msg_already_has_clinic_result);
            }
            else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.msg014)
                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped view is disabled while the request runs;
                                // onPostExecute re-enables the view with id btnRight.
                                view.setEnabled(false);
                                DeleteBookInfoTask deleteBookInfoTask = new DeleteBookInfoTask();
                                HashMap<String, String> hsMap = new HashMap<String, String>();
                                hsMap.put("bookSn", patientEntity.getBookSn());
                                hsMap.put("dataType", patientEntity.getDataType());
                                hsMap.put("orderSn",patientEntity.getOrderSn());
                                // The URL, the parameter map and the token are passed as three
                                // objects, which doInBackground forwards to
                                // WebServiceHelper.doRequest.
                                deleteBookInfoTask.execute(HttpUrlTools.DELETE_BOOKING_INFO, hsMap, getTokenId());
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show();

            }

    }

    public void btnInputClinic_onClinic(View view){
        Intent intent;
        // With a clinic SN, or a result entered during this visit, DB04 opens; otherwise DB01
        // opens for first entry. Either way the result comes back as request 30000.
        if(getHasClinicSn() || InputClinicResult){
            intent = new Intent(this, Activity_DB04.class);
        }
        else {
            intent = new Intent(this, Activity_DB01.class);
        }

        intent.putExtra("TRANSFER_DATA_KEY",patientEntity);
        intent.putExtra("PAGE_TARGET", "INPUT_CLINIC_RESULT");
        intent.putExtra("PAGE_SOURCE", PageIds.PBAC);
        startActivityForResult(intent, 30000);



    }

    public void btnSetVisit_onClick(View view){
        Intent intent;
        // Only a patient with a non-empty phone counts as the doctor's own patient here.
        if(getIsMyPatient()){

                if(!hasVisitAlert) {

                    intent = new Intent(this, Activity_DC03.class);

                    VisitWarnEntity vwEntity = new VisitWarnEntity();

                    vwEntity.setvw_PatientNickname(patientEntity.getPatientName());
                    vwEntity.setvw_PatientPhone(patientEntity.getPatientPhone());
                    vwEntity.setvw_PatientID(patientEntity.getPatientId());

                    intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(vwEntity, VisitWarnEntity.class));
                    intent.putExtra("PAGE_TARGET", "ADD");
                    startActivityForResult(intent, 13000);
                    // Returns early because the add-alert screen reports back on request 13000,
                    // not on the 13100 used by the other two branches.
                    return;
                }
                else{
                    intent = new Intent(this, Activity_DC02.class);

                    intent.putExtra("PAGE_TARGET", "INPUT_CLINIC_RESULT");

                    intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(patientEntity));
                }

        }
        else {

            // A patient without a phone goes to DC06, whose 602 or 603 result carries back a
            // PatientEntity with the new phone and id.
            intent = new Intent(this, Activity_DC06.class);
            intent.putExtra("PAGE_TARGET", "SET_VISIT_ALERT");
            intent.putExtra("PAGE_SOURCE", PageIds.PBAV);
            intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(patientEntity));

        }

        startActivityForResult(intent, 13100);

    }





    /**
     * True only for a non-null, non-empty phone; once request 13100 fills in a phone, later calls
     * return true.
     */
    private boolean getIsMyPatient(){

        if(patientEntity.getPatientPhone()!= null && !patientEntity.getPatientPhone().equals("")){
            return  true;
        }
        else{
            return false;
        }

    }

    private boolean getHasClinicSn(){
        // A clinic SN of "0" is treated the same as a missing one.
        if(patientEntity.getClinicSn()!=null && !patientEntity.getClinicSn().equals("") && !patientEntity.getClinicSn().equals("0")){
            return  true;
        }
        else{
            return false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 30000) {
            // RESULT_OK and the custom 600 and 601 count as a clinic result having been entered.
            if(resultCode == Activity.RESULT_OK || resultCode == 600 || resultCode == 601){
                if(data!=null){
                    if(data.getStringExtra("CLINIC_SN")!= null){
                        patientEntity.setClinicSn(data.getStringExtra("CLINIC_SN"));
                        patientInfo_json = gson.toJson(patientEntity);
                    }
                }

                // Shows the notice and hides lineEditBar, the same state GetClinicResultDetailTask
                // sets when the server already has a result.
                InputClinicResult = true;
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE"));
                lblNotice.setVisibility(View.VISIBLE);
                findViewById(R.id.lineEditBar).setVisibility(View.GONE);


                // Example: RESULT_OK first shows the not-fed-back text; a later 600 sets
                // sendFeedBackAlready and shows the already-fed-back text; any RESULT_OK or 601
                // after that changes nothing.
                if(resultCode==Activity.RESULT_OK && !sendFeedBackAlready){

                    lblNotice.setText(R.string.txt_input_clinic_result_unfeedback);
                }
                else if(resultCode==600){
                    sendFeedBackAlready=true;
                    lblNotice.setText(R.string.txt_input_clinic_result_already_feedback);
                }
                else if(resultCode== 601 && !sendFeedBackAlready){
                    lblNotice.setText(R.string.txt_input_clinic_result_unfeedback);
                }
            }
        }
        else if(requestCode == 13000){  //下一步到设置回访页面
            // After an alert is added, the next tap on the visit button opens DC02 instead of
            // DC03.
            if (resultCode == Activity.RESULT_OK) {
                hasVisitAlert = true;
            }

        }

        else if(requestCode==12000){  //页面返回，及进行修改后，返回
            // An accepted edit or rebooking refreshes the booking list, passes RESULT_OK to this
            // screen's caller and closes it.
            if(resultCode == Activity.RESULT_OK){
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE"));
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        else if(requestCode == 13100){

            // Codes 602 and 603 both copy the returned phone and id into patientEntity and the
            // phone label; 602 then sets hasVisitAlert and 603 clears it, while 605 clears it and
            // 606 sets it without any patient data.
            if(resultCode== 602 || resultCode== 603)
            {
                PatientEntity entity = (PatientEntity)data.getSerializableExtra("TRANSFER_DATA_KEY");
                lblPhone.setText(entity.getPatientPhone());
                patientEntity.setPatientPhone(entity.getPatientPhone());
                patientEntity.setPatientId(entity.getPatientId());
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE"));

                if(resultCode== 602) {
                    hasVisitAlert = true;
                }
                else if(resultCode== 603){
                    hasVisitAlert = false;
                }
            }
            else if(resultCode== 605){
                hasVisitAlert = false;
            }
            else if(resultCode== 606){
                hasVisitAlert = true;
            }
        }

    }

    @Override
    public void pageBack_onClick(View view){
        super.pageBack_onClick(view);
        finish();
    }

    @SuppressWarnings("unchecked")
    class DeleteBookInfoTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object[] objects) {
            WebServiceHelper ws = new WebServiceHelper();
            return ws.doRequest(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            findViewById(R.id.btnRight).setEnabled(true);

            if(o != null){
                try{

                    Hashtable<String, Object> hsTable = (Hashtable) o;

                    String result = ((HashMap)hsTable.get("result")).get("result").toString();

                    if(result.equals("OK")) {

                        if(detailType == null || detailType == Activity_DD02.DetailType.bookList) {
                            sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE"));
                        }

                        setResult(Activity.RESULT_OK);

                        finish();
                    }
                }
                catch (Exception ex){
                    // A malformed response is only logged, and the screen stays open with the
                    // delete view enabled again.
                    Log.e("BUSINESS_ERROR", ex.getMessage());
                }
            }
        }
    }

    /**
     * The base class's onPostExecute runs first; the object passed on is then cast to
     * ResponseCommon.
     */
    class GetClinicResultDetailTask extends BaseAsyncTaskT{

        public GetClinicResultDetailTask(Activity context, String Url, HashMap<String, String> postData){
            super(context, Url, postData);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            if(o != null){

                ResponseCommon r= (ResponseCommon)o;

                // Any returned row means a clinic result exists; its COLUMN9 being non-empty and
                // not "0" marks the feedback as already sent.
                if(r.getData() != null && r.getData().size() > 0){

                    TextView lblNotice = (TextView)findViewById(R.id.lblNotice);
                    lblNotice.setVisibility(View.VISIBLE);
                    findViewById(R.id.lineEditBar).setVisibility(View.GONE);

                    if(((ResponseEntity) r.getData().get(0)).getCOLUMN9() != null && !((ResponseEntity) r.getData().get(0)).getCOLUMN9().equals("") && !((ResponseEntity) r.getData().get(0)).getCOLUMN9().equals("0")){
                        sendFeedBackAlready = true;
                        lblNotice.setText(R.string.txt_input_clinic_result_already_feedback);
                    }
                    else{
                        lblNotice.setText(R.string.txt_input_clinic_result_unfeedback);
                    }


                }
                else{
                    findViewById(R.id.lineEditBar).setVisibility(View.VISIBLE);
                    findViewById(R.id.lblNotice).setVisibility(View.GONE);
                }

                // Only the exact flag "1" sets hasVisitAlert; null or any other value clears it,
                // and "1".equals avoids a null check.
                if("1".equals(r.getFlupFlg())){
                    hasVisitAlert = true;
                }
                else{
                    hasVisitAlert = false;
                }
            }


        }
    }

}
