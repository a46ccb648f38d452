/*
 * Shows the patients returned for one tag in a list grouped by first letter, with a letter bar for
 * jumping, and sends the chosen patient ids back to the server. Each entity's COLUMN3 holds its
 * selected flag. onCreate reads the ResponseEntity passed under TRANSFER_DATA_KEY: its COLUMN1 is
 * the tagCd for both requests and its COLUMN2 is the page title. getDataFromServer fills
 * labelEntities and listViewPosition, which the slide bar listener and btnFinish_onClick then
 * read. Until the first response arrives, labelEntities stays null and listViewPosition stays
 * empty.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DD09;
import com.zalvoza.com.doctor.custom.SlideBar;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Activity_DD09 extends BaseActivity {
    private TextView float_letter;
    private ListView lvPatientMembers;
    private ResponseEntity transferData;
    private ArrayList<ResponseEntity> labelEntities;
    private Adapter_DD09 adapter_dd09;
    private ArrayList<String> listViewPosition = new ArrayList<>();
    private SlideBar m_SlideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transferData = (ResponseEntity) getIntent().getSerializableExtra("TRANSFER_DATA_KEY");
        // transferData is read before super.onCreate because its COLUMN2 is passed in as the
        // title, so a missing extra fails at this point.
        super.onCreate(savedInstanceState, transferData.getCOLUMN2(), R.layout.activity_dd09, true);
        lvPatientMembers = (ListView) findViewById(R.id.lvPatientMembers);
        m_SlideBar = (SlideBar) findViewById(R.id.slideBar);
        float_letter = (TextView) findViewById(R.id.float_letter);
        getDataFromServer();
        initSlideBar();
    }

    private void initSlideBar() {
        m_SlideBar = (SlideBar) findViewById(R.id.slideBar);
        m_SlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(boolean isTouched, String selectedChar) {
                // 该字母首次出现的位置
                float_letter.setText(selectedChar);
                // The floating letter shows while the finger is on the bar and is hidden 100 ms
                // after release.
                if (isTouched) {
                    float_letter.setVisibility(View.VISIBLE);
                } else {
                    float_letter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float_letter.setVisibility(View.GONE);
                        }
                    }, 100);
                }
                // The letter's index in listViewPosition is used directly as the list position; a
                // letter that no patient starts with gives indexOf -1.
                int position = listViewPosition.indexOf(selectedChar);
                lvPatientMembers.setSelection(position);
            }
        });
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.add("tagCd", transferData.getCOLUMN1());
        BatonRestClient.get(this, HttpUrlTools.GET_PATIENT_LIST_WITH_TAG, params,
                new TAsyncResponse<ResponseCommon>() {
                    @Override
                    public void processData(ResponseCommon data) {
                        if (data != null) {
                            // The list is sorted by the first character of COLUMN2, named by its
                            // getter so the utility can read that field. listViewPosition is built
                            // from this sorted list, so its letters come out in the same order.
                            labelEntities = Utility.sortArrayListByFirstCharacter(data.getData(), "getCOLUMN2");
                            for (int i = 0; i < labelEntities.size(); i++) {
                                String firstLetter = Utility.getFirstPinYin(labelEntities.get(i).getCOLUMN2());
                                // Keeps each letter once, in first-seen order: names whose
                                // getFirstPinYin results are A, A, B give [A, B].
                                if (!listViewPosition.contains(firstLetter)) {
                                    listViewPosition.add(firstLetter);
                                }
                            }
                            // The adapter gets the entries grouped per first letter together with
                            // the letter list.
                            adapter_dd09 = new Adapter_DD09(Activity_DD09.this,
                                    Utility.splitArrayByFirstLetter(labelEntities, "getCOLUMN2"), listViewPosition);
                            lvPatientMembers.setAdapter(adapter_dd09);
                            adapter_dd09.notifyDataSetChanged();
                        }
                    }
                }, false);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (labelEntities != null) {
                if (labelEntities.get(position).getCOLUMN3() != null && !labelEntities.get(position).getCOLUMN3().equals("0")) {
                    labelEntities.get(position).setCOLUMN3("0");
                } else {
                    labelEntities.get(position).setCOLUMN3("1");
                }
            }
        }
    };

    /**
     * Sets COLUMN3 on the first entity whose COLUMN1 matches and stops there. labelEntities must
     * already be loaded, and an earlier entity with a null COLUMN1 throws.
     */
    public void refreshData(String columN1, String newStatus) {
        for (ResponseEntity responseEntity : labelEntities) {
            if (responseEntity.getCOLUMN1().equals(columN1)) {
                responseEntity.setCOLUMN3(newStatus);
                break;
            }
        }
    }

    /**
     * Back goes through returnAlertDialog instead of closing directly.
     */
    @Override
    public void pageBack_onClick(View v) {
        returnAlertDialog();
    }

    public void btnFinish_onClick(View v) {
        // Joins COLUMN1 of every entity whose COLUMN3 is exactly "1" with commas. For example, ids
        // 7 and 9 build "7,9,", and the regex strips the trailing commas to give "7,9". With
        // nothing selected, or no list loaded, an empty strPatientId is sent.
        String strPatientIds = "";
        if (labelEntities != null) {
            for (ResponseEntity responseEntity : labelEntities) {
                if ("1".equals(responseEntity.getCOLUMN3())) {
                    strPatientIds += responseEntity.getCOLUMN1() + ",";
                }
            }
        }
        strPatientIds = strPatientIds.replaceAll(",+$", "");
        RequestParams params = new RequestParams();
        params.add("tagCd", transferData.getCOLUMN1());
        params.add("strPatientId", strPatientIds);
        BatonRestClient.get(this, HttpUrlTools.EDIT_PATIENT_LIST_WITH_TAG, params,
                new TAsyncResponse<ResponseCommon>() {
                    @Override
                    public void processData(ResponseCommon o) {
                        // Closes with RESULT_OK without reading the response.
                        Activity_DD09.this.setResult(Activity.RESULT_OK);
                        Activity_DD09.this.finish();
                    }
                }, true);
    }
}
