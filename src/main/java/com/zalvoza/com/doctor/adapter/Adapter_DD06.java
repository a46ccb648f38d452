/*
 * Fills a ListView with alert rows from itemlist_dd06, one per ResponseEntity: a date, patient
 * name, frequency label, visit item, status marker and disease text. setDataSource swaps in the
 * caller's list and triggers a redraw, and getView then reads that list by position. No view
 * holder is used, so each bind looks up all six labels again with findViewById.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.util.ArrayList;

/**
 * 回访报警
 */
public class Adapter_DD06 extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setDataSource is called.
     */
    private ArrayList<ResponseEntity> list = new ArrayList<ResponseEntity>();

    public Adapter_DD06(Context applyOncliackItem) {
        this.context = applyOncliackItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next redraw.
     */
    public void setDataSource(ArrayList<ResponseEntity> data) {
        this.list = data;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 初始化布局
            convertView = inflater.inflate(R.layout.itemlist_dd06, null);
        }

        // These are looked up on every bind because the row stores no holder in its tag.
        TextView lblDate = (TextView) convertView.findViewById(R.id.lblAlertDay);
        TextView lblDiseaseContent = (TextView) convertView.findViewById(R.id.lblDiseaseContent);
        TextView lblVisitItem = (TextView) convertView.findViewById(R.id.lblVisitItem);
        TextView lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);
        TextView lblFrequency = (TextView) convertView.findViewById(R.id.lblFrequency);
        TextView lblPatientName = (TextView) convertView.findViewById(R.id.lblPatientName);

        lblDate.setText(list.get(position).getCOLUMN8());
        lblPatientName.setText(list.get(position).getCOLUMN4());

        // COLUMN7 is a 1-based index into alert_frequency_option: "1" picks element 0. A null,
        // non-numeric or out-of-range value is caught, and the label is cleared.
        try{
            //获取频率
            String[] frequency = context.getResources().getStringArray(R.array.alert_frequency_option);
            //显示频率
            lblFrequency.setText(frequency[Integer.parseInt(list.get(position).getCOLUMN7())-1]);
        }catch (Exception ex){
            lblFrequency.setText("");

        }


        // When COLUMN9 is "0" the label shows COLUMN13; any other value shows COLUMN10. A null
        // COLUMN9 throws here.
        if(list.get(position).getCOLUMN9().equals("0")) {
            lblVisitItem.setText(list.get(position).getCOLUMN13());
        }else{
            lblVisitItem.setText(list.get(position).getCOLUMN10());
        }

        // A status of "0" gives a plain white background and any other value gives the open-alert
        // icon. Setting it on each bind resets recycled rows.
        if(list.get(position).getCOLUMN11().equals("0")) {
            lblStatus.setBackgroundResource(R.color.white_color);
        }else{
            lblStatus.setBackgroundResource(R.drawable.icon_alert_open);
        }

        lblDiseaseContent.setText(list.get(position).getCOLUMN6());

        return convertView;
    }
}
