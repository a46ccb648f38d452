/*
 * Builds an assisted booking for a doctor. The ResponseEntity passed in fills in the date, doctor
 * and time range, and fills and locks the patient fields when they are present. Two chained
 * spinners pick the visit category and its sub-item, and picking a start time moves the end time
 * half an hour later. Submitting checks name and phone, posts the form to the add-booking URL, and
 * on success hands a PatientEntity summary to Activity_AB04 for result. Whatever that screen
 * returns, this activity sets RESULT_OK and finishes.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.CustomerTimePicker;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.ClinicItemSpinnerHelper;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Activity_AB03 extends FragmentBaseActivity {
    private EditText txtBookDay;
    private EditText txtStartTime;
    private EditText txtEndTime;
    private EditText txtPatientName;
    private EditText txtPatientPhone;
    private EditText txtClinicRemark;
    private TextView lblDocName;
    private Spinner spinner_clinicCat;
    private Spinner spinner_clinicSub;
    /**
     * Booking data from the TRANSFER_DATA_KEY extra; setPageValue reads it, and it is read again
     * on submit for the doctor, order, organisation and disease values.
     */
    private ResponseEntity entity;
    private String bookingDay;
    private boolean isFirstIn=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_ab02, R.layout.activity_ab03,true);
        findViewById(R.id.txtBookDate);
        // Both setPageValue and btnAddBook_onClick read entity, so it is assigned before either of
        // them runs.
        entity=(ResponseEntity) getIntent().getSerializableExtra("TRANSFER_DATA_KEY");
        // Views are looked up first because setPageValue writes into each field found here.
        getPageControl();
        setPageValue();
    }
    private void getPageControl(){
        txtBookDay=(EditText)findViewById(R.id.txtBookDate);
        lblDocName=(TextView)findViewById(R.id.lblDoctorName);
        txtStartTime=(EditText)findViewById(R.id.txt_book_time_From);
        txtEndTime=(EditText)findViewById(R.id.txt_book_time_to);
        txtPatientName=(EditText)findViewById(R.id.txtPatientName);
        txtPatientPhone=(EditText)findViewById(R.id.txtPatientPhone);
        spinner_clinicCat=(Spinner)findViewById(R.id.spinner_clinicCat);
        spinner_clinicSub=(Spinner)findViewById(R.id.spinner_clinicSubitem);
        txtClinicRemark=(EditText)findViewById(R.id.txtClinicRemark);
    }
    private void setPageValue(){
        // The date comes from a separate ORG_BOOK_DATA extra, not from entity; the field's text,
        // not this variable, is what gets posted as bookDate.
        bookingDay=getIntent().getStringExtra("ORG_BOOK_DATA");
        txtBookDay.setText(bookingDay);
        lblDocName.setText(entity.getCOLUMN27());
        txtStartTime.setText(entity.getCOLUMN24());
        txtEndTime.setText(entity.getCOLUMN25());
        // A non-empty patient name from the booking locks the field: no cursor, no focus by key or
        // touch, and the underline bar takes the read-only colour. A null or empty name leaves it
        // editable.
        if(entity.getCOLUMN21()!=null&&!entity.getCOLUMN21().equals("")){
            txtPatientName.setText(entity.getCOLUMN21());
            txtPatientName.setCursorVisible(false);
            txtPatientName.setFocusable(false);
            txtPatientName.setFocusableInTouchMode(false);
            findViewById(R.id.linePatientName).setBackgroundColor(getResources().getColor(R.color.read_only_bar_color));
        }
        // Same locking rule for the phone number and its bar.
        if(entity.getCOLUMN22()!=null&&!entity.getCOLUMN22().equals("")){
            txtPatientPhone.setText(entity.getCOLUMN22());
            txtPatientPhone.setCursorVisible(false);
            txtPatientPhone.setFocusable(false);
            txtPatientPhone.setFocusableInTouchMode(false);
            findViewById(R.id.linePatientPhone).setBackgroundColor(getResources().getColor(R.color.read_only_bar_color));
        }
        // Spinner setup runs last, after the fields it affects have their values.
        initSpinner();
    }

    public void btnAddBook_onClick(View source){
        // Each check returns early on failure; pageCheck is given the message resource for an
        // empty field, and isMobile gets the phone text for its format test.
        if(!pageCheck(txtPatientName,R.string.msg_input_name)){return;}
        if(!pageCheck(txtPatientPhone,R.string.msg_input_phone)){return;}
        if(!Utility.isMobile(this,txtPatientPhone.getText().toString())){return;}
        RequestParams params=new RequestParams();
        params.add("doctorId",entity.getCOLUMN26());
        params.add("patientName",txtPatientName.getText().toString());
        params.add("patientMobile",txtPatientPhone.getText().toString());
        // orderSn is sent only when the booking carries a non-empty order number; otherwise the
        // key is left out of the request.
        if(entity.getCOLUMN13()!=null&&!entity.getCOLUMN13().isEmpty()){
            params.add("orderSn",entity.getCOLUMN13());
        }
        params.add("bookDate",txtBookDay.getText().toString());
        params.add("bookTimeFrom", txtStartTime.getText().toString());
        params.add("bookTimeTo", txtEndTime.getText().toString());
        // The chosen sub-item supplies visitType (value2) and visitItem (value), and its text is
        // reused in the success callback, hence final.
        final SpinnerSourceEntity selectClinicItem=(SpinnerSourceEntity)spinner_clinicSub.getSelectedItem();
        params.add("visitType",selectClinicItem.getValue2());
        params.add("visitItem",selectClinicItem.getValue());
        params.add("visitItemContent",txtClinicRemark.getText().toString());
        params.add("orgId",entity.getCOLUMN28());
        // The summary built in processData reads the field texts at callback time, so it reflects
        // the fields as they are when the response arrives.
        BatonRestClient.post(this, HttpUrlTools.ADD_ASSIST_BOOK, params, new TAsyncResponse<ResponseCommon>() {
            @Override
            public void processData(ResponseCommon response) {
                PatientEntity bookInfo=new PatientEntity();
                bookInfo.setBookSn(response.getBookSn());
                bookInfo.setDoctorName(lblDocName.getText().toString());
                bookInfo.setClinic_item(txtClinicRemark.getText().toString());
                bookInfo.setClinic_item_title(selectClinicItem.getText());
                bookInfo.setClinic_date(txtBookDay.getText().toString());
                bookInfo.setPatientName(txtPatientName.getText().toString());
                bookInfo.setPatientPhone(txtPatientPhone.getText().toString());
                bookInfo.setClinic_time_from(txtStartTime.getText().toString());
                bookInfo.setClinic_time_to(txtEndTime.getText().toString());
                bookInfo.setDiseaseContent(entity.getCOLUMN23());
                // dataType "1" and its display label are shown by Activity_AB04, which later posts
                // dataType back when the booking is marked handled.
                bookInfo.setDataType("1");
                bookInfo.setDataTypeDisplay("新增");
                Intent goToHisPageIntent=new Intent(Activity_AB03.this,Activity_AB04.class);
                goToHisPageIntent.putExtra("TRANSFER_DATA_KEY",bookInfo);
                startActivityForResult(goToHisPageIntent,65500);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // requestCode and resultCode are ignored, so even a cancelled return from the summary
        // screen ends this screen with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
    private void initSpinner(){
        spinner_clinicCat.setOnItemSelectedListener(onCategorySelected);
        // Category names come from the clinicItem_option string array; the chosen position is what
        // onCategorySelected maps to a display index.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.itemlist_spinner_black_font, getResources().getStringArray(R.array.clinicItem_option));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_clinicCat.setAdapter(dataAdapter);
        spinner_clinicCat.setSelection(0);
    }

    @Override
    public void pageBack_onClick(View view){
        returnAlertDialog();
    }

    private AdapterView.OnItemSelectedListener onCategorySelected=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Both sub-spinner listeners are attached again on each category change, then the
            // helper rebuilds the sub-spinner's adapter for the index derived from the category
            // position.
            spinner_clinicSub.setOnTouchListener(spinnerSubOnTouch);
            spinner_clinicSub.setOnItemSelectedListener(onSubItemSelectedListener);
            String displayIndex=ClinicItemSpinnerHelper.getDisplayIndex(position);

            ClinicItemSpinnerHelper.getCategorySpinnerAdapter(Activity_AB03.this,
                    displayIndex,spinner_clinicSub);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private View.OnTouchListener spinnerSubOnTouch=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_UP){
                // Lifting the finger attaches the sub-item listener again; returning false leaves
                // the touch to the spinner, so its dropdown still opens.
                spinner_clinicSub.setOnItemSelectedListener(onSubItemSelectedListener);
            }
            return false;
        }
    };
    private AdapterView.OnItemSelectedListener onSubItemSelectedListener=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            SpinnerSourceEntity entity = (SpinnerSourceEntity)parent.getSelectedItem();
            // Selecting a sub-item overwrites the remark field with that item's otherText,
            // discarding anything typed there; that text is posted as visitItemContent.
            txtClinicRemark.setText(entity.getOtherText());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    public void bookTimeFrom_onClick(View view){
        showTimePicker(txtStartTime);
    }
    public void bookTimeTo_onClick(View view){
        showTimePicker(txtEndTime);
    }
    /**
     * Seeds the picker from the field's HH:mm text, or from the current time when the field is
     * empty; for example "09:30" splits into hour 9 and minute 30.
     */
    private void showTimePicker(final EditText editText){
        Calendar mcurrentDate=Calendar.getInstance();
        String timeFrom = editText.getText().toString();
        int hourOfDay = mcurrentDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = mcurrentDate.get(Calendar.MINUTE);
        if(timeFrom!=null&&!timeFrom.equals("")){
            hourOfDay = Integer.parseInt(timeFrom.split(":")[0]);
            mMinute = Integer.parseInt(timeFrom.split(":")[1]);
        }
        CustomerTimePicker bookTimer=new CustomerTimePicker(this,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads both parts, so hour 9 and minute 5 become "09:05", the form that the
                // seeding split and the HH:mm parser expect.
                editText.setText(String.format("%02d",hourOfDay)+":"+String.format("%02d",minute));
                // Only the start field drives the end field; picking an end time never moves the
                // start.
                if(editText.getId()==R.id.txt_book_time_From){
                    SimpleDateFormat smDate=new SimpleDateFormat("HH:mm");
                    try {
                        Date startTime=smDate.parse(editText.getText().toString());
                        // end time defaults to 30 minutes after the start time
                        long endTime=startTime.getTime()+1800000L;
                        // Formatting with HH:mm drops the date part, so the end time wraps past
                        // midnight: a 23:45 start gives 00:15.
                        txtEndTime.setText(smDate.format(endTime));
                    } catch (ParseException e) {
                        // A parse failure leaves the end time unchanged.
                        e.printStackTrace();
                    }
                }
            }
        },hourOfDay,mMinute);
        bookTimer.show();
    }
}
