/*
 * Lets the doctor mark labels from a server list and posts the chosen ids back. Both the fetch URL
 * and the screen reached after saving depend on whether referPage is PageIds.PPOV. For that caller
 * the fetch uses GET_DOC_SELF_LABEL and this screen closes after saving; for any other it uses
 * GET_DOC_LABEL and TabHostActivity is started. Each entity's COLUMN3 holds its selection state,
 * which the click handler toggles and btnFinish_onClick reads.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DR11;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Activity_DR10 extends BaseActivity {
    private ListView lvLabels;
    /**
     * Starts empty, so finishing before the reply arrives posts an empty string. A reply with no
     * list sets it to null, and the click handler checks for that.
     */
    private ArrayList<ResponseEntity> labelEntities = new ArrayList<>();
    private Adapter_DR11<ResponseEntity> adapter_dr11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dr11, R.layout.activity_dr10, true);

        adapter_dr11 = new Adapter_DR11<>(this);

        lvLabels = (ListView) findViewById(R.id.lvLabels);
        lvLabels.setOnItemClickListener(onItemClickListener);
        lvLabels.setAdapter(adapter_dr11);

        getDataFromServer();
    }

    // get data from server
    private void getDataFromServer() {
        String url = HttpUrlTools.GET_DOC_LABEL;
        if (referPage != null && referPage == PageIds.PPOV) {
            url = HttpUrlTools.GET_DOC_SELF_LABEL;
        }

        BatonRestClient.get(this, url,
                null,
                new TAsyncResponse<ResponseCommon>() {
                    @Override
                    public void processData(ResponseCommon data) {
                        if (data != null) {
                            labelEntities = data.getData();
                            adapter_dr11.setDataSource(data.getData());
                        }
                    }
                }, true);
    }

    //item click listener
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (labelEntities != null) {
                // COLUMN3 works as a flag: null or "0" becomes "1", and anything else becomes "0".
                // Passing the list back to the adapter redraws the rows.
                if (labelEntities.get(position).getCOLUMN3() == null || labelEntities.get(position).getCOLUMN3().equals("0")) {
                    labelEntities.get(position).setCOLUMN3("1");
                } else {
                    labelEntities.get(position).setCOLUMN3("0");
                }
                adapter_dr11.setDataSource(labelEntities);
            }
        }
    };

    // on button finish clicked
    public void btnFinish_onClick(View view) {
        String postParams = "";

        for (ResponseEntity e : labelEntities) {
            if (e.getCOLUMN3() != null && e.getCOLUMN3().equals("1")) {
                postParams += e.getCOLUMN1() + ",";
            }
        }
        // Strips the trailing comma the loop leaves. Ids 3 and 7 give "3,7," and then "3,7", and
        // no selection gives an empty string.
        postParams = postParams.replaceAll(",+$", "");

        RequestParams params = new RequestParams();
        params.add("strSpecial", postParams);

        BatonRestClient.collectAsyncHtpClient();

        BatonRestClient.post(this, HttpUrlTools.SET_DOC_LABEL, params, new TAsyncResponse<ResponseCommon>() {
                    @Override
                    public void processData(ResponseCommon data) {
                        // Navigation happens only when a reply arrives; a null reply keeps the
                        // user on this screen.
                        if (data != null) {

                            if (referPage != null && referPage == PageIds.PPOV) {
                                finish();
                            } else {
                                Intent intent = new Intent(Activity_DR10.this, TabHostActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
        );
    }
}
