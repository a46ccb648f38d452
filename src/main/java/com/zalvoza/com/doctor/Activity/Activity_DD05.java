/*
 * Shows the blacklisted patients in a swipe list, searchable by the text typed in
 * txtPatientPhoneOrName, and lets a swipe action restore one. getDataFromServer posts the search,
 * and webServiceCallBack fills the list from a PatientMainResponseEntity reply. The swipe action
 * posts UPDATE_BLACK_LIST_STATUS for the row's patient and removes the row locally without
 * waiting. When that reply comes back as any other type, the callback broadcasts refreshes for the
 * patient page, a list-change receiver and visit warnings.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_DD05;
import com.zalvoza.com.doctor.models.PatientMainResponseEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class Activity_DD05 extends BaseActivity implements WebServiceInterface {

    /**
     * This is set before each request to record the last operation sent.
     * Being static, it is shared by every instance of this page.
     */
    public static WebServiceOperationType operationType;
    /**
     * Copy of the last reply's data list, which swipe removals edit. It stays null until a reply
     * with non-null data arrives.
     */
    private ArrayList<ResponseEntity> returnDataList;
    private SwipeMenuListView patientListView;
    private Adapter_DD05 adapter;
    private EditText txtPatientPhoneOrName;
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // This records the operation before execute; the callback tells replies apart by
            // their type.
            operationType = WebServiceOperationType.RemoveOutFromWebService;
            CommonAsyncTask updateBlackListPatientStatusTask = new CommonAsyncTask(Activity_DD05.this, HttpUrlTools.UPDATE_BLACK_LIST_STATUS);
            updateBlackListPatientStatusTask.setIsShowProgressBar(false);
            // position indexes returnDataList. This matches the list on screen because the adapter
            // is built from the same data on load and rebuilt from returnDataList after each
            // removal.
            updateBlackListPatientStatusTask.addPostData("patientId", returnDataList.get(position).getCOLUMN1());
            updateBlackListPatientStatusTask.execute();
            // The row is removed right after execute, before any reply. For example, restoring the
            // only row leaves 0 entries, which shows lblNoResult.
            returnDataList.remove(position);
            if (returnDataList.size() < 1) {
                Activity_DD05.this.findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
            } else {
                Activity_DD05.this.findViewById(R.id.lblNoResult).setVisibility(View.GONE);
            }
            adapter = new Adapter_DD05(Activity_DD05.this, returnDataList);
            patientListView.setAdapter(adapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_black_list_patient, R.layout.activity_dd05, Boolean.valueOf(true));
        txtPatientPhoneOrName = (EditText) findViewById(R.id.txtPatientPhoneName);
        patientListView = (SwipeMenuListView) findViewById(R.id.patient_listview);

        patientListView.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this, "恢复", R.color.red));
        patientListView.setOnMenuItemClickListener(onMenuItemClickListener);

        txtPatientPhoneOrName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // A search runs only for a key event with code 66, and a null event does nothing.
                // Returning false lets the default editor handling run as well.
                if ((keyEvent != null) && (keyEvent.getKeyCode() == 66)) {
                    Activity_DD05.this.getDataFromServer();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return false;
            }
        });
        // The first load uses the field's current text. Searches send that text untrimmed.
        getDataFromServer();
    }

    private void getDataFromServer() {
        operationType = WebServiceOperationType.GetDataFromServer;
        CommonAsyncTask getBlackListTask = new CommonAsyncTask(this, HttpUrlTools.GET_BLACK_LIST_PATIENT, PatientMainResponseEntity.class);
        getBlackListTask.addPostData("searchPatientName", txtPatientPhoneOrName.getText().toString());
        getBlackListTask.execute();
    }

    @Override
    public void webServiceCallBack(Object o) {
        // A restore request is built without a response class, so its reply is sorted here by type
        // alone. Every value that isn't a PatientMainResponseEntity, null included, triggers the
        // three broadcasts.
        if (!(o instanceof PatientMainResponseEntity)) {
            sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER"));
            sendBroadcast(new Intent("com.zalvoza.doctor.CHANGE_LIST"));
            sendBroadcast(new Intent("com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN"));
        } else {

            PatientMainResponseEntity entity = (PatientMainResponseEntity) o;
            if (entity != null) {

                if (o != null && entity.getData() != null) {
                    // The reply list is cloned so that removals edit returnDataList and not the
                    // list the first adapter was built on. The clone is shallow, so both lists
                    // share the same entries.
                    returnDataList = (ArrayList<ResponseEntity>) entity.getData().clone();
                    adapter = new Adapter_DD05(this, entity.getData());
                    patientListView.setAdapter(adapter);
                    adapter.notifyDataSetInvalidated();
                }

                //  返回数据为0，显示“没有搜寻到数据”
                if (entity.getData() == null || entity.getData().size() < 1) {
                    findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lblNoResult).setVisibility(View.GONE);

                }
            }
        }
    }

    /**
     * Values written into the static operationType before each request.
     */
    public enum WebServiceOperationType {
        RemoveOutFromWebService,
        GetDataFromServer;
    }
}
