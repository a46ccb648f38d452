/*
 * Lists the workplaces of the province and city passed in from Activity_DR08, lets the user filter
 * them by name and returns the one tapped. The full reply is kept in originalData while the
 * adapter shows a copy, so each filter starts from the whole list. A tap is refused when the
 * workplace is already among those saved in SHARED_PREFERENCE_WORK_PLACE; otherwise it is returned
 * with RESULT_OK. The not-in-list button returns code 604, which Activity_DR08 handles.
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
import com.zalvoza.com.doctor.adapter.Adapter_DR09;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Activity_DR09 extends BaseActivity {

    private ListView lvWorkplace;
    private EditText txtNameFilter;
    private Adapter_DR09<ResponseEntity> adapter_dr09;
    /**
     * The unfiltered reply. It stays null until a non-empty list arrives, and until then pressing
     * Enter only hides the keyboard.
     */
    private ArrayList<ResponseEntity> originalData;
    private View lblNoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dr09, R.layout.activity_dr09, true);
        String provinceID = getIntent().getStringExtra("TRANSFER_PROVINCE_ID");
        String cityID = getIntent().getStringExtra("TRANSFER_CITY_ID");

        adapter_dr09 = new Adapter_DR09<>(this);
        lvWorkplace = (ListView) findViewById(R.id.lvWorkplace);
        lblNoResult = findViewById(R.id.lblNoResult);
        lvWorkplace.setAdapter(adapter_dr09);

        RequestParams params = new RequestParams();
        params.add("proId", provinceID);
        params.add("cityId", cityID);

        BatonRestClient.get(this,
                HttpUrlTools.GET_WORK_PLACE_BY_CITY,
                params,
                new TAsyncResponse<ResponseCommon>() {
                    @Override
                    public void processData(ResponseCommon data) {
                        // A failed request, a missing list and an empty list all show the
                        // no-result label in place of the list.
                        if (data == null || data.getData() == null || data.getData().size() == 0) {
                            lblNoResult.setVisibility(View.VISIBLE);
                            lvWorkplace.setVisibility(View.GONE);
                        } else {
                            originalData = data.getData();
                            ArrayList<ResponseEntity> temp = new ArrayList<>();
                            // The adapter gets its own copy, so later filtering never changes
                            // originalData.
                            temp.addAll(originalData);

                            adapter_dr09.setDataSource(temp);
                        }
                        adapter_dr09.notifyDataSetChanged();
                    }
                },
                true
        );

        txtNameFilter = (EditText) findViewById(R.id.txtNameFilter);
        txtNameFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only an Enter key-down event filters. Other editor actions, including those with
                // a null event, return false and fall through to default handling.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    if (originalData != null) {
                        ArrayList<ResponseEntity> temp = new ArrayList<>();
                        String keyWord = txtNameFilter.getText().toString().trim();
                        for (ResponseEntity e : originalData) {
                            // This is a case-sensitive substring match on the name in COLUMN2, and
                            // an empty keyword matches every item, which restores the full list.
                            // For example "Ci" keeps "City Hospital" but not "city clinic".
                            if (e.getCOLUMN2().contains(keyWord)) {
                                temp.add(e);
                            }
                        }
                        // With no match, the adapter keeps its previous list, but the list view is
                        // hidden behind the no-result label.
                        if (!temp.isEmpty()) {
                            adapter_dr09.setDataSource(temp);
                            adapter_dr09.notifyDataSetChanged();
                            lblNoResult.setVisibility(View.GONE);
                            lvWorkplace.setVisibility(View.VISIBLE);
                        }else{
                            lblNoResult.setVisibility(View.VISIBLE);
                            lvWorkplace.setVisibility(View.GONE);
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    result = true;
                }
                return result;
            }
        });

        lvWorkplace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Boolean canAdd = true;

                // The stored string FAILED is treated as having no saved workplaces, so the check
                // is skipped and the tap is allowed.
                String workPlaceStr = preferenceManage.getSharedContent("SHARED_PREFERENCE_WORK_PLACE");

                // a workplace already saved for the doctor cannot be added again
                if (!workPlaceStr.equals("FAILED")) {
                    Type listType = new TypeToken<ArrayList<ResponseEntity>>() {
                    }.getType();
                    Gson gson = new Gson();

                    ArrayList<ResponseEntity> workplaceItems = gson.fromJson(workPlaceStr, listType);
                    if (workplaceItems.size() >= 1) {
                        for (ResponseEntity entity : workplaceItems) {
                            // A saved entry matches when its COLUMN3 equals the tapped workplace's
                            // COLUMN1. The first match blocks the tap, which then shows msg092.
                            if (entity.getCOLUMN3().equals(adapter_dr09.getItem(position).getCOLUMN1())) {
                                canAdd = false;
                                break;
                            }
                        }
                    }
                }
                if (canAdd) {
                    Intent intent = new Intent();
                    intent.putExtra("TRANSFER_DATA_KEY", adapter_dr09.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Utility.customerToast(R.string.msg092);
                }
            }
        });
    }

    /**
     * Returns 604 with no data; Activity_DR08 fills in the province and city ids itself.
     */
    public void btnNotInList_onClick(View view) {
        setResult(604);
        finish();
    }
}
