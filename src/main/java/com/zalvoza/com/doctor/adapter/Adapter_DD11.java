/*
 * Shows a tick list with the same itemlist_dr11 layout and tick rule as Adapter_DD0901: the label
 * comes from COLUMN2 and COLUMN3 picks the tick image. The data and Context come from
 * BaseCustomerAdapter, and rows reuse a ViewHolder kept in the view tag.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

public class Adapter_DD11<T extends ResponseEntity> extends BaseCustomerAdapter<T> {

    class ViewHolder{
        TextView lblLabel;
        ImageView imageViewIcon;
    }

    public Adapter_DD11(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return m_DataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return m_DataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Only a new row is inflated and searched for its label and icon; a recycled row takes
            // them from its ViewHolder.
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.itemlist_dr11, null);
            viewHolder = new ViewHolder();

            viewHolder.lblLabel = (TextView) convertView.findViewById(R.id.lblLabel);
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewLabel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.lblLabel.setText(m_DataSource.get(position).getCOLUMN2());

        // A non-null value other than "0" shows icon_tick_select, while null or "0" shows
        // icon_tick_unselect. Both branches set the background, so a recycled row drops the
        // previous row's tick.
        if(m_DataSource.get(position).getCOLUMN3()!=null&&!m_DataSource.get(position).getCOLUMN3().equals("0")){
            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.icon_tick_select);
        }else{
            viewHolder.imageViewIcon.setBackgroundResource(R.drawable.icon_tick_unselect);
        }

        return convertView;
    }
}
