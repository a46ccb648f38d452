/*
 * Fetches a list from GET_APPROVEFORME_FOR_OTHER_LIST once, when the screen is created, and shows
 * it through Adapter_DF19. If the response is null or the list is null or empty, it hides the list
 * and shows lblNoResult.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DF19;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Activity_DF19 extends BaseActivity {

    private ListView listView;
    private View lblNoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.txt_df_13_02, R.layout.activity_df19, true);
        listView = (ListView) findViewById(R.id.listView);
        lblNoResult = findViewById(R.id.lblNoResult);
        // The task needs listView and lblNoResult, so it starts only after both are found.
        new GetMyInFormationTask(this).execute();
    }

    public class GetMyInFormationTask extends BaseAsyncTask {

        public GetMyInFormationTask(Context context){
            super(context, HttpUrlTools.GET_APPROVEFORME_FOR_OTHER_LIST, ResponseCommon.class);
        }
        @Override
        protected void onPostExecute(Object result) {
            // A non-empty list gets a new adapter and becomes visible with the label hidden, then
            // the method returns early.
            if (result != null) {
                ResponseCommon responseCommon = (ResponseCommon) result;
                ArrayList<ResponseEntity> dataList = responseCommon.getData();
                if (dataList != null && !dataList.isEmpty()) {
                    Adapter_DF19 adapter = new Adapter_DF19(Activity_DF19.this, dataList);
                    listView.setAdapter(adapter);
                    if (listView.getVisibility() != View.VISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                        lblNoResult.setVisibility(View.GONE);
                    }

                    return;
                }
            }
            // Reached on a null result, a null list or an empty list. The visibility check skips
            // the change when the list is already hidden.
            if (listView.getVisibility() != View.GONE) {
                listView.setVisibility(View.GONE);
                lblNoResult.setVisibility(View.VISIBLE);
            }

        }
    }
}
