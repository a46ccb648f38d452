/*
 * Searches patients by the text typed in one box, posts the query to the server and lists the
 * matches, then opens a follow-up screen for the tapped patient. Control runs from onCreate
 * through initPage to getDataFromServer, which runs either once with a name passed in by the
 * caller or on each Enter key press. The reply comes back in webServiceCallBack, which fills the
 * list and sets the click handler. The mode in detailType is fixed in onCreate and decides where a
 * tapped row goes: to the detail screen, or to the booking screen with the patient's data.
 */
package com.zalvoza.com.doctor.Activity;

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

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DD02;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

/**
 * 搜索病人，通过电话或姓名查询
 */
public class Activity_DD02 extends BaseActivity implements WebServiceInterface {
    private EditText txtPatientPhoneName;
    private ListView listView_patientList;
    private TextView lblNoResultAlert;

    /**
     * Set once in onCreate and read only by the list's click handler.
     */
    private DetailType detailType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_search_patient, R.layout.activity_dd02, true);
        // Only the presence of this extra is tested, never its value: any non-null extra gives
        // bookList, and none gives docDetail.
        detailType = getIntent().getSerializableExtra("TRANSFER_DATA_KEY") == null ? DetailType.docDetail : DetailType.bookList;

        // Must run before the prefill below, because it assigns txtPatientPhoneName; setText on
        // the still-null field would throw.
        initPage();
        // DD01's own search box hands on the text typed there.
        String patientName = getIntent().getStringExtra("PATIENT_NAME");
        if (patientName != null) {
            txtPatientPhoneName.setText(patientName);
            getDataFromServer(patientName);
        }
    }

    private void initPage() {
        txtPatientPhoneName = (EditText) findViewById(R.id.txtPatientPhoneName);
        txtPatientPhoneName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search starts only when a KeyEvent with the Enter key code arrives; editor
                // actions that come with a null event do nothing here.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    getDataFromServer(txtPatientPhoneName.getText().toString());
                    InputMethodManager manager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(v.getWindowToken(),
                            0);
                }
                // Returning false leaves the event unconsumed, so the system's default editor
                // handling still runs.
                return false;
            }
        });
        listView_patientList = (ListView) findViewById(R.id.patient_listview);
        lblNoResultAlert = (TextView) findViewById(R.id.lblNoResult);
    }

    /**
     * Each call builds and runs a new task with this activity as the callback target, so results
     * arrive in webServiceCallBack. The tab and selectType values are fixed.
     */
    private void getDataFromServer(String patientName) {
        CommonAsyncTask getSearchResultTask = new CommonAsyncTask(this, HttpUrlTools.PATIENT_GET_PATIENT_LIST_MEMBER);
        getSearchResultTask.addPostData("searchPatientName", patientName);
        getSearchResultTask.addPostData("tab", "1");
        getSearchResultTask.addPostData("selectType", "0");
        getSearchResultTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here. Request 1000 comes from the booking screen and
        // closes this screen as well; request 40000 from the detail screen matches no case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    finish();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void webServiceCallBack(Object response) {
        // A null response leaves the current list and label unchanged.
        if (response != null) {
            final ResponseCommon entity = (ResponseCommon) response;
            // One or more rows show the list. Null or empty data shows the no-result label and
            // hides any list left from an earlier search.
            if (entity.getData() != null && entity.getData().size() >= 1) {
                lblNoResultAlert.setVisibility(View.GONE);
                listView_patientList.setVisibility(View.VISIBLE);
                Adapter_DD02 adapter = new Adapter_DD02(this, entity.getData());
                listView_patientList.setAdapter(adapter);
                adapter.notifyDataSetInvalidated();

                // The listener captures this response's entity, so a click position indexes the
                // rows that the list is currently showing.
                listView_patientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (detailType == DetailType.docDetail) {
                            Intent intent = new Intent(Activity_DD02.this, Activity_DD03.class);
                            // The whole row is passed on as a JSON string.
                            intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(entity.getData().get(position)));
                            startActivityForResult(intent, 40000);
                        } else if (detailType == DetailType.bookList) {
                            // Rows are cast to ResponseEntity, and the columns are copied by fixed
                            // position: COLUMN1 is the id, COLUMN12 the name, COLUMN4 the phone
                            // and COLUMN11 the remark.
                            ResponseEntity item = (ResponseEntity) entity.getData().get(position);
                            PatientEntity transmitData = new PatientEntity();
                            transmitData.setPatientId(item.getCOLUMN1());
                            transmitData.setPatientName(item.getCOLUMN12());
                            transmitData.setPatientPhone(item.getCOLUMN4());
                            transmitData.setPatientRemark(item.getCOLUMN11());

                            Intent goToBookRecordIntent = new Intent(Activity_DD02.this, Activity_DD12.class);
                            goToBookRecordIntent.putExtra("MY_PATIENT_TRANSFER", transmitData);
                            goToBookRecordIntent.putExtra("FROM_TYPE", detailType);
                            // Request code 1000 is the one onActivityResult finishes on, so a
                            // successful booking returns past this search screen.
                            startActivityForResult(goToBookRecordIntent, 1000);
                        }
                    }
                });
            } else {
                lblNoResultAlert.setVisibility(View.VISIBLE);
                listView_patientList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * docDetail：点击列表项打开病人详细页面
     * bookList：点击列表项将所选病人传给 Activity_DD12
     */
    public enum DetailType {
        docDetail,
        bookList
    }
}
