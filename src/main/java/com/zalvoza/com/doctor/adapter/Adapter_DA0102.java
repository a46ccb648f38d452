/*
 * Fills the afternoon booking list inside a work-day row, showing each PatientEntity's time range,
 * clinic item and patient name. Tapping a row serializes the patient to JSON with Gson and opens
 * Activity_DA06 with plain startActivity, so unlike the morning list no result comes back and no
 * cast to Activity is needed.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DA06;
import com.zalvoza.com.doctor.Interface.AbstractBookListAdapter;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.google.gson.Gson;

import java.util.List;

/**
 * 挂号记录显示
 */
public class Adapter_DA0102 extends AbstractBookListAdapter {

    private LayoutInflater inflater;


    /**
     * Protected, so it is created from within this package, as Adapter_DA01 does.
     */
    protected Adapter_DA0102(Context context, List<PatientEntity> patientEntities) {
        super(context, patientEntities);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.itemlist_da01_0102, null);
        }

        // Captured final so the listener set in this call sends the entity bound here; binding the
        // view again replaces the listener.
        final PatientEntity p = this.data.get(position);

        TextView txtTime = (TextView) convertView.findViewById(R.id.lblBookTime);
        TextView txtClinicItem = (TextView)convertView.findViewById(R.id.lblClinicItem);
        TextView txtName = (TextView)convertView.findViewById(R.id.lblPatientName);

        txtTime.setText(p.getClinic_time_from() + " - " + p.getClinic_time_to());
        // Same rule as the morning list: id "0" shows the item alone, and any other id puts the
        // title and two tab characters before it.
        if(p.getClinic_item_id().equals( "0")){
            txtClinicItem.setText(p.getClinic_item());
        }else{
            txtClinicItem.setText(p.getClinic_item_title() + "\t\t" + p.getClinic_item());
        }
        txtName.setText(p.getPatientName());

        convertView.setClickable(true);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoNewPatient = new Intent(context, Activity_DA06.class);
                Gson gson = new Gson();
                String patientInfo = gson.toJson(p, PatientEntity.class);

                // Keyed by the literal TRANSFER_DATA_KEY, the same key the morning list sends.
                gotoNewPatient.putExtra("TRANSFER_DATA_KEY", patientInfo);
                context.startActivity(gotoNewPatient);

            }
        });

        return convertView;
    }


}
