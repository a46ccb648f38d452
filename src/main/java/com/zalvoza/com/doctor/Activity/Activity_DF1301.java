/*
 * Shows the weekly visit slots for one workplace and opens the per-day editor. Each onResume
 * rebuilds the request map with jobId from the launching intent's COLUMN1 and runs SetWeekTask
 * against GET_ORG_VISITTIME, so the list refreshes after returning from Activity_DF1302. The
 * response's "data" list feeds Adapter_DF1301. Its "jobType" list is serialized to JSON so it can
 * travel as one string extra. A row tap passes that row's columns, the job id and the JSON to
 * Activity_DF1302.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_DF1301;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/*
 * 每周的出诊时间点，点击进入设置每天的出诊时间
 */
public class Activity_DF1301 extends BaseActivity {
    /**
     * Launching intent; its COLUMN1 extra is the job id that Activity_DF1300 passes for the tapped
     * workplace.
     */
    private Intent intents;
    private ListView listview;
    private ArrayList<ResponseEntity> returnList;
    /**
     * The response's jobType list, sent on as JSON in the MapCOLUMN extra.
     */
    private ArrayList<ResponseEntity> returnMap;
    private Adapter_DF1301 adapter;
    private HashMap<String, String> map;
    private String str;
    boolean firstEnter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_worktime, R.layout.activity_df1301, true);
        intents = getIntent();
        listview = (ListView) findViewById(R.id.setweeklist);

    }

    @Override
    protected void onResume() {
        if (firstEnter) {
            firstEnter = !firstEnter;
        }
        // The request is rebuilt and rerun on every resume, including the first one right after
        // onCreate.
        map = new HashMap<String, String>();
        map.put("jobId", intents.getStringExtra("COLUMN1"));
        new SetWeekTask().execute(HttpUrlTools.GET_ORG_VISITTIME, map,
                getTokenId());
        super.onResume();
    }

    public class SetWeekTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            WebServiceHelper wsh = new WebServiceHelper();
            return wsh.doRequest(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On a null result the list keeps its previous adapter, or stays empty on first load.
            if (result == null) {
                return;
            }
            Hashtable<String, Object> returnValue = (Hashtable<String, Object>) result;
            returnList = (ArrayList<ResponseEntity>) returnValue.get("data");
            returnMap=(ArrayList<ResponseEntity>) returnValue.get("jobType");
            adapter = new Adapter_DF1301(Activity_DF1301.this, returnList);

            listview.setAdapter(adapter);
            //将ArrayList集合内的数据转化为Json格式的；
            Gson gson=new Gson();
            // Gson turns the list into a JSON array string; Activity_DF1302 parses it back with a
            // TypeToken.
            str=gson.toJson(returnMap);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                    Intent intent = new Intent(Activity_DF1301.this,Activity_DF1302.class);
                    // ListCOLUMN1 to ListCOLUMN8 mirror the row's COLUMN1 to COLUMN8.
                    // Activity_DF1302 uses 1 as the weekday, 2 in the title, 3 and 6 as slot
                    // labels, and 5 and 8 as the current session types.
                    intent.putExtra("ListCOLUMN1", returnList.get(position).getCOLUMN1());
                    intent.putExtra("ListCOLUMN2", returnList.get(position).getCOLUMN2());
                    intent.putExtra("ListCOLUMN3", returnList.get(position).getCOLUMN3());
                    intent.putExtra("ListCOLUMN4", returnList.get(position).getCOLUMN4());
                    intent.putExtra("ListCOLUMN5", returnList.get(position).getCOLUMN5());
                    intent.putExtra("ListCOLUMN6", returnList.get(position).getCOLUMN6());
                    intent.putExtra("ListCOLUMN7", returnList.get(position).getCOLUMN7());
                    intent.putExtra("ListCOLUMN8", returnList.get(position).getCOLUMN8());
                    intent.putExtra("JobId", intents.getStringExtra("COLUMN1"));
                    intent.putExtra("MapCOLUMN",str);
                    startActivity(intent);
                }

            });
        }

    }

}
