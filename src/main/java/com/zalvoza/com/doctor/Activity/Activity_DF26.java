/*
 * Shows a recommendation list from GET_MY_RECOMMEND_LIST in one adapter that is created once and
 * reused. getDataFromServer runs at creation and again whenever the ACTION_REFRESH_RECOMMEND_LIST
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DF26;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

public class Activity_DF26 extends BaseActivity {

    private ListView lv_Recommend;
    private Adapter_DF26<ResponseEntity> adapter_df26;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_df26, R.layout.activity_df26, true);
        lv_Recommend = (ListView) findViewById(R.id.lv_Recommend);
        // One adapter instance is kept so each refresh only swaps its data source.
        adapter_df26 = new Adapter_DF26<ResponseEntity>(this);
        lv_Recommend.setAdapter(adapter_df26);
        getDataFromServer();
        registerBroadcast();
    }

    private void getDataFromServer() {
        BatonRestClient.get(Activity_DF26.this, HttpUrlTools.GET_MY_RECOMMEND_LIST, null, new TAsyncResponse<ResponseCommon>() {
            @Override
            public void processData(ResponseCommon response) {
                // New data is set only when the response and its list are non-null, so a failed
                // refresh leaves the old rows in place.
                if (response != null&&response.getData()!=null) {
                    adapter_df26.setDataSource(response.getData());
                }
                // The label shows for a null response, a null list or a list of size 0. Note that
                // a failed refresh can then show the label above the old rows.
                if (response != null&&response.getData()!=null&&response.getData().size() >= 1) {
                    findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                }
            }
        },false);
		
    }

    /**
     * Each refresh broadcast repeats the full server request.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            getDataFromServer();
        }
    };

    /**
     * The registration must stay paired with the unregisterReceiver call in onDestroy. Removing
     * either side leaks the receiver or makes the unregister call throw.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalvoza.doctor.ACTION_REFRESH_RECOMMEND_LIST");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
