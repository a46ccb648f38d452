/*
 * Lists tags, one itemlist_dd10 row for each entity in the inherited m_DataSource, with the tag
 * name from COLUMN2 and its count from COLUMN3. Rows are recycled through a ViewHolder stored in
 * the view tag.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

public class Adapter_DD10<T extends ResponseEntity> extends BaseCustomerAdapter<T>{
    class ViewHolder{
        TextView lblTagName;
        TextView lblTagCount;
    }
    public Adapter_DD10(Context context){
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
            // Only a new row is inflated and searched for its two labels; a recycled row takes
            // them from its ViewHolder.
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.itemlist_dd10, null);
            viewHolder = new ViewHolder();

            viewHolder.lblTagName = (TextView) convertView.findViewById(R.id.lblTagName);
            viewHolder.lblTagCount = (TextView)convertView.findViewById(R.id.lblTagCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both values are passed to setText as the entity holds them, so the count shows exactly
        // as its string is stored.
        viewHolder.lblTagName.setText(m_DataSource.get(position).getCOLUMN2());
        viewHolder.lblTagCount.setText(m_DataSource.get(position).getCOLUMN3());
        return convertView;
    }
}
