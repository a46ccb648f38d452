/*
 * Lists patients from PatientEntity items held in the data source and context of
 * BaseCustomerAdapter, with one itemlist_da03 row per patient showing name and phone.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;

public class Adapter_DE03<T extends PatientEntity> extends BaseCustomerAdapter<T> {

	public Adapter_DE03(Context context) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. The two labels are looked up by
		// id on every bind rather than cached, and both are always set, so recycled rows never
		// show stale values.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.itemlist_da03, null);
		}
		PatientEntity patientEntity = m_DataSource.get(position);
		final String patientNickName = patientEntity.getPatientName();
		final String patientPhone = patientEntity.getPatientPhone();
		TextView lblName = (TextView) convertView.findViewById(R.id.lblPatientName);
		TextView lblPhone = (TextView) convertView.findViewById(R.id.lblPatientPhone);
		lblName.setText(patientNickName);
		lblPhone.setText(patientPhone);
		return convertView;
	}

}
