/*
 * Binds items of type T from the base class's m_DataSource into rows. For each row it writes
 * COLUMN4, COLUMN9, COLUMN10, COLUMN11 and COLUMN14 into five text views, reusing each row's views
 * through a ViewHolder kept in the view's tag.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

public class Adapter_AA02<T extends ResponseEntity> extends BaseCustomerAdapter<T> {

    public Adapter_AA02(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // The count, the items and every bind all read m_DataSource. Any change to that list needs
        // notifyDataSetChanged before the view shows it.
        return m_DataSource.size();
    }

    @Override
    public T getItem(int i) {
        return m_DataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a new row is inflated and has its children looked up. A reused row gets the holder
        // it stored before.
        if (view == null) {
            view = LayoutInflater.from(m_Context).inflate(R.layout.itemlist_aa02, null);
            holder = new ViewHolder();
            holder.lblDocName = (TextView) view.findViewById(R.id.lblDocName);
            holder.lblBookDate = (TextView) view.findViewById(R.id.lblBookDate);
            holder.lblPatientName = (TextView) view.findViewById(R.id.lblPatientName);
            holder.lblPatientPhone = (TextView) view.findViewById(R.id.lblPatientPhone);
            holder.lblProcessDate = (TextView) view.findViewById(R.id.lblProcessDate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // All five texts are written on every bind, so a reused row shows nothing from the item it
        // showed before.
        holder.lblDocName.setText(m_DataSource.get(i).getCOLUMN4());
        holder.lblBookDate.setText(m_DataSource.get(i).getCOLUMN9());
        holder.lblPatientName.setText(m_DataSource.get(i).getCOLUMN10());
        holder.lblPatientPhone.setText(m_DataSource.get(i).getCOLUMN11());
        holder.lblProcessDate.setText(m_DataSource.get(i).getCOLUMN14());
        return view;
    }

    class ViewHolder {
        TextView lblDocName, lblBookDate, lblPatientName, lblPatientPhone, lblProcessDate;
    }

}
