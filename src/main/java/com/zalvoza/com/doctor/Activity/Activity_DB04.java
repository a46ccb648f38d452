/*
 * Edits an existing visit's clinic result. On start it posts the visit serial and patient id to
 * load the saved detail, then fills the date, the remark, the work-place spinner, two linked
 * clinic-item spinners and a picture grid from the response. The shared uris list backs the grid
 * and holds remote picture URLs and compressed local photo paths; once loaded, it ends with one
 * empty entry, which picture results remove and add back and the upload task filters out. Saving
 * sends the form fields and files through an upload service. On success it either opens
 * Activity_DB03 with request code 11000 or returns to the calling screen, with RESULT_OK, 600 or
 * 601 telling the caller how the flow ended.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.Core.WebServiceUploadFileService;
import com.zalvoza.com.doctor.Interface.GridViewInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_CORE03;
import com.zalvoza.com.doctor.custom.CustomerGridview;
import com.zalvoza.com.doctor.models.AddVisitResultEntity;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.ClinicItemSpinnerHelper;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.WorkPlaceSpinnerBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Hosts the edit form, supplies values to the clinic-item fragment, and receives the grid's camera
 * and gallery launches through GridViewInterface.
 */
public class Activity_DB04 extends FragmentBaseActivity implements FragmentDA01.ClinicItemFragmentInterface, GridViewInterface {
    /**
     * Patient and visit passed in under TRANSFER_DATA_KEY; its clinic serial and patient id drive
     * both the detail load and the save.
     */
    private PatientEntity patientInfo;
    /**
     * Calling screen read from PAGE_SOURCE; after a save it decides which result code is set and
     * whether this page finishes or opens another.
     */
    private PageIds referPage;

    private CustomerGridview gridView;
    private Adapter_CORE03 adapter;
    private TextView lblName;
    private TextView lblPhone;
    private Spinner spinnerWorkPlace;
    private EditText txtBookDate;
    private Spinner spinnerClinicItem;
    private EditText txtClinicRemark;
    private Button btnFinish;
    private Spinner spinnerSubClinicItem;
    /**
     * Backing list for the grid, shared with Adapter_CORE03 and read by the upload task; once
     * loaded, its last entry is an empty string, kept last by removing it before pictures are
     * added and adding it back afterward.
     */
    final ArrayList<String> uris = new ArrayList<>();
    /**
     * Name of the camera output file inside CompressPicture's save folder, stored just before the
     * camera is launched so the 10002 result can find it.
     */
    private String m_TakePhotoName;
    /**
     * Category id from the loaded detail, such as "1", "2" or "3"; it is cleared when a touch on
     * the category spinner ends.
     */
    private String selectedId = "";
    /**
     * Sub-item id from the loaded detail, used only to preselect the sub-item spinner on the first
     * category callback.
     */
    private String subSelectedId = "";
    /**
     * True until the first category selection callback, which follows the initial setSelection
     * rather than a user choice.
     */
    private boolean isFirstIn = true;

    /**
     * Rebuilds the sub-item spinner for the chosen category, mapping the spinner position through
     * ClinicItemSpinnerHelper.getDisplayIndex.
     */
    private AdapterView.OnItemSelectedListener onCategorySelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first callback restores the saved sub-item and detaches the sub-item spinner's
            // listener; every later callback passes an empty id, so a changed category does not
            // preselect the saved sub-item.
            if (isFirstIn) {
                ClinicItemSpinnerHelper.getCategorySpinnerAdapter(Activity_DB04.this, ClinicItemSpinnerHelper.getDisplayIndex(position), spinnerSubClinicItem, subSelectedId);
                spinnerSubClinicItem.setOnItemSelectedListener(null);
                isFirstIn = false;
            } else {
                ClinicItemSpinnerHelper.getCategorySpinnerAdapter(Activity_DB04.this, ClinicItemSpinnerHelper.getDisplayIndex(position), spinnerSubClinicItem, "");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before the base setup so patientInfo and referPage are set first;
        // initPage runs after super.onCreate because it looks up views in the layout passed to it.
        getPageTransferData();
        super.onCreate(savedInstanceState, R.string.title_update_clinic_result, R.layout.activity_db04, true);
        initPage();
    }

    /**
     * Returning false leaves the spinner's own touch handling in place; the listener only clears
     * selectedId when a touch ends.
     */
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectedId = "";
            }
            return false;
        }
    };

    private void initPage() {
        getPageControl();
        setPageControl();
    }

    private void getPageTransferData() {
        patientInfo = (PatientEntity) getIntent().getSerializableExtra("TRANSFER_DATA_KEY");
        referPage = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
    }

    @Override
    public void pageBack_onClick(View view) {
        returnAlertDialog();
    }

    private void getPageControl() {
        lblName = findViewById(R.id.lblName);
        lblPhone = findViewById(R.id.lblPhone);
        spinnerWorkPlace = findViewById(R.id.spinner_clinicplace);
        txtBookDate = findViewById(R.id.txtBookDate);
        txtClinicRemark = findViewById(R.id.txtClinicRemark);
        btnFinish = findViewById(R.id.btnFinish);
        gridView = findViewById(R.id.gvClinicPic);
        spinnerSubClinicItem = findViewById(R.id.spinner_fragment_ClinicSubItem);
        spinnerClinicItem = findViewById(R.id.spinner_fragment_ClinicItem);
        // Focus is placed on the finish button, so it does not start in the date or remark field.
        btnFinish.requestFocus();
    }

    /**
     * The detail request runs in the background; the name and phone are set at once from
     * patientInfo, and the name may later be replaced by the value in the response.
     */
    private void setPageControl() {
        HashMap<String, String> getClinicDetailPostData = new HashMap<>();
        getClinicDetailPostData.put("visitSn", patientInfo.getClinicSn());
        getClinicDetailPostData.put("patientId", patientInfo.getPatientId());
        GetClinicResultDetailTask getClinicResultDetailTask = new GetClinicResultDetailTask(this, HttpUrlTools.GET_CLINIC_RESULT_DETAIL, getClinicDetailPostData);
        getClinicResultDetailTask.execute();

        lblName.setText(patientInfo.getPatientName());
        lblPhone.setText(patientInfo.getPatientPhone());
    }

    /**
     * Maps the category id to a spinner position: "3" gives 0, "1" gives 1 and "2" gives 2; any
     * other id leaves the spinner at its default position.
     */
    private void initSpinners(String selectedId) {
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(
                this, R.layout.itemlist_spinner_black_font,
                getResources().getStringArray(R.array.clinicItem_option));

        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClinicItem.setAdapter(itemAdapter);
        spinnerClinicItem.setOnTouchListener(spinnerOnTouch);
        if (selectedId.equals("3")) {
            spinnerClinicItem.setSelection(0);
        } else if (selectedId.equals("1")) {
            spinnerClinicItem.setSelection(1);
        } else if (selectedId.equals("2")) {
            spinnerClinicItem.setSelection(2);
        }
        // The listener is attached after the selection is set, and the first callback it receives
        // is taken by the isFirstIn branch.
        spinnerClinicItem.setOnItemSelectedListener(onCategorySelected);
    }

    /**
     * Save handler: it continues only when pageCheck accepts the date field, then collects the
     * form into postData.
     */
    public void updateClinicResult_onClick(View view) {
        //check if date null
        if (pageCheck(txtBookDate, R.string.msg_input_clinic_date)) {
            String visitDate = txtBookDate.getText().toString();
            // visitType and visitItemId both come from the chosen sub-item, through getValue2 and
            // getValue; jobId comes from the work-place spinner.
            SpinnerSourceEntity entity = (SpinnerSourceEntity) spinnerSubClinicItem.getSelectedItem();
            String jobId = ((SpinnerSourceEntity) spinnerWorkPlace.getSelectedItem()).getValue();
            String visitSn = patientInfo.getClinicSn();

            HashMap<String, String> postData = new HashMap<>();
            postData.put("patientName", patientInfo.getPatientName());
            postData.put("visitSn", visitSn);
            postData.put("visitDate", visitDate);
            postData.put("visitType", entity.getValue2());
            postData.put("visitItemId", entity.getValue());
            postData.put("jobId", jobId);
            postData.put("mobile", patientInfo.getPatientPhone());
            postData.put("devType", "2");
            postData.put("visitItemContent", txtClinicRemark.getText().toString());

            // Disabling the button blocks a second submit while the upload runs;
            // UpdateClinicResultTask enables it again when the save fails.
            view.setEnabled(false);
            // The Handler is created here on the main thread and passed to the upload service.
            Handler handler = new Handler();
            UpdateClinicResultTask updateClinicResultTask = new UpdateClinicResultTask(this, HttpUrlTools.UPDATE_CLINIC_RESULT, uris, postData, handler);
            updateClinicResultTask.execute();

        }

    }

    @Override
    public String getSelectedItemId() {
        return patientInfo.getClinic_item_id();
    }

    @Override
    public String getClinicType() {
        return patientInfo.getVisitType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10003: pictures picked from the gallery, 10002: photo taken with the camera
        if (10003 == requestCode || requestCode == 10002) {
            // Drops the trailing empty entry so new pictures go before it; the entry is added back
            // below whether or not the pick succeeded, so a cancelled pick leaves the list as it
            // was.
            uris.remove(uris.size() - 1);
            //对结果进行处理
            //多张图片
            if (10003 == requestCode) {
                if (resultCode == RESULT_OK) {
                    String[] loadImagePath = data.getStringArrayExtra("all_path");
                    Bitmap[] loadImagebitmap = new Bitmap[loadImagePath.length];
                    // Each picked path is compressed into a new file named by the current time
                    // down to the millisecond, using the pattern yyyyMMddHHmmssS.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                    for (int i = 0; i < loadImagePath.length; i++) {
                        String _fileName = sdf.format(new Date());
                        // A non-empty return from getSmallBitmap1 marks a successful compression,
                        // and only then is the new file's full path added.
                        if (!CompressPicture.getSmallBitmap1(loadImagePath[i], "/" + _fileName + ".jpg").equals("")) {
                            uris.add(CompressPicture.getSavePath() + "/" + _fileName + ".jpg");
                        }
                    }
                }
            }
            //拍照
            if (10002 == requestCode) {
                if (resultCode == RESULT_OK) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                    String fileName = sdf.format(new Date());
                    // The raw camera file is the one named in startActivityForResultCustomer; its
                    // compressed copy gets a new time-based name.
                    File f = new File(CompressPicture.getSavePath() + "/" + m_TakePhotoName);
                    if (f.exists()) {
                        if (!CompressPicture.getSmallBitmap1(CompressPicture.getSavePath() + "/" + m_TakePhotoName, "/" + fileName + ".jpg").equals("")) {
                            uris.add(CompressPicture.getSavePath() + "/" + fileName + ".jpg");
                        }
                    }
                }
            }
            uris.add("");
            // The grid is refreshed and kept expanded so that it shows the changed list.
            adapter.notifyDataChange(false);
            gridView.setExpanded(true);
        } else if (requestCode == 11000) {
            PageIds referPage = (PageIds) getIntent().getSerializableExtra("PAGE_SOURCE");
            // From PPCL the flow reports RESULT_OK; otherwise RESULT_OK from Activity_DB03 becomes
            // 600 and RESULT_CANCELED becomes 601, any other code sets no result, and this page
            // finishes in every case.
            if (referPage != null && referPage == PageIds.PPCL) {
                setResult(RESULT_OK);
                finish();
            } else {
                if (resultCode == RESULT_OK) {
                    setResult(600);
                } else if (resultCode == RESULT_CANCELED) {
                    setResult(601);
                }
                finish();
            }
        }
    }

    @Override
    public void startActivityForResultCustomer(Intent intent, int code, String takePhotoFileName) {
        m_TakePhotoName = takePhotoFileName;
        startActivityForResult(intent, code);
    }

    /**
     * Loads the saved detail: getVisitPicList gives picture paths relative to BASE_DOMAIN, and the
     * first row of getData holds the form values.
     */
    class GetClinicResultDetailTask extends BaseAsyncTask {

        public GetClinicResultDetailTask(Context context, String Url, HashMap<String, String> postData) {
            super(context, Url, postData);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                ResponseCommon r = (ResponseCommon) result;
                for (ResponseEntity responseEntity : ((ResponseCommon) result).getVisitPicList()) {
                    // Each saved picture URL is BASE_DOMAIN, a slash, then COLUMN3.
                    uris.add(HttpUrlTools.BASE_DOMAIN + "/" + responseEntity.getCOLUMN3());
                }
                // The empty entry goes last, and the adapter is built on the shared list, so later
                // changes to uris appear once the adapter is notified.
                uris.add("");
                adapter = new Adapter_CORE03(Activity_DB04.this, uris);
                adapter.notifyDataChange(true);
                gridView.setAdapter(adapter);
                gridView.setExpanded(true);
                // From the first data row: COLUMN2 is the date, COLUMN13 the name, COLUMN15 the
                // remark, COLUMN3 the category id, COLUMN5 the sub-item id, and COLUMN11 selects
                // the work place.
                txtBookDate.setText(((ResponseEntity) r.getData().get(0)).getCOLUMN2());
                lblName.setText(((ResponseEntity) r.getData().get(0)).getCOLUMN13());
                txtClinicRemark.setText(((ResponseEntity) r.getData().get(0)).getCOLUMN15());
                selectedId = ((ResponseEntity) r.getData().get(0)).getCOLUMN3();
                subSelectedId = ((ResponseEntity) r.getData().get(0)).getCOLUMN5();
                WorkPlaceSpinnerBuilder workPlaceSpinnerBuilder = new WorkPlaceSpinnerBuilder(Activity_DB04.this, spinnerWorkPlace);
                workPlaceSpinnerBuilder.buildWorkplaceSpinner(((ResponseEntity) r.getData().get(0)).getCOLUMN11());
                // initSpinners runs last, after subSelectedId is set, because its first selection
                // callback reads subSelectedId.
                initSpinners(selectedId);
            }
        }

    }

    /**
     * Uploads the edited result and its pictures on a background thread, then chooses the next
     * page from the response.
     */
    class UpdateClinicResultTask extends BaseAsyncTask {
        private Handler m_Handler;
        private WebServiceUploadFileService m_ImageUploaderWebService;
        private Context mContext;
        private String mRequestUrl;
        private HashMap<String, String> mPostData;
        private ArrayList<String> mPostFiles;

        public UpdateClinicResultTask(Context context, String requestUrl, ArrayList<String> postFiles, HashMap<String, String> postData, Handler handler) {
            super(context, requestUrl);
            this.mContext = context;
            this.mRequestUrl = requestUrl;
            // Only non-empty entries are copied, so the trailing empty entry is never sent; for
            // example [url, localPath, ""] gives [url, localPath]. The copy also leaves the task
            // unaffected by later changes to uris.
            this.mPostFiles = new ArrayList<>();
            for (int i = 0; i < postFiles.size(); i++) {
                if (!postFiles.get(i).equals("")) {
                    mPostFiles.add(postFiles.get(i));
                }

            }
            this.m_Handler = handler;
            this.mPostData = postData;
            m_ImageUploaderWebService = new WebServiceUploadFileService(mContext, mRequestUrl, m_Handler, AddVisitResultEntity.class);
            m_ImageUploaderWebService.setProgressBarStyle();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Network setup, files, form data and then the request, in that order; the result is
            // an AddVisitResultEntity or null.
            m_ImageUploaderWebService.initNetWork();
            m_ImageUploaderWebService.AddPostFile(mPostFiles);
            m_ImageUploaderWebService.AddPostData(mPostData);
            return m_ImageUploaderWebService.doRequest();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Object result) {
            // The button is enabled again when there is no result or the server did not answer
            // "OK"; on success it stays disabled because the page moves on.
            if (result == null || !"OK".equals(((AddVisitResultEntity) result).getResult())) {
                btnFinish.setEnabled(true);
            }
            if (result != null) {
                AddVisitResultEntity returnValue = (AddVisitResultEntity) result;
                if (returnValue.getResult().equals("OK")) {
                    //rename image
                    ArrayList<ResponseEntity> picImages = returnValue.getArrImgs();
                    // For each returned image, the local file named COLUMN1 in the save folder is
                    // renamed to COLUMN2.
                    for (int i = 0; i < picImages.size(); i++) {
                        File file = new File(CompressPicture.getSavePath() + "/" + picImages.get(i).getCOLUMN1());
                        File newFile = new File(CompressPicture.getSavePath() + "/" + picImages.get(i).getCOLUMN2());
                        file.renameTo(newFile);
                    }

                    // A patient code that is neither null nor "0" opens Activity_DB03 with code
                    // 11000, whose result onActivityResult handles; otherwise the flow returns
                    // through prevoisPageProcess.
                    if (returnValue.getPatientCd() != null && !returnValue.getPatientCd().equals("0")) {
                        Intent intent = new Intent(Activity_DB04.this, Activity_DB03.class);
                        intent.putExtra("CLINIC_SN", patientInfo.getClinicSn());
                        intent.putExtra("PATIENT_CODE", returnValue.getPatientCd());
                        if (referPage != null) {
                            intent.putExtra("PAGE_SOURCE", referPage);
                        }
                        startActivityForResult(intent, 11000);
                    } else {
                        PatientEntity patientEntity = null;
                        // The stored book detail is parsed and given this visit's serial only when
                        // the preference does not hold "FAILED"; otherwise null is passed on.
                        if (!preferenceManage.getSharedContent("SHARED_BOOK_DETAIL").equals("FAILED")) {
                            patientEntity = gson.fromJson(preferenceManage.getSharedContent("SHARED_BOOK_DETAIL"), PatientEntity.class);
                            patientEntity.setClinicSn(patientInfo.getClinicSn());
                        }
                        prevoisPageProcess(patientEntity);
                    }
                }
            }
        }
    }

    /**
     * PPCL gets RESULT_OK and PBAC gets 601, and both finish this page; for any other caller the
     * saved return page starts Activity_DD03 or Activity_DC04 without finishing this one, and an
     * unmatched value starts nothing.
     */
    private void prevoisPageProcess(PatientEntity patientEntity) {
        if (referPage != null && referPage == PageIds.PPCL) {
            setResult(RESULT_OK);
            finish();
        } else if (referPage == PageIds.PBAC) {
            setResult(601);
            finish();
        } else {
            if (preferenceManage.getReturnPage().equals("PATIENT_DETAIL_INFO_PAGE")) {
                Intent intent = new Intent(this, Activity_DD03.class);
                startActivity(intent);
            } else if (preferenceManage.getReturnPage().equals("VISIT_DETAIL_INFO_PAGE")) {
                Intent intent = new Intent(this, Activity_DC04.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches a picture list through WebServiceHelper with the params given to execute, then
     * rebuilds the grid.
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
            super.onPostExecute(result);
            if (result != null) {
                // Removes the first entry, then appends the server URLs and a new empty entry.
                uris.remove(0);
                ArrayList<ResponseEntity> responseEntities = (ArrayList<ResponseEntity>) ((Hashtable) result).get("data");
                for (ResponseEntity responseEntity : responseEntities) {
                    uris.add(HttpUrlTools.BASE_DOMAIN + "/" + responseEntity.getCOLUMN3());
                }
                uris.add("");
                adapter = new Adapter_CORE03(Activity_DB04.this, uris);
                adapter.notifyDataChange(true);
                gridView.setAdapter(adapter);
                gridView.setExpanded(true);
            }
        }
    }

}
