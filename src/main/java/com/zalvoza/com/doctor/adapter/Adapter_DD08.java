/*
 * Shows label rows from itemlist_dd08, each with a title from COLUMN2, a patient count from
 * COLUMN3 and an edit button. The data and Context come from the inherited BaseCustomerAdapter
 * fields m_DataSource and m_Context. Tapping edit hands the button and that row's entity to
 * Activity_DD08.showEditDialog.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DD08;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

public class Adapter_DD08<T extends ResponseEntity> extends BaseCustomerAdapter<T>{

    class ViewHolder{
        TextView lblLabelTitle,lblPatientCount;
        TextView btnEdit;
    }
    public Adapter_DD08(Context context){
        super(context);
    }
    @Override
    public int getCount() {
        return m_DataSource.size();
    }

    @Override
    public T getItem(int position) {
        return m_DataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and searched for its views; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 初始化布局
            convertView = inflater.inflate(R.layout.itemlist_dd08, null);
            viewHolder.lblLabelTitle = (TextView) convertView.findViewById(R.id.lblLabelTitle);
            viewHolder.lblPatientCount = (TextView) convertView.findViewById(R.id.lblLabelCount);
            viewHolder.btnEdit = (TextView) convertView.findViewById(R.id.btnEdit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lblPatientCount.setText(m_DataSource.get(position).getCOLUMN3());
        viewHolder.lblLabelTitle.setText(m_DataSource.get(position).getCOLUMN2());
        // A final copy of the button is needed so the anonymous listener can pass it to the
        // dialog.
        final TextView btnEdit=viewHolder.btnEdit;
        // A new listener is set on each bind, replacing the one left from the row's previous
        // position, and getItem runs at click time. The cast needs m_Context to be an
        // Activity_DD08; any other Context throws ClassCastException on click.
        viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity_DD08)m_Context).showEditDialog(btnEdit,getItem(position));
            }
        });
        return convertView;
    }
}
