/*
 * Fills one letter section's grid with patient tiles showing the nickname from COLUMN12, an avatar
 * loaded from COLUMN14, and two icons shown when COLUMN13 or COLUMN10 is "9". Tapping a tile
 * serializes that entity to JSON and starts Activity_DD03 for a result with request code 40000.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DD03;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Adapter_DD01_GridView extends BaseAdapter {

    private Context m_Context;
    private ArrayList<ResponseEntity> m_Source;

    public Adapter_DD01_GridView(Context context,ArrayList<ResponseEntity> srouce) {
        this.m_Context = context;
        // Holds the letter's list from the outer adapter without copying it.
        this.m_Source=srouce;
    }


    @Override
    public int getCount() {
        return m_Source.size();
    }

    @Override
    public Object getItem(int position) {
        return m_Source.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent){

        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) m_Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(
                    R.layout.gridview_dd01_, null);
            viewHolder = new ViewHolder();
            viewHolder.imageViewPatient = (ImageView) view.findViewById(R.id.imageViewPatient);
            viewHolder.imageViewFocus = (ImageView) view.findViewById(R.id.imageFocus);
            viewHolder.imageFans=(ImageView) view.findViewById(R.id.imageFans);
            viewHolder.lblPatientName = (TextView) view.findViewById(R.id.lblPatientName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.lblPatientName.setText(m_Source.get(position).getCOLUMN12());  //病人昵称
        // A path containing "patientDefault" starts no load. Other paths are loaded from
        // BASE_DOMAIN joined with "/".
        if(!m_Source.get(position).getCOLUMN14().contains("patientDefault"))  //病人头像
        {
            ImageLoaderHelper.displayImage(this.m_Context, HttpUrlTools.BASE_DOMAIN +"/"+ m_Source.get(position).getCOLUMN14(), viewHolder.imageViewPatient);
        }
        //关注图标
        if(m_Source.get(position).getCOLUMN13().equals("9")){
            viewHolder.imageViewFocus.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageViewFocus.setVisibility(View.GONE);
        }

        if(m_Source.get(position).getCOLUMN10().equals("9")){
            viewHolder.imageFans.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageFans.setVisibility(View.GONE);
        }

        //设置Grid单击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(m_Context, Activity_DD03.class);
                Gson gson = new Gson();
                // Reads the entity at tap time and passes it under "TRANSFER_DATA_KEY". The
                // context is cast to Activity, so it must be one.
                i.putExtra("TRANSFER_DATA_KEY", gson.toJson(m_Source.get(position)));
                ((Activity)m_Context).startActivityForResult(i,40000);
            }
        });

        return view;
    }

    private class ViewHolder {
        ImageView imageViewPatient;
        ImageView imageViewFocus;
        ImageView imageFans;
        TextView lblPatientName;
    }
}
