/*
 * Searches recommending doctors by name and lets the user pick one. Pressing Enter in the name
 * field fetches GET_RECOMMEND_LIST and fills Adapter_DR14. Tapping a row opens Activity_DR15 for a
 * result, passing the chosen ResponseEntity and all incoming extras. An OK from there closes this
 * screen with OK too, so the choice propagates back through Activity_DR12.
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

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DR14;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

/**
 * 医生推荐
 */

public class Activity_DR14 extends BaseActivity {
    /**
     * Backs lv_doctor. Its data is replaced on each non-null search reply, and row clicks read
     * entries back from it through getItem.
     */
    private Adapter_DR14<ResponseEntity> adapter_dr14;
    private EditText txtDoctorName;
    private ListView lv_doctor;

    /**
     * The tapped row's ResponseEntity goes into TRANSFER_RECOMMEND_DOC_INFO next to the forwarded
     * extras; request code 65300 is not checked on return.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent itt = new Intent(Activity_DR14.this, Activity_DR15.class);

            itt.putExtras(getIntent().getExtras());
            itt.putExtra("TRANSFER_RECOMMEND_DOC_INFO",(ResponseEntity)parent.getAdapter().getItem(position));

            startActivityForResult(itt, 65300);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dr12, R.layout.activity_dr14, true);
        txtDoctorName = (EditText) findViewById(R.id.txtDocName);
        lv_doctor = (ListView) findViewById(R.id.lvDoctor);
        adapter_dr14 = new Adapter_DR14<ResponseEntity>(this);
        lv_doctor.setAdapter(adapter_dr14);
        lv_doctor.setOnItemClickListener(onItemClickListener);

        txtDoctorName.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only Enter key events start a search; editor actions that arrive with a null
                // event are ignored.
                if(event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)
                {
                    // Empty input shows toast msg126 and skips the request; text of only spaces
                    // does not equal the empty string here, so it is searched.
                    if(txtDoctorName.getText().toString().equals(""))
                    {
                        Utility.customerToast(R.string.msg126);
                    }
                    else
                    {
                        getDataFromServer();
                        //收起键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    }
                }
                // Returning false leaves the action unconsumed, so the EditText's default handling
                // still runs.
                return false;
            }
        });

    }

    /**
     * Sends the field's current text as searchDoctorName; the list is not cleared before the reply
     * arrives.
     */
    private void getDataFromServer(){
        RequestParams params = new RequestParams();
        params.add("searchDoctorName", txtDoctorName.getText().toString());
        BatonRestClient.get(this, HttpUrlTools.GET_RECOMMEND_LIST, params, new TAsyncResponse<ResponseCommon>() {
            @Override
            public void processData(ResponseCommon data) {
                if (data != null){
                    adapter_dr14.setDataSource(data.getData());
                }
                // lblNoResult shows for a null response or an empty list. On a null response the
                // adapter keeps the previous results, so old rows can remain under the no-result
                // label.
                if(data == null || data.getData().size()<1)
                {
                    findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                }
            }
        }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
