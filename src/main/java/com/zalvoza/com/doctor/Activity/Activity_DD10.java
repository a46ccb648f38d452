/*
 * Fetches a list of entities with no parameters, shows them in a grid and hands the tapped one
 * back to the caller. The same list is kept in responseEntities and given to the adapter, so a
 * grid position indexes straight into it.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DD10;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_DD10 extends BaseActivity {

    private GridView gvClinic;
    private Adapter_DD10 adapter_dd10;
    private ArrayList<ResponseEntity> responseEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dd10, R.layout.activity_dd10, true);
        adapter_dd10 = new Adapter_DD10(this);
        gvClinic = (GridView) findViewById(R.id.gvClinicLabel);
        gvClinic.setAdapter(adapter_dd10);
        gvClinic.setOnItemClickListener(onItemClickListener);
        getDataFromServer();
    }

    public void getDataFromServer() {
        BatonRestClient.get(this,
                HttpUrlTools.GET_PATIENT_LIST_BY_CLINIC_TAG
                , null, new TAsyncResponse<ResponseCommon>(true,this) {
                    @Override
                    public void processData(ResponseCommon o) {
                        if (o != null) {
                            // Kept so the click listener can look up the tapped row. A null
                            // response leaves the grid empty and this field null.
                            responseEntities = o.getData();
                            adapter_dd10.setDataSource(o.getData());
                        }
                    }
                }, true);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The entity goes back as a Serializable extra under TRANSFER_DATA_KEY with RESULT_OK,
            // and the page closes at once, so only one pick is possible per visit.
            intent.putExtra("TRANSFER_DATA_KEY", (Serializable) responseEntities.get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

}
