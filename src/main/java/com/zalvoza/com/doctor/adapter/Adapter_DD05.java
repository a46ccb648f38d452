/*
 * Shows one row from itemlist_dd05 for each ResponseEntity: the name from COLUMN5, the phone from
 * COLUMN4, a detail line from COLUMN8 and a thumbnail loaded from COLUMN3. The list given to the
 * constructor or to setDataSource is read directly on each getView call. Rows are recycled through
 * a ViewHolder kept in the view tag.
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

import java.util.List;

public class Adapter_DD05 extends BaseAdapter {

    private Context m_Context;
    private List<ResponseEntity> m_PatientList;
    class ViewHolder {
        ImageView imageViewPatientThumb;
        TextView lblPatientName,lblPatientItemData,lblPatientPhone;
    }
    public Adapter_DD05(Context context,List<ResponseEntity> patients){
        m_Context=context;
        // The list is held by reference, so changes the caller makes to it show on the next
        // redraw.
        m_PatientList=patients;
    }
    @Override
    public int getCount() {
        return m_PatientList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_PatientList.get(position);
    }
    //设置数据源
    public void setDataSource(List<ResponseEntity> patients){
        // Replaces the reference only and calls no notifyDataSetChanged here, so the caller must
        // call it for the list to redraw.
        m_PatientList=patients;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Adapter_DD05.ViewHolder viewHolder;
        // Only a new row is inflated and searched for its four views; a recycled row takes them
        // from the ViewHolder in its tag.
        if (convertView == null) {
            viewHolder = new Adapter_DD05.ViewHolder();

            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 初始化布局
            convertView = inflater.inflate(R.layout.itemlist_dd05, null);
            viewHolder.lblPatientPhone = (TextView)convertView.findViewById(R.id.lblPatientPhone);
            viewHolder.lblPatientName = (TextView)convertView.findViewById(R.id.lblPatientName);
            viewHolder.lblPatientItemData = (TextView)convertView.findViewById(R.id.lblPatientItemData);
            viewHolder.imageViewPatientThumb = (ImageView) convertView.findViewById(R.id.patient_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lblPatientName.setText(m_PatientList.get(position).getCOLUMN5());
        viewHolder.lblPatientPhone.setText(m_PatientList.get(position).getCOLUMN4());
        viewHolder.lblPatientItemData.setText(m_PatientList.get(position).getCOLUMN8());
        // COLUMN3 is appended to BASE_DOMAIN with no separator added, so any slash between them
        // must come from COLUMN3 itself.
        ImageLoaderHelper.displayImage(m_Context, HttpUrlTools.BASE_DOMAIN + m_PatientList.get(position).getCOLUMN3(), viewHolder.imageViewPatientThumb);
        return convertView;
    }
}
