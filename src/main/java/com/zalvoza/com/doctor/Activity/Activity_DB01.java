/*
 * Records the result of a visit for the patient passed in the launching intent. It fills the
 * screen from that patient, lets the user pick a workplace, a visit category and sub-item, a date,
 * a remark and photos, then uploads everything in a background task. Pictures come back through
 * onActivityResult, are compressed into the save directory and are inserted before the empty entry
 * that ends filePaths. After a successful upload the local pictures are renamed to server names,
 * and the screen either opens Activity_DB03 under request 11000 or finishes with a result; the
 * return from Activity_DB03 is handled again in onActivityResult.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.Interface.GridViewInterface;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_CORE03;
import com.zalvoza.com.doctor.custom.CustomerGridview;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.ClinicItemSpinnerHelper;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.zalvoza.com.doctor.tools.WorkPlaceSpinnerBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the callbacks that the clinic-item fragment, the web service layer and the picture
 * grid call into; those callbacks read patientInfo and set takePhotoImageName here.
 */
public class Activity_DB01 extends FragmentBaseActivity implements
        FragmentDA01.ClinicItemFragmentInterface, WebServiceInterface,
        GridViewInterface {

    private Spinner spinnerWorkPlace;
    private EditText txtBookDate;
    private Spinner spinnerClinicItem;
    private Spinner spinnerSubClinicItem;
    private EditText txtClinicRemark;
    private EditText txtFeedbackContent;
    private Handler handler;
    private TextView lblName;
    private TextView lblPhone;
    /**
     * Patient from the TRANSFER_DATA_KEY extra; setPageControl dereferences it unconditionally, so
     * the launching intent must carry it.
     */
    private PatientEntity patientInfo;
    private CustomerGridview gridView;//网格显示缩略图
    private Adapter_CORE03 gridViewAdapter;//适配器
    /**
     * Camera file name, set by startActivityForResultCustomer before the camera starts and read
     * back when request 10002 returns.
     */
    private String takePhotoImageName;
    /**
     * Paths shown in the grid and sent with the upload; the last entry is always an empty string,
     * which onActivityResult removes and re-adds around each batch of new pictures. Example:
     * [a.jpg, ""] becomes [a.jpg], then [a.jpg, b.jpg], then [a.jpg, b.jpg, ""].
     */
    private ArrayList<String> filePaths = new ArrayList<String>();
    private final String JSON_KEY = "data";
    /**
     * Visit serial number returned by the server; set by the upload task or webServiceCallBack and
     * sent back as CLINIC_SN when the screen closes.
     */
    private String clinicSn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTransferData();
        super.onCreate(savedInstanceState, R.string.title_record_result,
                R.layout.activity_db01, true);
        handler = new Handler();

        // Order matters: views are looked up before setPageControl fills them, and initSpinner
        // needs the category spinner and patientInfo in place.
        getPageControl();
        setPageControl();
        initSpinner();
    }


    private void getTransferData() {
        this.patientInfo = (PatientEntity) getIntent().getSerializableExtra(
                "TRANSFER_DATA_KEY");
    }

    private void getPageControl() {
        lblName = (TextView) findViewById(R.id.lblName);
        lblPhone = (TextView) findViewById(R.id.lblPhone);
        spinnerSubClinicItem = (Spinner) findViewById(R.id.spinner_fragment_ClinicSubItem);
        spinnerClinicItem = (Spinner) findViewById(R.id.spinner_fragment_ClinicItem);
        spinnerWorkPlace = (Spinner) findViewById(R.id.spinner_clinicplace);
        txtBookDate = (EditText) findViewById(R.id.txtBookDate);
        txtClinicRemark = (EditText) findViewById(R.id.txtClinicRemark);
    }

    private void setPageControl() {
        lblName.setText(patientInfo.getPatientName());
        lblPhone.setText(patientInfo.getPatientPhone());
        txtClinicRemark.setText(patientInfo.getClinic_item());
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date now = calendar.getTime();
        // The date field starts with the patient's stored visit date, not today's date.
        txtBookDate.setText(patientInfo.getClinic_date());
        WorkPlaceSpinnerBuilder workPlaceSpinnerBuilder = new WorkPlaceSpinnerBuilder(
                this, spinnerWorkPlace);
        workPlaceSpinnerBuilder.buildWorkplaceSpinner(patientInfo
                .getClinic_place_id());//获取工作地点列表

        //获取页面控件
        gridView = (CustomerGridview) findViewById(R.id.gvClinicPic);
        //把要显示的图片文件路径添加到参数List
        filePaths.add("");
        // Built over filePaths while it holds only the trailing empty entry.
        gridViewAdapter = new Adapter_CORE03(this,
                filePaths);
        //对gridView的内容使用适配器进行绑定
        gridView.setAdapter(gridViewAdapter);
    }

    private void initSpinner() {

        // Create an ArrayAdapter using the string array and a default spinner layout
        spinnerClinicItem.setOnItemSelectedListener(onCategorySelected);
        // Category choices come from the clinicItem_option string array; their positions are what
        // the visitType mapping below selects.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.itemlist_spinner_black_font, getResources()
                .getStringArray(R.array.clinicItem_option));
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinnerClinicItem.setAdapter(adapter);
        spinnerClinicItem.setOnTouchListener(spinnerOnTouch);
        // Maps the stored visitType to a category position: "3" selects 0, "1" selects 1, "2"
        // selects 2; any other value keeps the default position. The resulting selection reaches
        // onCategorySelected, which fills the sub-item spinner.
        if (patientInfo != null && patientInfo.getVisitType() != null) {
            if (patientInfo.getVisitType().equals("3")) {
                spinnerClinicItem.setSelection(0);
            } else if (patientInfo.getVisitType().equals("1")) {
                spinnerClinicItem.setSelection(1);
            }

            if (patientInfo.getVisitType().equals("2")) {
                spinnerClinicItem.setSelection(2);
            }
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            SpinnerSourceEntity spinnerEntity = (SpinnerSourceEntity) parent
                    .getSelectedItem();
            txtFeedbackContent.setText(spinnerEntity.getValue2()
                    .toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    @Override
    public void pageBack_onClick(View view) {
        returnAlertDialog();
    }

    /**
     * pageCheck validates the date first; the button is then disabled so a second tap cannot start
     * another upload, and it is re-enabled only on the missing-workplace path, because every
     * upload outcome finishes the screen or opens another one.
     */
    public void btnSubmit_onClick(View view) {
        if (pageCheck(txtBookDate, R.string.msg_input_date)) {
            SpinnerSourceEntity clEntity = (SpinnerSourceEntity) spinnerSubClinicItem
                    .getSelectedItem();
            view.setEnabled(false);

            SpinnerSourceEntity wpEntity = (SpinnerSourceEntity) spinnerWorkPlace
                    .getSelectedItem();
            if (wpEntity == null) {
                Utility.customerToast(R.string.msg074);
                view.setEnabled(true);
                return;
            }
            // visitType and visitItemId both come from the selected sub-item (value2 and value),
            // and mobile is read back from the phone label that was filled from patientInfo.
            HashMap<String, String> postData = new HashMap<String, String>();

            postData.put("patientId", patientInfo.getPatientId());
            postData.put("patientName", patientInfo.getPatientName());
            postData.put("bookSn", patientInfo.getBookSn());
            postData.put("visitDate", txtBookDate.getText().toString());
            postData.put("visitType", clEntity.getValue2());
            postData.put("jobId", wpEntity.getValue());
            postData.put("mobile", lblPhone.getText().toString());
            postData.put("visitItemId", clEntity.getValue());
            postData.put("visitItemContent", txtClinicRemark.getText()
                    .toString());
            AddClinicResultTask addClinicResultTask = new AddClinicResultTask();
            // Arguments are positional for doRequestWithFile: URL, form fields, token and the
            // picture list, including its trailing empty entry.
            addClinicResultTask.execute(HttpUrlTools.BOOK_ADD_CLINIC_RESULT, postData, getTokenId(), filePaths);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is RESULT_OK; 10003 is the multi-picture pick and 10002 the camera shot. Any other
        // combination goes to the later branches.
        if ((-1 == resultCode && (10003 == requestCode || requestCode == 10002))) {
            // Drops the trailing empty entry so that new paths are appended before it is restored
            // below.
            filePaths.remove(filePaths.size() - 1);
            if (10003 == requestCode) {
                // all_path holds the chosen source files; each is compressed into a new
                // timestamped .jpg in the save directory, and only those for which getSmallBitmap1
                // returns a non-empty string are listed.
                String[] pic_path = data.getStringArrayExtra("all_path");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                for (int i = 0; i < pic_path.length; i++) {
                    String fileName = sdf.format(new Date());
                    if (!(CompressPicture.getSmallBitmap1(pic_path[i], "/" + fileName + ".jpg").equals(""))) {
                        filePaths.add(CompressPicture.getSavePath() + "/" + fileName + ".jpg");
                    }
                }

            }
            if (requestCode == 10002) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                String fileName = sdf.format(new Date());
                // takePhotoImageName was stored by startActivityForResultCustomer just before
                // launching. If no such file exists, or compressing it fails, nothing is added.
                File file = new File(CompressPicture.getSavePath() + "/" + takePhotoImageName);
                if (file.exists() && !CompressPicture.getSmallBitmap1(CompressPicture.getSavePath() + "/" + takePhotoImageName, "/" + fileName + ".jpg").equals("")) {
                    filePaths.add(CompressPicture.getSavePath() + "/" + fileName + ".jpg");
                }
            }
            // Restores the trailing empty entry, then refreshes and expands the grid so the new
            // thumbnails show.
            filePaths.add("");

            gridViewAdapter.notifyDataSetChanged();
            gridView.setExpanded(true);

        } else if (requestCode == 11000) {
            // Return from Activity_DB03. When this screen was opened from PPCL it just reports
            // RESULT_OK; otherwise it passes CLINIC_SN back with 600 if DB03 ended with RESULT_OK
            // and with 601 for any other result.
            PageIds pageSource = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
            if (pageSource != null && pageSource == PageIds.PPCL) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("CLINIC_SN", clinicSn);
                if (resultCode == RESULT_OK) {
                    setResult(600, intent);
                } else {
                    setResult(601, intent);
                }
                finish();
            }
        } else {
            // Reached for any other request code and also for a cancelled or failed picture pick
            // or camera shot, so those close the screen with 400 as well.
            setResult(400);
            finish();
        }
    }

    /**
     * Closes the screen after a success reported through webServiceCallBack. With a PAGE_SOURCE
     * extra, PPCL and PBAC get RESULT_OK plus CLINIC_SN, and any other source finishes with no
     * result set; without one, the return-page preference decides whether Activity_DD03 opens, and
     * this screen stays open.
     */
    private void prevoisPageProcess(PatientEntity patientEntity) {
        PageIds pageSource = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
        if (pageSource != null) {
            Intent intent = new Intent();
            intent.putExtra("CLINIC_SN", clinicSn);
            if (pageSource == PageIds.PPCL) {
                setResult(RESULT_OK, intent);

            } else if (pageSource == PageIds.PBAC) {
                setResult(RESULT_OK, intent);
                finish();
            }
            finish();
        } else if (preferenceManage.getReturnPage().equals("PATIENT_DETAIL_INFO_PAGE")) {
            Intent intent = new Intent(this, Activity_DD03.class);
            startActivity(intent);
        }
    }

    /**
     * Gives FragmentDA01 the patient's stored clinic item id; it becomes an empty string once the
     * user lifts a finger from the category spinner (see spinnerOnTouch).
     */
    @Override
    public String getSelectedItemId() {
        return patientInfo.getClinic_item_id();
    }

    @Override
    public String getClinicType() {
        return patientInfo.getVisitType();
    }

    /**
     * True until the first category selection has been handled; it keeps the sub-item listener
     * detached for that first automatic pass only.
     */
    private boolean isFirstIn = true;
    private AdapterView.OnItemSelectedListener onCategorySelected = new AdapterView.OnItemSelectedListener() {

        // Rebuilds the sub-item spinner for the chosen category; getDisplayIndex turns the spinner
        // position into the helper's category index, and the patient's clinic item id is passed
        // along, which is empty once spinnerOnTouch has run. The listeners are attached before the
        // rebuild, so on later category changes the new sub-item selection rewrites the remark.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            spinnerSubClinicItem.setOnTouchListener(spinnerSubOnTouch);
            spinnerSubClinicItem
                    .setOnItemSelectedListener(onSubItemSelectedListener);
            ClinicItemSpinnerHelper.getCategorySpinnerAdapter(
                    Activity_DB01.this,
                    ClinicItemSpinnerHelper.getDisplayIndex(position),
                    spinnerSubClinicItem, patientInfo.getClinic_item_id());

            // the first automatic selection must not overwrite the remark
            if (isFirstIn) {
                spinnerSubClinicItem.setOnItemSelectedListener(null);
                isFirstIn = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * When the finger lifts from the category spinner, the stored clinic item id is cleared, so
     * sub-item lists built for the user's new choice no longer carry the patient's old item.
     * Returning false leaves the touch to the spinner so it still opens.
     */
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                patientInfo.setClinic_item_id("");
            }
            return false;
        }
    };

    /**
     * Re-attaches the sub-item listener on a touch after the initial load, so a sub-item the user
     * picks does rewrite the remark.
     */
    private View.OnTouchListener spinnerSubOnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                spinnerSubClinicItem
                        .setOnItemSelectedListener(onSubItemSelectedListener);
            }
            return false;
        }
    };

    /**
     * Copies the chosen sub-item's otherText into the remark field, replacing whatever the field
     * held.
     */
    private AdapterView.OnItemSelectedListener onSubItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            SpinnerSourceEntity selectItem = (SpinnerSourceEntity) parent
                    .getSelectedItem();
            txtClinicRemark.setText(selectItem.getOtherText());

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Handles a ResponseCommon delivered through WebServiceInterface; nothing happens unless
     * result is OK. patientCd "0" rebuilds the booking from the SHARED_BOOK_DETAIL preference
     * (skipped when it reads FAILED) and closes through prevoisPageProcess. Any other code opens
     * Activity_DB03 under request 11000, and onActivityResult handles its return.
     */
    @Override
    public void webServiceCallBack(Object o) {
        if (o != null) {
            ResponseCommon r = (ResponseCommon) o;
            if (r.getResult()
                    .equals("OK")) {
                clinicSn = r.getVisitSn();
                if (r.getPatientCd().equals("0")) {
                    PatientEntity patientEntity = null;
                    if (!preferenceManage.getSharedContent("SHARED_BOOK_DETAIL").equals("FAILED")) {
                        patientEntity = gson.fromJson(preferenceManage.getSharedContent("SHARED_BOOK_DETAIL"),
                                PatientEntity.class);
                        patientEntity.setClinicSn(r.getVisitSn());
                    }
                    prevoisPageProcess(patientEntity);
                } else {
                    Intent intent = new Intent(this, Activity_DB03.class);
                    intent.putExtra("CLINIC_SN", r.getVisitSn());
                    intent.putExtra("PATIENT_CODE", r.getPatientCd());
                    if (referPage != null) {
                        intent.putExtra("PAGE_SOURCE", referPage);
                    }
                    startActivityForResult(intent, 11000);
                }

            }
        }
    }

    /**
     * Called by the picture grid before it launches the camera or picker; storing fileName first
     * lets request 10002 find the shot afterwards.
     */
    @Override
    public void startActivityForResultCustomer(Intent intent, int requestCode, String fileName) {
        takePhotoImageName = fileName;
        startActivityForResult(intent, requestCode);
    }


    /**
     * Uploads the form and the pictures off the main thread, then routes the screen by the
     * returned Hashtable.
     */
    class AddClinicResultTask extends AsyncTask {
        WebServiceHelper wsHelper;

        /**
         * Gives the helper this activity and the UI handler and sets its progress bar style before
         * execute is called.
         */
        AddClinicResultTask() {
            wsHelper = new WebServiceHelper();
            wsHelper.setContext(Activity_DB01.this);
            wsHelper.setHandler(handler);
            wsHelper.setProgressBarStyle();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return wsHelper.doRequestWithFile(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object o) {
            // A null result, a missing result or arrImgs entry, or a failed cast throws and ends
            // in the catch, which closes the screen with 400.
            try {
                super.onPostExecute(o);
                Hashtable returnValue = (Hashtable) o;
                if ((returnValue.get("result").toString()).equals("OK")) {
                    clinicSn = (String) returnValue.get("visitSn");
                    // rename the uploaded local pictures to the names assigned by the server
                    Hashtable<String, String> picImages = (Hashtable<String, String>) returnValue.get("arrImgs");
                    // Each arrImgs entry maps a local file name to a server name, both resolved in
                    // the save directory; the boolean returned by renameTo is ignored.
                    for (Iterator iter = picImages.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry m = (Map.Entry) iter.next();
                        File file = new File(CompressPicture.getSavePath() + "/" + (String) m.getKey());
                        File newFile = new File(CompressPicture.getSavePath() + "/" + (String) m.getValue());
                        file.renameTo(newFile);
                    }
                }
                // Checked before the failure case, so a non-empty patientCd other than "0" opens
                // Activity_DB03 whatever result says. Example: patientCd "0" or "" with result OK
                // falls through to the last branch.
                if (returnValue.get("patientCd") != null && !returnValue.get("patientCd").equals("0") && !returnValue.get("patientCd").equals("")) {
                    String clinicId = (String) returnValue.get("visitSn");
                    Intent intent = new Intent(Activity_DB01.this, Activity_DB03.class);
                    intent.putExtra("CLINIC_SN", clinicId);
                    intent.putExtra("PATIENT_CODE", (String) returnValue.get("patientCd"));
                    if (referPage != null) {
                        intent.putExtra("PAGE_SOURCE", referPage);
                    }
                    startActivityForResult(intent, 11000);
                } else if (!(returnValue.get("result").toString()).equals("OK")) {
                    setResult(400);
                    finish();
                } else {
                    // Success with no patient code: TRANSFER_DATA_KEY and CLINIC_SN both carry
                    // visitSn.
                    Intent transferData = new Intent();
                    transferData.putExtra("TRANSFER_DATA_KEY", (String) returnValue.get("visitSn"));
                    transferData.putExtra("CLINIC_SN", (String) returnValue.get("visitSn"));
                    setResult(RESULT_OK, transferData);
                    finish();
                }
            } catch (Exception ex) {
                setResult(400);
                finish();
            }

        }
    }
}
