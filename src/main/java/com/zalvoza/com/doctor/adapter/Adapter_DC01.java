/*
 * Binds a list of alert rows, each a ResponseEntity whose numbered COLUMN fields hold the values
 * shown. COLUMN11 picks the status icon, COLUMN9 picks whether COLUMN15 or COLUMN10 fills the
 * visit-item text, and COLUMN8 is both shown and parsed as a "yyyy-MM-dd" date to choose the row
 * background.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DC01;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Adapter_DC01 extends BaseAdapter {
    private ArrayList<ResponseEntity> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One formatter is shared by every getView call for this adapter.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
    public Adapter_DC01(Activity_DC01 todayActivity,ArrayList<ResponseEntity> returnList) {
        // Holds the caller's list itself, so setDataSource below changes that same list.
        this.context=todayActivity;
        this.list=returnList;
    }
    public int getCount() {
        return list.size();
    }

    public ResponseEntity getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the contents in place. No change notification is sent from here.
     */
    public void setDataSource(ArrayList<ResponseEntity> dataSource){
        list.clear();
        list.addAll(dataSource);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // The inflater is fetched only when a new row must be made, because the constructor
            // does not set it.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itemlist_dc01, null);
        }

        TextView lblPatientName = (TextView) convertView.findViewById(R.id.lblPatientName);
        TextView lblAlertDay = (TextView) convertView.findViewById(R.id.lblAlertDay);
        TextView lblVisitItem=(TextView) convertView.findViewById(R.id.lblVisitItem);
        TextView lblDic=(TextView) convertView.findViewById(R.id.lblDiseaseContent);
        TextView lblStatus=(TextView) convertView.findViewById(R.id.lblStatus);

        // Only "0" clears the status background; any other value shows the open-alert icon.
        if (list.get(position).getCOLUMN11().equals("0"))
        {
            lblStatus.setBackground(null);
        }else{
            lblStatus.setBackgroundResource(R.drawable.icon_alert_open);
        }
        try{
            // The parsed date is midnight at the start of that day. A row dated today is therefore
            // already before now and gets the highlight color, and only future dates get white.
            Date targetDate=simpleDateFormat.parse(list.get(position).getCOLUMN8());
            if (targetDate.before(new Date())) {
                 convertView.setBackgroundColor(context.getResources().getColor(R.color.color_253218214));
            }else{
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
            }
        }catch (ParseException e){
            // When parsing fails no background is set, so a reused row keeps whatever color it
            // last had.
            e.printStackTrace();
        }

        lblPatientName.setText(list.get(position).getCOLUMN4());
        //根据COLUMN9选择显示的预警内容
        if(list.get(position).getCOLUMN9().equals("0")) {
            lblVisitItem.setText(list.get(position).getCOLUMN15());
        }else {
            lblVisitItem.setText(list.get(position).getCOLUMN10());
        }
        lblAlertDay.setText(list.get(position).getCOLUMN8());
        lblDic.setText(list.get(position).getCOLUMN6());
        return convertView;
    }

}
