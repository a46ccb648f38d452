/*
 * A two-list picker: the left list shows provinces from GET_DISTRICT_INFO, and the right list
 * shows the cities of the selected province. Tapping a city opens Activity_DR09 to pick a
 * workplace there. currentSelected, selectProvinceId and selectCityId carry the selection between
 * the click handlers and onActivityResult. DR09's result is either passed straight back to this
 * screen's caller, or, for the not-in-list code 604, replaced by an entity that holds the chosen
 * province and city ids.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.WorkplaceArrayEntity;
import com.zalvoza.com.doctor.models.WorkplaceEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Activity_DR08 extends BaseActivity {
    private ListView lvProvince;
    private ListView lvCity;
    /**
     * Each entry holds a province id in COLUMN1, its name in COLUMN2 and its cities in COLUMN3.
     * Each city has its id in COLUMN1 and its name in COLUMN2.
     */
    private ArrayList<WorkplaceEntity> districtEntities;
    private ArrayList<String> provinceEntities = new ArrayList<>();
    private ArrayList<String> cityEntities = new ArrayList<>();
    private ArrayAdapter<String> provinceAdapter;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Index of the highlighted province. It starts at 0 to match the first province shown on load.
     */
    private int currentSelected = 0;
    private String selectProvinceId;
    private String selectCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dr08, R.layout.activity_dr08, true);

        lvProvince = (ListView) findViewById(R.id.lvProvince);
        lvCity = (ListView) findViewById(R.id.lvCity);

        BatonRestClient.get(this,
                HttpUrlTools.GET_DISTRICT_INFO,
                null,
                new TAsyncResponse<WorkplaceArrayEntity>() {
                    @Override
                    public void processData(WorkplaceArrayEntity data) {
                        if (data != null) {
                            districtEntities = data.getData();
                            for (WorkplaceEntity e : districtEntities) {
                                provinceEntities.add(e.getCOLUMN2());
                            }
                            // The first province is selected by default, which expects the reply
                            // to hold at least one province.
                            selectProvinceId = districtEntities.get(0).getCOLUMN1();
                            provinceAdapter = new ArrayAdapter<String>(Activity_DR08.this, android.R.layout.simple_list_item_1, provinceEntities) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);

                                    // Only the row at currentSelected gets the highlight colour.
                                    // Every other row is reset to transparent, because recycled
                                    // views keep their old background.
                                    if (position == currentSelected) {
                                        view.setBackgroundColor(getResources().getColor(R.color.color_217));
                                    } else {
                                        view.setBackgroundColor(getResources().getColor(R.color.transparent));
                                    }
                                    return view;
                                }
                            };
                            lvProvince.setAdapter(provinceAdapter);
                            // Shows the cities of the first province until the user picks another.
                            cityEntities = new ArrayList<>();
                            for (ResponseEntity e : districtEntities.get(0).getCOLUMN3()) {
                                cityEntities.add(e.getCOLUMN2());
                            }
                            cityAdapter = new ArrayAdapter<>(Activity_DR08.this, android.R.layout.simple_list_item_1, cityEntities);
                            lvCity.setAdapter(cityAdapter);
                        }
                    }
                }, true
        );

        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelected = position;
                cityEntities = new ArrayList<>();
                // Picking a province rebuilds the city list from scratch and refreshes the
                // province list so the highlight moves to the new row.
                selectProvinceId = districtEntities.get(position).getCOLUMN1();

                for (ResponseEntity e : districtEntities.get(position).getCOLUMN3()) {
                    cityEntities.add(e.getCOLUMN2());
                }
                cityAdapter = new ArrayAdapter<>(Activity_DR08.this, android.R.layout.simple_list_item_1, cityEntities);
                lvCity.setAdapter(cityAdapter);
                provinceAdapter.notifyDataSetChanged();
            }
        });

        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Activity_DR08.this, Activity_DR09.class);

                // The city id is read from the selected province's city list at the tapped index,
                // because cityEntities holds names only.
                selectCityId = districtEntities.get(currentSelected).getCOLUMN3().get(position).getCOLUMN1();

                intent.putExtra("TRANSFER_PROVINCE_ID", selectProvinceId);
                intent.putExtra("TRANSFER_CITY_ID", selectCityId);

                // onActivityResult does not check request code 65300; only the result code decides
                // what happens.
                startActivityForResult(intent, 65300);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means DR09 picked a listed workplace, and its intent is forwarded unchanged.
        // Any other code except 604, such as a cancel, leaves this screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == 604) {
            // workplace not in list: pass back the selected province and city
            Intent intent = new Intent();

            // The entity carries the city id in COLUMN7 and the province id in COLUMN3, under the
            // same TRANSFER_DATA_KEY that DR09 uses for a picked workplace.
            ResponseEntity e = new ResponseEntity();
            e.setCOLUMN7(selectCityId);
            e.setCOLUMN3(selectProvinceId);

            intent.putExtra("TRANSFER_DATA_KEY", e);
            setResult(604, intent);
            finish();
        }
    }
}
