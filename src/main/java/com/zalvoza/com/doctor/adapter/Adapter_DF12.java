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

/**
 * Doctors who recognise me, on the clinic card: photo, name and workplace. Same rows as
 * Adapter_DF14 (approvals list), without the status icon.
 */
public class Adapter_DF12 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<ResponseEntity> dataList;

    public Adapter_DF12(Context context, ArrayList<ResponseEntity> dataList) {
        this.context = context;
        this.dataList = dataList;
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
            convertView = inflater.inflate(R.layout.listitem_df12, null);
            holder.imageDoctor = (ImageView) convertView.findViewById(R.id.imageDoctor);
            holder.lblDoctorName = (TextView) convertView.findViewById(R.id.lblDoctorName);
            holder.lblWorkPlaceName = (TextView) convertView.findViewById(R.id.lblWorkPlaceName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResponseEntity responseEntity = dataList.get(position);

        // As in Adapter_DF14: a COLUMN7 containing "Default" shows the bundled icon, otherwise
        // COLUMN4 is the photo path appended to BASE_DOMAIN.
        if (!responseEntity.getCOLUMN7().contains("Default")) {
            ImageLoaderHelper.displayImage(context, HttpUrlTools.BASE_DOMAIN + responseEntity.getCOLUMN4(), holder.imageDoctor);
        } else {
            holder.imageDoctor.setImageResource(R.drawable.icon_patient_default);
        }

        holder.lblDoctorName.setText(responseEntity.getCOLUMN2());
        holder.lblWorkPlaceName.setText(responseEntity.getCOLUMN3());
        return convertView;
    }

    static class ViewHolder {
        ImageView imageDoctor;
        TextView lblDoctorName;
        TextView lblWorkPlaceName;
    }
}
