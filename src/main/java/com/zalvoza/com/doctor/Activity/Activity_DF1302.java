/*
 * Edits whether one weekday's morning and afternoon sessions are open, and of which kind. On
 * create it reads the slot labels and current types from the intent extras and turns each type
 * text into a code string in amType and pmType. It also parses the jobType JSON into list. The two
 * click handlers show list's COLUMN2 values as a picker and store the chosen index as the code.
 * Pressing back sends jobId, weekday, amType and pmType to SET_VISITTIME through DateOnclickTask
 * and closes the screen. The task shows msg091 when the server answers OK.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/*
 * 设置每天的上午和下午是否出诊
 */
public class Activity_DF1302 extends BaseActivity {
    private Intent intent;
    private HashMap<String, String> map;
    private TextView morning;
    private TextView afternoon;
    private TextView lblMorning;
    private TextView lblAfternoon;
    private TextView tvdate;
    private ArrayList<ResponseEntity> list;
    private String amType;
    private String pmType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        intent = getIntent();
        // The title is the base title with the weekday label in brackets; for example, "Visit
        // time" and ListCOLUMN2 "Mon" give "Visit time(Mon)". It needs the intent, so getIntent
        // runs before super.onCreate.
        final String titleText = getString(R.string.title_worktime) + "(" + intent.getStringExtra("ListCOLUMN2") + ")";

        super.onCreate(savedInstanceState, titleText, R.layout.activity_df1302, true);

        morning = (TextView) findViewById(R.id.datemorning);
        afternoon = (TextView) findViewById(R.id.dateafternoon);
        lblMorning = (TextView) findViewById(R.id.dateContxnt);
        lblAfternoon = (TextView) findViewById(R.id.dateContents);

        morning.setText(intent.getStringExtra("ListCOLUMN3"));
        String morningContent = intent.getStringExtra("ListCOLUMN5");
        // A missing, empty or literal "null" extra counts as not open (不开诊).
        if(morningContent == null || morningContent.equals("") || morningContent.equals("null")){
            morningContent = "不开诊";
        }
        String afternoonContent = intent.getStringExtra("ListCOLUMN8");
        if(afternoonContent == null || afternoonContent.equals("") || afternoonContent.equals("null")){
            afternoonContent = "不开诊";
        }

        // Text-to-code mapping: 不开诊 gives "0", 普通 "1", 专家 "2", 特需 "3". Any other text leaves
        // amType null.
        if(morningContent.equals("不开诊")){
            amType = "0";}
        else if(morningContent.equals("普通")){
            amType = "1";}
        else if(morningContent.equals("专家")){
            amType = "2";}
        else if(morningContent.equals("特需")){
            amType = "3";
        }
        // The same mapping applies to the afternoon text and fills pmType.
        if(afternoonContent.equals("不开诊")){
            pmType = "0";}
        else if(afternoonContent.equals("普通")){
            pmType = "1";}
        else if(afternoonContent.equals("专家")){
            pmType = "2";}
        else if(afternoonContent.equals("特需")){
            pmType = "3";
        }
        lblMorning.setText(morningContent);
        lblAfternoon.setText(afternoonContent);
        afternoon.setText(intent.getStringExtra("ListCOLUMN6"));

        Gson gson=new Gson();   //用Type指明集合里的对象类型，否则会被当作单个对象解析
        Type listType= new TypeToken<ArrayList<ResponseEntity>>(){}.getType();
        // list holds the jobType entries from Activity_DF1301 in server order, and both pickers
        // index into it.
        list=gson.fromJson(intent.getStringExtra("MapCOLUMN"), listType);

    }

    // 设置上午的点击事件
    public void MorningOnclick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The picker entries are each item's COLUMN2, in list order.
        String[] dataSource = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            dataSource[i] = list.get(i).getCOLUMN2().toString();
        }
        builder.setItems(dataSource, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                lblMorning.setText(list.get(i).getCOLUMN2().toString());
                // The code saved is the picked position as a string, e.g. the third entry gives
                // "2". The mapping in onCreate gives the same codes only if list holds the types
                // in the order 不开诊, 普通, 专家, 特需.
                amType = i + "";
            }
        });
        builder.show();
    }

    // 设置下午的点击事件

    public void AfternoonOnclick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] dataSource = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            dataSource[i] = list.get(i).getCOLUMN2().toString();
        }
        builder.setItems(dataSource, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                lblAfternoon.setText(list.get(i).getCOLUMN2().toString());
                // Same as the morning picker: the position becomes pmType.
                pmType = i + "";
            }
        });
        builder.show();
    }

    @Override
    public void pageBack_onClick(View view) {
        map = new HashMap<String, String>();
        map.put("jobId", intent.getStringExtra("JobId"));
        map.put("weekday", intent.getStringExtra("ListCOLUMN1"));
        map.put("amType", amType);
        map.put("pmType", pmType);
        new DateOnclickTask().execute(HttpUrlTools.SET_VISITTIME, map,
                getTokenId());
        finish();
    }

    /**
     * Posts the setting through WebServiceHelper. The reply is a Hashtable whose "result" entry is
     * itself a map holding a "result" string.
     */
    public class DateOnclickTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            WebServiceHelper wsh = new WebServiceHelper();
            return wsh.doRequest(arg0);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Hashtable<String, Object> returnValue = (Hashtable<String, Object>) result;
            // No reply or no result map ends quietly, and any answer other than OK shows nothing.
            if (returnValue == null || returnValue.get("result") == null) {
                return;
            }
            HashMap<String, String> flag = (HashMap<String, String>) returnValue
                    .get("result");
            String result1 = flag.get("result");
            if ("OK".equals(result1)) {
                Utility.customerToast(R.string.msg091);
            }
        }

    }
}
