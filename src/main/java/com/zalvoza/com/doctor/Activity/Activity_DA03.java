/*
 * Shows the user's patient list from the server with a name or phone search box and a letter slide
 * bar for jumping through the list. The PAGE_SOURCE extra picks the title, whether the new-patient
 * button is shown, and which screen that button opens. Server results arrive through
 * GetMyPatientTask.onPostExecute or webServiceCallBack, and both feed processData. processData
 * fills lv_dataSource, m_ExistCharacter and the adapter, which the search and the slide bar rely
 * on. m_ExistCharacter is shared state: the search rebuilds it, and the slide bar passes a
 * letter's index in it as the list position.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DA03;
import com.zalvoza.com.doctor.custom.SlideBar;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;

/**
 * The class implements WebServiceInterface so that results delivered through webServiceCallBack
 * take the same processData path as the task's own callback.
 */
public class Activity_DA03 extends BaseActivity implements WebServiceInterface {

    private ListView myPatientListView;
    private ProgressDialog dialog;
    private ArrayList<PatientEntity> lv_dataSource;
    private Adapter_DA03 patientAdapter;
    private EditText txtName;
    private InputMethodManager imm;
    private String orgBookingDate;
    private int i = 0;
    private SlideBar m_SlideBar;
    private TextView float_letter;
    /**
     * This is true only when PAGE_SOURCE is PVAV. It makes the button open Activity_DC07 instead
     * of Activity_DA04, and it is passed to the adapter.
     */
    private Boolean isFromVisitWarnMain = false;
    /**
     * Holds the distinct first pinyin letters of the patients shown, in the order they first
     * appear.
     */
    private ArrayList<String> m_ExistCharacter = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int titleId;


        // If the extra is missing, pageSource is null. The default title da0301 is then used and
        // neither branch below runs.
        PageIds pageSource = (PageIds) this.getIntent().getSerializableExtra("PAGE_SOURCE");

        titleId = R.string.title_da0301;

        if (pageSource == PageIds.PVAV) {
            isFromVisitWarnMain = true;
            titleId = R.string.title_da0302;
        } else if (pageSource == PageIds.PC2O) {
            titleId = R.string.title_da0303;
        }


        // super.onCreate runs only after titleId is chosen, because the title is passed into it.
        super.onCreate(savedInstanceState, titleId, R.layout.activity_da03, true);


        if (pageSource == PageIds.PC2O) {
            findViewById(R.id.btnNewPatient).setVisibility(View.GONE);
        }

        myPatientListView = (ListView) findViewById(R.id.lvMyNewPatient);
        txtName = (EditText) findViewById(R.id.txtPatientName);
        txtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override

            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only events carrying the Enter key code run a search, once the list has loaded.
                // An editor action with a null event is ignored. Returning false leaves default
                // handling in place.
                if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER
                        || lv_dataSource == null || patientAdapter == null) {
                    return false;
                } else {
                    // The list is cleared so that after a search it holds only the letters of the
                    // patients now shown.
                    m_ExistCharacter.clear();
                    imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);

                    String name = txtName.getText().toString().trim();
                    ArrayList<PatientEntity> findResult = new ArrayList<>();

                    // An empty query restores the full list and rebuilds the letters from every
                    // patient. The no-result label appears only when no patients were loaded.
                    if (name.equals("")) {
                        if (lv_dataSource.size() < 1) {
                            findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                        } else {
                            for (int j = 0; j < lv_dataSource.size(); j++) {
                                if (!m_ExistCharacter.contains(Utility.getFirstPinYin(lv_dataSource.get(j).getPatientName()))) {
                                    m_ExistCharacter.add(Utility.getFirstPinYin(lv_dataSource.get(j).getPatientName()));
                                }

                            }
                            findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                        }

                        patientAdapter.updateReceiptList(lv_dataSource, m_ExistCharacter);

                    } else {
                        findResult = Utility.sortArrayListByFirstCharacter(findResult, "getPatientName");
                        // Matching is a case-sensitive substring test on the name or the phone.
                        // For example, the query "138" finds a patient whose phone contains "138"
                        // even if the name does not. A null phone is skipped.
                        for (int j = 0; j < lv_dataSource.size(); j++) {

                            String phone = lv_dataSource.get(j).getPatientPhone();
                            if (!name.equals("") && (lv_dataSource.get(j).getPatientName().contains(name) || (phone != null && phone.contains(name)))) {
                                findResult.add(lv_dataSource.get(j));


                                if (!m_ExistCharacter.contains(Utility.getFirstPinYin(lv_dataSource.get(j).getPatientName()))) {
                                    m_ExistCharacter.add(Utility.getFirstPinYin(lv_dataSource.get(j).getPatientName()));
                                }
                            }

                        }
                        if (findResult.size() < 1) {
                            findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                        }
                        patientAdapter.updateReceiptList(findResult, m_ExistCharacter);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        // imm is set after the listener is registered. The listener only uses it on key events,
        // which arrive after onCreate has finished.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        orgBookingDate = this.getIntent().getStringExtra("ORG_BOOK_DATA");



        // The slide bar listener is set up before the data loads. Until processData fills
        // m_ExistCharacter, every letter lookup finds nothing.
        initSliderBar();
        getDataFromServer();
    }

    private void initSliderBar() {
        m_SlideBar = (SlideBar) findViewById(R.id.slideBar);
        float_letter = (TextView) findViewById(R.id.float_letter);

        m_SlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(boolean isTouched,
                                            String s) {
                float_letter.setText(s);
                if (isTouched) {
                    float_letter.setVisibility(View.VISIBLE);
                } else {
                    // 延时100ms隐藏字母提示
                    float_letter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float_letter.setVisibility(View.GONE);
                        }
                    }, 100);
                }

                // indexOf returns -1 for a letter that no shown patient starts with, and that
                // value is passed on to setSelection unchanged.
                int position = m_ExistCharacter.indexOf(s);

                myPatientListView.setSelection(position);
            }
        });

    }

    /**
     * Two request codes let onActivityResult tell the two target screens apart: 22000 for
     * Activity_DC07 and 12000 for Activity_DA04.
     */
    public void btnNotMyPatient_onClick(View view) {

        if (isFromVisitWarnMain) {
            Intent gotoNewPatient = new Intent(this, Activity_DC07.class);

            startActivityForResult(gotoNewPatient, 22000);

        } else {
            Intent gotoNewPatient = new Intent(this, Activity_DA04.class);
            gotoNewPatient.putExtra("ORG_BOOK_DATA", orgBookingDate);
            gotoNewPatient.putExtra("PAGE_TARGET", "ADD");

            // The AM/PM flag is forwarded unchanged from this screen's own intent to
            // Activity_DA04.
            String ampmStr = this.getIntent().getStringExtra("PAGE_AM_PM_FLAG");

            gotoNewPatient.putExtra("PAGE_AM_PM_FLAG", ampmStr);
            startActivityForResult(gotoNewPatient, 12000);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After Activity_DA04 succeeds, a broadcast asks the booking list to refresh and this
        // screen closes. Any other result leaves it open.
        if (requestCode == 12000) {
            if (resultCode == RESULT_OK) {
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE"));
                finish();
            }
        } else if (requestCode == 22000) {
            // The list is reloaded whatever the result, so a newly added patient appears if the
            // user stays. On RESULT_OK (602 from Activity_DC06) the result is also passed back to
            // this screen's caller.
            getDataFromServer();
            if (resultCode == RESULT_OK || resultCode == 602) {
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER"));
                setResult(RESULT_OK);
                finish();
            }

        }


    }

    /**
     * The request asks for queryMode 1 and only page 1 of the list. Each call starts a new task,
     * and its result rebuilds the adapter in processData.
     */
    private void getDataFromServer() {

        GetMyPatientTask getMyPatientTask = new GetMyPatientTask(this, HttpUrlTools.BOOK_GET_MY_PATIENT);
        getMyPatientTask.addPostData("sqlNode", "doc_queryMyPatientList");
        getMyPatientTask.addPostData("queryMode", "1");
        getMyPatientTask.addPostData("requestPage", "1");
        getMyPatientTask.setIsLoadDataFromLocal(true);
        getMyPatientTask.execute();
    }

    @Override
    public void webServiceCallBack(Object o) {
        processData(o);
    }

    private void processData(Object o) {
        // A null result leaves the list and the labels as they were.
        if (o != null) {   //请求有数据返回
            ResponseCommon r = (ResponseCommon) o;
            ArrayList<ResponseEntity> myPatientList = r.getData();
            if (myPatientList.size() < 1) {
                findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
            } else {

                findViewById(R.id.lblNoResult).setVisibility(View.GONE);
            }


            ArrayList<PatientEntity> patientEntities = new ArrayList<>();

            // Sorting by COLUMN5, the name, happens before mapping, so m_ExistCharacter collects
            // its letters in sorted order. COLUMN1 maps to the id, COLUMN4 to the phone and
            // COLUMN2 to the code. Every entity also carries orgBookingDate.
            for (ResponseEntity entity : Utility.sortArrayListByFirstCharacter(myPatientList, "getCOLUMN5")) {
                PatientEntity p = new PatientEntity();
                p.setPatientId(entity.getCOLUMN1());
                p.setPatientName(entity.getCOLUMN5());
                p.setPatientPhone(entity.getCOLUMN4());
                p.setPatientCode(entity.getCOLUMN2());
                p.setOrg_bookData(orgBookingDate);
                patientEntities.add(p);
                if (!m_ExistCharacter.contains(Utility.getFirstPinYin(entity.getCOLUMN5()))) {
                    m_ExistCharacter.add(Utility.getFirstPinYin(entity.getCOLUMN5()));
                }
            }
            // lv_dataSource is the full copy that searches run against. The clone is shallow, so
            // both lists share the same PatientEntity objects.
            lv_dataSource = (ArrayList<PatientEntity>) patientEntities.clone();
            // A new adapter is created on every load, so a reload replaces the list shown rather
            // than adding to it.
            patientAdapter = new Adapter_DA03(this, patientEntities, isFromVisitWarnMain, m_ExistCharacter);
            myPatientListView.setAdapter(patientAdapter);


        }
    }

    /**
     * The class is inner so that its result goes straight to the enclosing activity's processData.
     */
    public class GetMyPatientTask extends BaseAsyncTask {
        public GetMyPatientTask(Context context, String requestUrl) {
            super(context, requestUrl);
        }

        @Override
        protected void onPostExecute(Object o) {
            processData(o);
        }
    }
}
