/*
 * Lists the doctor's workplaces so visit hours can be set for each. On create and on reload it
 * runs setTimeTask against WORK_PLACE_GET with the session token. A loading dialog shows while
 * WebServiceHelper does the request off the UI thread. The result's "data" list fills an
 * Adapter_DF07; otherwise the no-result label shows instead. Tapping a row opens Activity_DF1301
 * with that row's COLUMN1.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_DF07;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

public class Activity_DF1300 extends BaseActivity {

    /**
     * Loading dialog, created in PromptWindow from onPreExecute and dismissed in onPostExecute;
     * each task run replaces it.
     */
    private Dialog dialog;
    private ListView listview;
    private Adapter_DF07 adapter;
    private int i = 0;
    private ArrayList<ResponseEntity> returnMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before BaseActivity.onCreate, whose overload here takes no
        // layout id.
        setContentView(R.layout.activity_df1300);
        super.onCreate(savedInstanceState, R.string.title_worktime, true);
        listview = (ListView) findViewById(R.id.settimelist);

        // The params reach WebServiceHelper.doRequest as the URL, the request map (none here) and
        // the token.
        new setTimeTask().execute(HttpUrlTools.WORK_PLACE_GET, null, getTokenId());
    }

    public void btnReload_onClick(View view){
        new setTimeTask().execute(HttpUrlTools.WORK_PLACE_GET, null, getTokenId());
    }

    public void PromptWindow() {
        dialog = Utility.loadingDialog(this);
        dialog.show();
    }

    public class setTimeTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromptWindow();
        }

        @Override
        protected Object doInBackground(Object... params) {
            WebServiceHelper wsh = new WebServiceHelper();
            return wsh.doRequest(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            super.onPostExecute(result);
            Hashtable<String, Object> returnValue = (Hashtable<String, Object>) result;
            // A null result or an empty data list shows the no-result label and hides the list.
            if (returnValue == null || ((ArrayList<ResponseEntity>) returnValue.get("data")).size() < 1) {
                findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            } else {
                findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                returnMap = (ArrayList<ResponseEntity>) returnValue.get("data");
                adapter = new Adapter_DF07(Activity_DF1300.this, returnMap);
                listview.setAdapter(adapter);

                // The listener reads returnMap at click time, so it always follows the list from
                // the latest load.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(Activity_DF1300.this, Activity_DF1301.class);
                        intent.putExtra("COLUMN1", returnMap.get(position).getCOLUMN1());
                        startActivity(intent);
                    }
                });
            }
        }
    }

}
