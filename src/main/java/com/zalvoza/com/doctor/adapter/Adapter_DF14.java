/*
 * Shows a list of doctors from ResponseEntity rows, each with a photo, name (COLUMN2), workplace
 * (COLUMN3) and a status icon. The inflater is created once in the constructor, and row views are
 * reused through a ViewHolder held in the view tag. Each bind picks a remote or built-in photo
 * from COLUMN7 and a status icon from COLUMN5.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Adapter_DF14 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<ResponseEntity> dataList;

    public Adapter_DF14(Context context, ArrayList<ResponseEntity> dataList) {
        this.context = context;
        this.dataList = dataList;
        // Created once here so getView does not look up the inflater for every new row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_df14, null);
            holder.imageDoctor = (ImageView) convertView.findViewById(R.id.imageDoctor);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imageStatus);
            holder.lblDoctorName = (TextView) convertView.findViewById(R.id.lblDoctorName);
            holder.lblWorkPlaceName = (TextView) convertView.findViewById(R.id.lblWorkPlaceName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResponseEntity responseEntity = dataList.get(position);

        // When COLUMN7 contains "Default", the built-in icon is used. Otherwise the photo is
        // loaded from BASE_DOMAIN joined directly to COLUMN4 with no separator added, so COLUMN4
        // must carry any leading "/" the URL needs.
        if (!responseEntity.getCOLUMN7().contains("Default")) {
            ImageLoaderHelper.displayImage(context, HttpUrlTools.BASE_DOMAIN + responseEntity.getCOLUMN4(), holder.imageDoctor);
        } else {
            holder.imageDoctor.setImageResource(R.drawable.icon_patient_default);
        }

        holder.lblDoctorName.setText(responseEntity.getCOLUMN2());
        holder.lblWorkPlaceName.setText(responseEntity.getCOLUMN3());

        // COLUMN5 "1" shows the applying icon; any other value, null included, shows the
        // recognized icon.
        holder.imageStatus.setImageResource("1".equals(responseEntity.getCOLUMN5()) ? R.drawable.icon_recognition_applying : R.drawable.icon_recognized);
        return convertView;
    }

    static class ViewHolder {
        ImageView imageDoctor;
        TextView lblDoctorName;
        TextView lblWorkPlaceName;
        ImageView imageStatus;
    }
}
