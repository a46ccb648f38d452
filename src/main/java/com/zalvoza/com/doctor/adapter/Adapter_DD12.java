/*
 * Binds a list of ResponseEntity records to rows of the itemlist_dd12 layout, one row per record
 * in list order. getView reuses a recycled row when the list supplies one, finding its four labels
 * once and caching them in a ViewHolder stored as the view's tag. It then fills the date, time
 * range, hospital and description labels from the record's columns.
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

public class Adapter_DD12 extends BaseAdapter {
    /**
     * Held by reference, so changes made to the caller's list show up on the next getCount and
     * getView calls.
     */
    private ArrayList<ResponseEntity> dateSource;
    private Context context;
    private LayoutInflater inflater;

    public Adapter_DD12(Context context, ArrayList<ResponseEntity> list) {
        this.context = context;
        dateSource = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return dateSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dateSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.itemlist_dd12, null);
            viewHolder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
            viewHolder.lblTime = (TextView) convertView.findViewById(R.id.lblTime);
            viewHolder.lblHospital = (TextView) convertView.findViewById(R.id.lblHospital);
            viewHolder.lblDes = (TextView) convertView.findViewById(R.id.lblDes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ResponseEntity responseEntity = dateSource.get(position);
        viewHolder.lblDate.setText(responseEntity.getCOLUMN2());
        // The time label joins start and end with a hyphen, e.g. COLUMN7 "08:00" and COLUMN8
        // "09:00" give "08:00-09:00".
        viewHolder.lblTime.setText(responseEntity.getCOLUMN7() + "-" + responseEntity.getCOLUMN8());
        viewHolder.lblHospital.setText(responseEntity.getCOLUMN21());
        // When COLUMN11 equals the literal 其它, only COLUMN28 is shown; otherwise COLUMN11 and
        // COLUMN28 are joined by one space. COLUMN11 must be non-null here.
        if (responseEntity.getCOLUMN11().equals("其它")) {
            viewHolder.lblDes.setText(responseEntity.getCOLUMN28());
        } else {
            viewHolder.lblDes.setText(responseEntity.getCOLUMN11() + " " + responseEntity.getCOLUMN28());
        }
        return convertView;
    }

    class ViewHolder {
        TextView lblDate;

        TextView lblTime;

        TextView lblHospital;

        TextView lblDes;
    }
}
