/*
 * Renders the afternoon bookings of one day the same way Adapter_AB0101 renders the morning ones:
 * a time range, a clinic item label and the patient name, with an optional tap that starts
 * Activity_AB02 for a result carrying the row's PatientEntity. Unlike Adapter_AB0101, its
 * constructors do not cast the Context, so only the click path needs it to be an Activity.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_AB02;
import com.zalvoza.com.doctor.Interface.AbstractBookListAdapter;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;

import java.util.List;

public class Adapter_AB0102 extends AbstractBookListAdapter {

	private LayoutInflater inflater;

	private Boolean m_ClickAble = true;

	/**
	 * Leaves m_ClickAble true; the public constructor chains here before overriding it.
	 */
	protected Adapter_AB0102(Context context, List<PatientEntity> workDayData) {
		super(context, workDayData);
	}

	public Adapter_AB0102(Context context, List<PatientEntity> workDayData,
			Boolean bClickAble) {
		this(context, workDayData);
		m_ClickAble = bClickAble;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.itemlist_ab01_0102, null);
		}

		final PatientEntity p = (PatientEntity) data.get(position);

		TextView txtTime = (TextView) convertView
				.findViewById(R.id.lblBookTime);
		TextView txtClinicItem = (TextView) convertView
				.findViewById(R.id.lblClinicItem);
		TextView txtName = (TextView) convertView
				.findViewById(R.id.lblPatientName);

		txtTime.setText(p.getClinic_time_from() + "-" + p.getClinic_time_to());

		// An item id of "0" shows only the item text; any other id shows the title, two tabs, then
		// the item text.
		if (p.getClinic_item_id().equals("0")) {
			txtClinicItem.setText(p.getClinic_item());
		} else {
			txtClinicItem.setText(p.getClinic_item_title() + "\t\t"
					+ p.getClinic_item());
		}

		txtName.setText(p.getPatientName());
		convertView.setClickable(m_ClickAble);
		// When false, no listener is attached and the detail icon is hidden.
		if (m_ClickAble) {

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent gotoNewPatient = new Intent(context,
							Activity_AB02.class);

					// 传递患者的预约信息。
					gotoNewPatient
							.putExtra("TRANSFER_DATA_KEY", p);

					((Activity) context).startActivityForResult(gotoNewPatient,
							0xff78);

				}
			});
		} else {
			convertView.findViewById(R.id.icon_detail).setVisibility(View.GONE);
		}
		return convertView;
	}

}
