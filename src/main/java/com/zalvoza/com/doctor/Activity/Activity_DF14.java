/*
 * Shows a list fetched from GET_APPROVEFORME_LIST, or an empty-state label when nothing comes
 * back, and reloads it on pull-to-refresh, on start and when Activity_DF20 returns RESULT_OK. Each
 * load runs a GetMyInFormationTask whose onPostExecute ends both refresh animations and then swaps
 * which pull-to-refresh layout is visible. The list layout and the empty-state layout each have
 * their own pull handler, but both start the same task, so the page can be refreshed from either
 * state.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DF14;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class Activity_DF14 extends BaseActivity {
    /**
     * Shown together with listView when rows exist; onPostExecute hides it in the empty state.
     */
    private PtrClassicFrameLayout pullToRefresh;
    /**
     * Shown together with lblNoResult in the empty state, so the user can still pull to retry when
     * there is nothing to list.
     */
    private PtrClassicFrameLayout ptrRefresh;
    private ListView listView;
    private View lblNoResult;
    /**
     * Only a result that carries this code and RESULT_OK triggers a reload in onActivityResult.
     */
    private static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.txt_df_13_01, R.layout.activity_df14,
                true);

        listView = (ListView) findViewById(R.id.listView);
        lblNoResult = findViewById(R.id.lblNoResult);
        pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.ptrRefreshBase);
        ptrRefresh = (PtrClassicFrameLayout) findViewById(R.id.ptrRefresh);


        pullToRefresh.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull starts only when the content cannot scroll further up, so pulling down
                // inside a scrolled list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                new GetMyInFormationTask(Activity_DF14.this).execute();
            }
        });

        ptrRefresh.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                new GetMyInFormationTask(Activity_DF14.this).execute();
            }
        });
        // First load, so the page has content without the user having to pull.
        new GetMyInFormationTask(Activity_DF14.this).execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled Activity_DF20, leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            new GetMyInFormationTask(Activity_DF14.this).execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void btnGotoDF20_onClick(View view) {
        startActivityForResult(new Intent(Activity_DF14.this, Activity_DF20.class), REQUEST_CODE);
    }

    /**
     * BaseAsyncTask performs the request and parses the reply as ResponseCommon; this subclass
     * only decides what the screen shows.
     */
    public class GetMyInFormationTask extends
            BaseAsyncTask {
        public GetMyInFormationTask(Context context) {
            super(context, HttpUrlTools.GET_APPROVEFORME_LIST,
                    ResponseCommon.class);
        }

        @Override
        protected void onPostExecute(Object result) {

            // Both layouts are completed because the task does not know which pull started it, and
            // completing an idle layout is harmless.
            if (pullToRefresh != null) {
                pullToRefresh.refreshComplete();
            }
            if (ptrRefresh != null) {
                ptrRefresh.refreshComplete();
            }

            if (result != null) {
                ResponseCommon responseCommon = (ResponseCommon) result;
                ArrayList<ResponseEntity> dataList = responseCommon.getData();
                if (dataList != null && !dataList.isEmpty()) {
                    // A new adapter is built on every successful load, so the previous rows are
                    // fully replaced rather than merged.
                    Adapter_DF14 adapter = new Adapter_DF14(Activity_DF14.this, dataList);
                    listView.setAdapter(adapter);

                    // Visibility changes only when the screen is leaving the empty state; if the
                    // list is already visible, setting the adapter is enough.
                    if (listView.getVisibility() != View.VISIBLE) {
                        ptrRefresh.setVisibility(View.GONE);
                        pullToRefresh.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        lblNoResult.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            // Reached when the result is null, its data is null, or the list is empty; all three
            // show the same empty state.
            if (lblNoResult.getVisibility() != View.VISIBLE) {

                pullToRefresh.setVisibility(View.GONE);
                ptrRefresh.setVisibility(View.VISIBLE);
                lblNoResult.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }
    }
}
