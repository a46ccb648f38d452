/*
 * Screen for adding a clinic booking, updating one, or booking a patient again, chosen by the
 * PAGE_TARGET extra ("UPDATE", "BOOK_AGAIN" or anything else for a new booking). onCreate parses
 * the patient JSON extra before building the layout, then initPage fills the form from the extras
 * and the patient record, wires the workplace, category and sub-item spinners and starts the time
 * pickers. submit_onclick checks the name, the time order, the workplace and the phone, and builds
 * one post map. It sends the map through UpdateBookInfoTask for an update, or through
 * CommonAsyncTask otherwise, and both paths end by finishing with RESULT_OK.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.CustomerTimePicker;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.ClinicItemSpinnerHelper;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.zalvoza.com.doctor.tools.WorkPlaceSpinnerBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements WebServiceInterface, whose webServiceCallBack closes the screen, and
 * FragmentDA02.MyPatientStatus, whose GetPatientStatus reports whether a phone must still be
 * typed.
 */
public class Activity_DA04 extends FragmentBaseActivity implements WebServiceInterface, FragmentDA02.MyPatientStatus {

    /**
     * Zero width, zero height and zero weight: setting this shared instance on a view collapses
     * it, which is how the phone label or the phone input is hidden.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 0);

    private EditText txtBookTimeFrom, txtBookTimeTo, txtPatientName, txtDate, txtClinicRemark, txtPatientPhone;
    private TextView lblPatientPhone;
    private PatientEntity patientInfo;
    private Spinner spinnerWorkPlace, spinnerVisitCatItem, spinnerVisitItem;
    private String bookDate, amPmFlg;
    private boolean isMyPatient = false;
    private PageOpType opType;
    /**
     * Clinic item id that the sub-item spinner should preselect. It is filled from the patient
     * record for UPDATE and BOOK_AGAIN and cleared when the user touches the category spinner.
     */
    private String selectedId = "";
    private String clinicType = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only reads the intent, so it can run before super.onCreate. The title then defaults to
        // "add" and isFirstIn to false.
        getPatientInfo();
        int iTitle = R.string.title_add_new_booking;
        isFirstIn=false;

        if (getIntent().getStringExtra("PAGE_TARGET").equals("UPDATE")) {
            iTitle = R.string.title_update_new_booking;
            // Only UPDATE sets isFirstIn, so only on an update does the first category selection
            // detach the sub-item listener (see onCategorySelected).
            isFirstIn=true;
        }
        // The base class inflates the layout here, so initPage, which looks up views, has to come
        // after it.
        super.onCreate(savedInstanceState, iTitle, R.layout.activity_da04, true);
        initPage();
    }

    /**
     * Order matters: setControlValue reads the fields set by getTransferData and the views found
     * by getPageControl, and initSpinner runs last, once patientInfo and selectedId are settled.
     */
    private void initPage() {
        getTransferData();
        getPageControl();
        setControlValue();
        initSpinner();

    }

    /**
     * Parses the MY_PATIENT_TRANSFER JSON into patientInfo. If the extra is absent or empty, or if
     * any exception is thrown, patientInfo stays null and the screen behaves as for a patient with
     * no record.
     */
    private void getPatientInfo() {
        try {

            String data = getIntent().getStringExtra("MY_PATIENT_TRANSFER");
            boolean isData = (data != null && !data.equals(""));

            if (isData) {
                patientInfo = gson.fromJson(data, PatientEntity.class);

                if (getIntent().getStringExtra("PAGE_TARGET").equals("UPDATE") || getIntent().getStringExtra("PAGE_TARGET").equals("BOOK_AGAIN")) {
                    selectedId = patientInfo.getClinic_item_id();
                    clinicType = patientInfo.getVisitType();
                }

            }

        } catch (Exception ex) {

        }
    }

    private void getPageControl() {
        // The phone label and the name field are searched inside the fragmentMyPatient view rather
        // than the whole layout.
        lblPatientPhone = (TextView) findViewById(R.id.fragmentMyPatient).findViewById(R.id.lblPatientPhone);
        txtPatientName = (EditText) findViewById(R.id.fragmentMyPatient).findViewById(R.id.txtPatientName);
        txtBookTimeFrom = (EditText) findViewById(R.id.txt_book_time_From);
        txtBookTimeTo = (EditText) findViewById(R.id.txt_book_time_to);
        txtDate = (EditText) findViewById(R.id.txtBookDate);
        spinnerWorkPlace = (Spinner) findViewById(R.id.spinnerWorkPlace);

        spinnerVisitItem = (Spinner) findViewById(R.id.spinner_fragment_ClinicSubItem);
        spinnerVisitCatItem = (Spinner) findViewById(R.id.spinner_fragment_ClinicItem);
        txtClinicRemark = (EditText) findViewById(R.id.txtClinicRemark);
        txtPatientPhone = (EditText) findViewById(R.id.txtPatientPhone);
    }

    private void getTransferData() {
        String isMypatient = getIntent().getStringExtra("PAGE_TRANSFER_ISMYPATIENT");
        // Only the exact string "TRUE" sets isMyPatient; null or any other value leaves it false.
        if (isMypatient != null && isMypatient.equals("TRUE")) {
            isMyPatient = true;
        }
        bookDate = getIntent().getStringExtra("ORG_BOOK_DATA");
        amPmFlg = getIntent().getStringExtra("PAGE_AM_PM_FLAG");
    }

    private void setControlValue() {

        // Default 30-minute slot: the AM flag gives 08:00–08:30, any other flag gives 13:30–14:00,
        // and no flag gives 08:00–08:30.
        if (amPmFlg != null) {
            if (getIntent().getStringExtra("PAGE_AM_PM_FLAG").equals("PAGE_AM_FLAG")) {
                txtBookTimeFrom.setText("08:00");
                txtBookTimeTo.setText("08:30");

            } else {
                txtBookTimeFrom.setText("13:30");
                txtBookTimeTo.setText("14:00");
            }
        } else {
            txtBookTimeFrom.setText("08:00");
            txtBookTimeTo.setText("08:30");
        }


        if (bookDate != null) {
            txtDate.setText(bookDate);
        }


        if (patientInfo != null) {
            txtPatientName.setText(patientInfo.getPatientName());
        }

        // Runs after the defaults, so on an update the stored times, date and remark replace them.
        // BOOK_AGAIN below copies only the remark and keeps the default times and date.
        if (getIntent().getStringExtra("PAGE_TARGET").equals("UPDATE")) {
            txtBookTimeFrom.setText(patientInfo.getClinic_time_from());
            txtBookTimeTo.setText(patientInfo.getClinic_time_to());
            txtDate.setText(patientInfo.getClinic_date());
            txtClinicRemark.setText(patientInfo.getClinic_item());
        }
        if (getIntent().getStringExtra("PAGE_TARGET").equals("BOOK_AGAIN")) {

            txtClinicRemark.setText(patientInfo.getClinic_item());
        }


        if (patientInfo == null) {
            ((LinearLayout) lblPatientPhone.getParent()).setBackgroundColor(getResources().getColor(R.color.white_color));
            lblPatientPhone.setLayoutParams(params);
        }


        // A known, non-empty phone is shown in the label and the input is collapsed. A missing
        // patient or an empty or null phone collapses the label, whitens its parent and leaves the
        // input for typing.
        if (patientInfo != null) {
            if (!"".equals(patientInfo.getPatientPhone()) && patientInfo.getPatientPhone() != null) {
                lblPatientPhone.setText(patientInfo.getPatientPhone());
                txtPatientPhone.setLayoutParams(params);
            } else {
                lblPatientPhone.setLayoutParams(params);
                ((LinearLayout) lblPatientPhone.getParent()).setBackgroundColor(getResources().getColor(R.color.white_color));
            }

        } else {
            lblPatientPhone.setLayoutParams(params);
            ((LinearLayout) lblPatientPhone.getParent()).setBackgroundColor(getResources().getColor(R.color.white_color));
        }
        WorkPlaceSpinnerBuilder builder = new WorkPlaceSpinnerBuilder(this, spinnerWorkPlace);
        // Workplace to preselect: the booking's own place id on UPDATE, otherwise the value saved
        // in shared preferences under Activity_DA01.EXT_WORKPLACE_VALUE.
        String workplace = getIntent().getStringExtra("PAGE_TARGET").equals("UPDATE") ? patientInfo.getClinic_place_id() : preferenceManage.getSharedContent(Activity_DA01.EXT_WORKPLACE_VALUE);
        builder.buildWorkplaceSpinner(workplace);
    }

    private void initSpinner() {
        // The listener is attached before the adapter and the selection are set, so the initial
        // selection also reaches onCategorySelected and fills the sub-item spinner.
        spinnerVisitCatItem.setOnItemSelectedListener(onCategorySelected);
        ArrayAdapter<String> item = new ArrayAdapter<String>(this, R.layout.itemlist_spinner_black_font, getResources().getStringArray(R.array.clinicItem_option));
        item.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVisitCatItem.setAdapter(item);

        spinnerVisitCatItem.setOnTouchListener(spinnerCatOnTouch);

        if (getIntent().getStringExtra("PAGE_TARGET").equals("UPDATE") || getIntent().getStringExtra("PAGE_TARGET").equals("BOOK_AGAIN")) {
            // Visit type to category position: "3"→0, "1"→1, "2"→2, the inverse of the mapping in
            // onCategorySelected. Any other type leaves the default position 0.
            if (patientInfo.getVisitType().equals("3")) {
                spinnerVisitCatItem.setSelection(0);
            } else if (patientInfo.getVisitType().equals("1")) {
                spinnerVisitCatItem.setSelection(1);
            }
            if (patientInfo.getVisitType().equals("2")) {
                spinnerVisitCatItem.setSelection(2);
            }
        }

    }

    private boolean isFirstIn = true;

    /**
     * Rebuilds the sub-item spinner for the chosen category through ClinicItemSpinnerHelper,
     * passing selectedId for preselection. Position 0 sends type "3" and position 2 sends "2";
     * position 1 and any other position send "1".
     */
    private AdapterView.OnItemSelectedListener onCategorySelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinnerVisitItem.setOnTouchListener(spinnerOnTouch);
            spinnerVisitItem.setOnItemSelectedListener(onSubItemSelectedListener);
            String type = "1";
            if (position == 0) {
                type = "3";
            } else if (position == 1) {
                type = "1";
            } else if (position == 2) {
                type = "2";
            }

            ClinicItemSpinnerHelper.getCategorySpinnerAdapter(Activity_DA04.this, type, spinnerVisitItem, selectedId);
            // On the first pass of an update, the sub-item listener is removed right after the
            // list is rebuilt. spinnerOnTouch puts it back once the user lifts a finger on the
            // sub-item spinner.
            if(isFirstIn){
                spinnerVisitItem.setOnItemSelectedListener(null);
                isFirstIn=false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Returns false so the spinner still handles the touch and opens its dropdown.
     */
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                spinnerVisitItem.setOnItemSelectedListener(onSubItemSelectedListener);
            }
            return false;
        }
    };

    private View.OnTouchListener spinnerCatOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Touching the category spinner clears selectedId, so the next rebuilt sub-item
                // list does not try to preselect the booking's old item.
                selectedId = "";
            }
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener onSubItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only a new booking copies the chosen sub-item's other text into the remark. UPDATE
            // and BOOK_AGAIN keep the remark taken from the patient record.
            if (!getIntent().getStringExtra("PAGE_TARGET").equals("UPDATE") && !getIntent().getStringExtra("PAGE_TARGET").equals("BOOK_AGAIN")) {
                SpinnerSourceEntity selectedItem = (SpinnerSourceEntity) parent.getSelectedItem();

                txtClinicRemark.setText(selectedItem.getOtherText());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Public with a single View parameter, the signature the android:onClick attribute requires.
     */
    public void bookTimeFrom_onClick(View view) {
        showTimePicker(txtBookTimeFrom);
    }

    public void bookTimeTo_onClick(View view) {
        showTimePicker(txtBookTimeTo);
    }

    /**
     * Opens the picker at the field's "HH:mm" value, split on the colon (for example "13:30" gives
     * hour 13, minute 30), or at the current time when the field is empty.
     */
    private void showTimePicker(final EditText editText) {

        Calendar cal = Calendar.getInstance();

        String time = editText.getText().toString();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        if (time != null && !time.equals("")) {
            hour = Integer.parseInt(time.split(":")[0]);
            min = Integer.parseInt(time.split(":")[1]);
        }

        CustomerTimePicker timer = new CustomerTimePicker(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads both parts, so hour 9 and minute 5 become "09:05".
                editText.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                // Choosing a start time moves the end to 30 minutes later: 13:45 gives 14:15. Both
                // values are formatted as time of day, so 23:45 gives 00:15, which submit then
                // rejects as not after the start.
                if (editText.getId() == R.id.txt_book_time_From) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    try {
                        Date begTime = sdf.parse(editText.getText().toString());
                        long end = begTime.getTime() + 30 * 60 * 1000;
                        txtBookTimeTo.setText(sdf.format(end));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, hour, min);
        timer.show();
    }

    public void submit_onclick(View view) {

        boolean isValid = true;

        // Every later check runs only if pageCheck accepts the name. After that the checks run in
        // order: name length, time order, workplace, phone, and a failure stops the post.
        if (pageCheck(txtPatientName, R.string.msg_input_name)) {

            /**
             * 名は5文字以内までとしてください。
             */
            if (txtPatientName.getText().toString().trim().length() > 5) {

                Utility.customerToast(R.string.msg_max_five_words);
                isValid = false;
            }

            SpinnerSourceEntity itemInfo = (SpinnerSourceEntity) spinnerVisitItem.getSelectedItem();

            if (isValid) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date dateTimeFrom = null;
                Date dateTimeTo = null;

                try {
                    // Both times get the same fixed date so only time of day is compared. Equal
                    // times count as an error too, so 08:00–08:00 is refused.
                    dateTimeFrom = sdf.parse("2000-01-01 " + txtBookTimeFrom.getText().toString());
                    dateTimeTo = sdf.parse("2000-01-01 " + txtBookTimeTo.getText().toString());

                    if (dateTimeFrom.getTime() >= dateTimeTo.getTime()) {
                        isValid = false;
                        Utility.customerToast(R.string.msg_time_error);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> postMap = new HashMap<>();

                if (isValid) {

                    SpinnerSourceEntity workplace = (SpinnerSourceEntity) spinnerWorkPlace.getSelectedItem();


                    if (workplace == null) {
                        Utility.customerToast(R.string.msg074);
                    } else {
                        postMap.put("jobId", workplace.getValue());
                        postMap.put("bookDate", txtDate.getText().toString());

                        String patientName = txtPatientName.getText().toString();

                        // The phone comes from the label for a patient with a known phone,
                        // otherwise from the typed input. An empty phone skips the format check
                        // and is posted empty.
                        String mobile = lblPatientPhone.getText().toString();
                        if (mobile.equals("")) {
                            mobile = txtPatientPhone.getText().toString();
                        }
                        if (!mobile.equals("")) {
                            isValid = Utility.isMobile(this, mobile);
                        }


                        if (isValid) {

                            // The button is disabled before the request starts so a second tap
                            // cannot send it twice. The screen closes on completion, so it is not
                            // re-enabled.
                            view.setEnabled(false);

                            postMap.put("patientMobile", mobile);
                            postMap.put("patientName", patientName);

                            // patientId is posted only for an existing patient with a non-empty
                            // id; otherwise the server receives just a name and a phone.
                            if (patientInfo != null && !patientInfo.getPatientId().equals("")) {
                                postMap.put("patientId", patientInfo.getPatientId());
                            }

                            postMap.put("bookTimeFrom", txtBookTimeFrom.getText().toString());
                            postMap.put("bookTimeTo", txtBookTimeTo.getText().toString());

                            // The visit type and item come from the sub-item spinner entity's
                            // value2 and value, not from the category spinner's position.
                            postMap.put("visitType", itemInfo.getValue2());
                            postMap.put("visitItem", itemInfo.getValue());

                            postMap.put("visitItemContent", txtClinicRemark.getText().toString());
                            // An update also posts bookSn and orderSn and uses UpdateBookInfoTask.
                            // Anything else posts to ORDER_ADD_BOOK through CommonAsyncTask.
                            if (getIntent().getStringExtra("PAGE_TARGET").equals("UPDATE")) {
                                postMap.put("bookSn", patientInfo.getBookSn());
                                postMap.put("orderSn", patientInfo.getOrderSn());
                                UpdateBookInfoTask task = new UpdateBookInfoTask(this, HttpUrlTools.UPDATE_BOOK_INFO, postMap);
                                task.execute();

                            } else {
                                CommonAsyncTask task = new CommonAsyncTask(this, HttpUrlTools.ORDER_ADD_BOOK);
                                task.setM_PostData(postMap);
                                task.execute();
                                // The refresh broadcast goes out right after the task starts,
                                // without waiting for its result.
                                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER"));
                            }


                        }
                    }
                }
            }
        }
    }

    @Override
    public Boolean GetPatientStatus() {
        // True when there is no patient record or its phone is the empty string. A null phone
        // gives false.
        return patientInfo == null || "".equals(patientInfo.getPatientPhone());
    }

    @Override
    public void pageBack_onClick(View view) {
        returnAlertDialog();
    }

    @Override
    public void webServiceCallBack(Object result) {
        // Ignores the result: any callback marks the screen RESULT_OK and closes it.
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Sends the update request. onPostExecute sets RESULT_OK and finishes the activity whatever
     * the result, the same ending as webServiceCallBack on the add path.
     */
    class UpdateBookInfoTask extends BaseAsyncTask {

        private Context m_Context;

        public UpdateBookInfoTask(Context context, String Url, HashMap<String, String> postData) {
            super(context, Url, postData);
            m_Context = context;
        }

        @Override
        protected void onPostExecute(Object result) {
            Activity_DA04.this.setResult(RESULT_OK);
            Activity_DA04.this.finish();
        }
    }

    private enum PageOpType {
        Add, Update
    }
}
