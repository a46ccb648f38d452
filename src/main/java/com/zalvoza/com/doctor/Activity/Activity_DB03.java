/*
 * Loads a list of follow-up templates from the server into a spinner, copies the chosen template's
 * text into an editable box, and posts the edited text with the clinic serial and patient code.
 * onCreate reads the intent extra, binds the views, then starts GetFeedbackTask, whose result
 * fills the spinner. The submit click disables its button and runs SetFeedbackTask. An "OK" reply
 * returns RESULT_OK and navigates back; any other reply re-enables the button. The back button and
 * the back key both go through a confirmation dialog before leaving.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class Activity_DB03 extends BaseActivity {

    private EditText txtFeedbackContent;
    private Spinner spinner_feedBack;

    /**
     * Taken from the CLINIC_SN extra; sent as visitSn on submit and copied into patientEntity when
     * that is built.
     */
    private String clinicSn;
    /**
     * Keeps the button that was disabled on submit, so a failed request can enable it again.
     */
    private View submitView;

    /**
     * Filled only when the caller is PBAC and shared preferences hold a book detail; otherwise it
     * stays null.
     */
    private PatientEntity patientEntity;
    private PageIds pageSource;
    private SharedPreferenceManage manage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_db03, R.layout.activity_db03, true);
        initPage();
    }

    /**
     * page initialization
     */
    private void initPage(){
        // Order matters: clinicSn must be read before setPageControl copies it, and the views must
        // be bound before setPageControl attaches the listener and the task fills the spinner.
        getPageTransferData();
        getPageControl();
        setPageControl();
    }

    private void getPageControl(){
        spinner_feedBack = (Spinner) findViewById(R.id.spinner_feedback);
        txtFeedbackContent = (EditText) findViewById(R.id.txtFeedbackContent);
    }

    private void getPageTransferData(){
        clinicSn = getIntent().getStringExtra("CLINIC_SN");
    }

    private void setPageControl(){

        GetFeedbackTask feedbackTask = new GetFeedbackTask();
        HashMap<String, String> feedbackTaskData = new HashMap<>();
        feedbackTaskData.put("requestPage","1");
        feedbackTaskData.put("sqlNode","doc_queryVisitReturnList");
        // The three arguments become the params array handed to WebServiceHelper.doRequest: the
        // URL, the request map for page 1, and the token.
        feedbackTask.execute(HttpUrlTools.GET_VISIT_RETURN_LIST, feedbackTaskData, getTokenId());

        manage = new SharedPreferenceManage(Activity_DB03.this);
        String sharedContent = manage.getSharedContent("SHARED_BOOK_DETAIL");
        // The stored JSON is parsed only for a PBAC caller and only when the stored value is not
        // the "FAILED" marker.
        if (referPage == PageIds.PBAC && !sharedContent.equals("FAILED")){
            patientEntity = gson.fromJson(manage.getSharedContent("SHARED_BOOK_DETAIL"), PatientEntity.class);
            patientEntity.setClinicSn(clinicSn);
        }

        spinner_feedBack.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder row with empty text, so its view shows a grey hint
                // instead.
                if(position == 0){
                    ((TextView) view.findViewById(android.R.id.text1)).setHint("请选择回访内容");
                    ((TextView) view.findViewById(android.R.id.text1)).setHintTextColor(getResources().getColor(R.color.color_hint));
                }
                SpinnerSourceEntity sourceEntity = (SpinnerSourceEntity) parent.getSelectedItem();
                // Every selection, the placeholder included, replaces the box's contents with that
                // row's value2 (COLUMN3), so any text the user typed is lost when the selection
                // changes.
                txtFeedbackContent.setText(sourceEntity.getValue2());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setFeedbackContent_onClick(View view){
        // Proceeds only when pageCheck accepts the text field; otherwise nothing is sent and the
        // button stays enabled.
        if (pageCheck(txtFeedbackContent, R.string.msg016)){
            // Disabled so that a second tap cannot send a duplicate request while this one is
            // running.
            view.setEnabled(false);
            submitView = view;

            HashMap<String, String> postData = new HashMap<>();
            postData.put("visitReturn", txtFeedbackContent.getText().toString());
            postData.put("visitSn", clinicSn);
            postData.put("patientCd", getIntent().getStringExtra("PATIENT_CODE"));

            SetFeedbackTask setFeedbackTask = new SetFeedbackTask(Activity_DB03.this, HttpUrlTools.UPDATE_FEEDBACK, postData);
            setFeedbackTask.execute();
        }
    }

    /**
     * The request itself is run by BaseAsyncTask with the URL and post map given here; only the
     * result handling is defined below.
     */
    class SetFeedbackTask extends BaseAsyncTask{
        public SetFeedbackTask(Context context, String requestUrl, HashMap postData){
            super(context, requestUrl, postData);
        }
        @Override
        protected void onPostExecute(Object o) {
            if (o != null){
                ResponseCommon r = (ResponseCommon) o;
                // Only the result "OK" counts as success; a null response or any other result
                // leaves the page open.
                if (r.getResult().equals("OK")){
                    setResult(RESULT_OK);
                    processBackPage();
                    return;
                }
            }
            if (submitView != null) {
                submitView.setEnabled(true);
            }
        }
    }

    /**
     * Runs the request on a background thread and builds the spinner rows on the UI thread.
     */
    class GetFeedbackTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            WebServiceHelper getWorkplace = new WebServiceHelper();
            Object result = getWorkplace.doRequest(params);
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Expects the result to be a Hashtable whose "data" entry is the row list; COLUMN1
            // becomes the item value, COLUMN2 its text and COLUMN3 the template text.
            ArrayList<ResponseEntity> workplaces = (ArrayList<ResponseEntity>)((Hashtable)o).get("data");
            List<SpinnerSourceEntity> adpterItems = new ArrayList<>();
            if (workplaces != null && workplaces.size() > 0) {
                for (int i = 0; i < workplaces.size(); i++) {
                    SpinnerSourceEntity item = new SpinnerSourceEntity();
                    // the first entry acts as the empty placeholder item
                    if (i == 0) {
                        item.setText("");
                        item.setValue(workplaces.get(i).getCOLUMN1());
                        item.setValue2(workplaces.get(i).getCOLUMN3());
                    } else {
                        // For example, three rows give items with texts "", row 1's COLUMN2 and
                        // row 2's COLUMN2, each carrying its own COLUMN3 template.
                        item.setText(workplaces.get(i).getCOLUMN2());
                        item.setValue(workplaces.get(i).getCOLUMN1());
                        item.setValue2(workplaces.get(i).getCOLUMN3());
                    }
                    adpterItems.add(item);
                }
            }

            ArrayAdapter<SpinnerSourceEntity> workPlaceAdapter = new ArrayAdapter<>(Activity_DB03.this, android.R.layout.simple_spinner_item, adpterItems);
            workPlaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // An empty or missing data list still sets an adapter, leaving the spinner with no
            // items.
            ArrayAdapter<SpinnerSourceEntity> adapter = new ArrayAdapter<SpinnerSourceEntity>(Activity_DB03.this, android.R.layout.simple_spinner_dropdown_item, adpterItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_feedBack.setAdapter(adapter);
        }
    }

    /**
     * back button
     */
    @Override
    public void pageBack_onClick(View view) {
        // The result is set to canceled before the dialog appears, so it stays canceled even if
        // the user dismisses the dialog.
        setResult(RESULT_CANCELED);
        prevoisPageProcess();
    }

    private void prevoisPageProcess() {
        // Confirming leaves the page; the cancel button has no listener, so it only closes the
        // dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.msg013))
                .setPositiveButton(getResources().getString(R.string.btn_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // When no return page is recorded ("FAILED"), the activity simply
                                // finishes; otherwise processBackPage chooses where to go.
                                if (preferenceManage.getReturnPage().equals("FAILED")) {
                                    finish();
                                } else {
                                    setResult(RESULT_CANCELED);
                                    processBackPage();
                                }
                            }

                        }).setNegativeButton(getResources().getString(R.string.btn_cancel), null)
                .show();
    }
    /**
     * Back to before the page process
     */
    private void processBackPage(){
        // PPCL and PBAC callers just finish back to their caller. The other branches open the
        // recorded detail page without finishing this one. If nothing matches, the user stays on
        // this page.
        if(referPage != null && referPage == PageIds.PPCL) { // patient select
            finish();
        }else if(referPage == PageIds.PBAC){
            finish();
        }
        else if(preferenceManage.getReturnPage().equals("PATIENT_DETAIL_INFO_PAGE")){ // patient detail page
            Intent intent = new Intent(Activity_DB03.this, Activity_DD03.class);
            startActivity(intent);
        }else if(preferenceManage.getReturnPage().equals("VISIT_DETAIL_INFO_PAGE")){ // visit detail page
            Intent intent = new Intent(Activity_DB03.this, Activity_DC04.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final PackageManager pm = getPackageManager();
        pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME), 0);
        // Returning true consumes the back key, so the default finish is skipped and the
        // confirmation dialog decides. The result stays canceled unless it was set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            prevoisPageProcess();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
